/*
 * Applies trait passives through Forge event handlers: offensive damage changes when a cultivator
 * player deals damage, reduced healing and damage taken for player targets, and Qi plus health
 * restored when a DEVOURING_SOUL player is credited with a kill. The CUNNING trait depends on
 * CUNNING_OPENING_STRIKES, a per-attacker map of target UUIDs to the game time of the last hit,
 * which decides whether a hit is an opening strike. The death, logout and level-leave handlers
 * prune that map, and capped, time-based pruning inside applyCunningDamage bounds its growth.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.TalentsAndTraitsConfig;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TraitPassiveEvents {

    /** A tracked hit expires after this many ticks, so the next hit counts as an opening strike again. */
    private static final long OPENING_STRIKE_EXPIRY_TICKS = 12000L;
    /** Per-attacker cap on tracked targets; the oldest entry is evicted beyond it. */
    private static final int MAX_OPENING_STRIKE_TARGETS_PER_ATTACKER = 512;

    /** Server-side last-hit times per attacker and target, used to detect opening strikes. */
    private static final Map<UUID, Map<UUID, Long>> CUNNING_OPENING_STRIKES = new ConcurrentHashMap<>();

    private TraitPassiveEvents() {
    }

    /**
     * Only player attackers with a cultivator capability are affected; at most one trait branch
     * runs per hit, and the amount is always written back, unchanged for traits with no modifier.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void applyOffensiveTraitPassives(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof ServerPlayer attacker)) {
            return;
        }
        attacker.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isCultivator()) {
                return;
            }
            float amount = event.getAmount();
            CultivationTrait trait = data.getTrait();
            if (trait == CultivationTrait.CELESTIAL_PRIDE && isLowerRealm(data.getRealm(), event.getEntity())) {
                amount *= TalentsAndTraitsConfig.CELESTIAL_PRIDE_LOWER_REALM_DAMAGE_MULTIPLIER.get().floatValue();
            } else if (trait == CultivationTrait.CUNNING) {
                // The direct entity is passed so melee can be told apart from indirect hits, such
                // as projectiles, caused by the same player.
                amount = applyCunningDamage(attacker, data, event.getEntity(), event.getSource().m_7640_(), amount);
            } else if (trait == CultivationTrait.RUTHLESS_HEART) {
                // Example: a target at 5 of 20 max health is missing 0.75 of it; with a configured
                // maximum bonus of 0.4 the damage is multiplied by 1.3.
                amount *= 1.0F + missingHealthBonus(event.getEntity());
            } else if (trait == CultivationTrait.CHILD_OF_HEAVEN) {
                // No damage modifier for this trait.
            }
            event.setAmount(amount);
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void applyHealingPenalty(LivingHealEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getTrait() == CultivationTrait.RUTHLESS_HEART) {
                event.setAmount(event.getAmount()
                        * TalentsAndTraitsConfig.RUTHLESS_HEART_HEALING_MULTIPLIER.get().floatValue());
            }
        });
    }

    /**
     * Affects only player victims; the reduction applies when current health is below the
     * configured fraction of max health.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void applyDefensiveTraitPassives(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F
                || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getTrait() == CultivationTrait.TYRANNICAL_BODY
                    && player.m_21223_() < player.m_21233_()
                    * TalentsAndTraitsConfig.TYRANNICAL_BODY_LOW_HEALTH_THRESHOLD.get().floatValue()) {
                event.setAmount(event.getAmount()
                        * TalentsAndTraitsConfig.TYRANNICAL_BODY_DAMAGE_TAKEN_MULTIPLIER.get().floatValue());
            }
        });
    }

    @SubscribeEvent
    public static void applyKillTraitPassives(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // The victim is dropped from every attacker's tracking before any filtering, so the map is
        // pruned even when no player is credited.
        forgetTarget(event.getEntity().m_20148_());
        LivingEntity victim = event.getEntity();
        ServerPlayer killer = creditedKiller(event);
        if (killer == null || victim == killer || victim instanceof ArmorStand) {
            return;
        }
        killer.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getTrait() != CultivationTrait.DEVOURING_SOUL) {
                return;
            }
            killer.m_5634_(killer.m_21233_()
                    * TalentsAndTraitsConfig.DEVOURING_SOUL_MAX_HEALTH_RESTORE.get().floatValue());
            // The Qi gain is at least 1: with max Qi 4 and a restore fraction of 0.1, 0.4 rounds
            // to 0 and is raised to 1; with max Qi 200 the gain is 20.
            data.setQi(data.getQi() + Math.max(1, (int) Math.round(data.getMaxQi()
                    * TalentsAndTraitsConfig.DEVOURING_SOUL_MAX_QI_RESTORE.get())));
            ModNetwork.syncToTrackingAndSelf(killer);
        });
    }

    @SubscribeEvent
    public static void clearOpeningStrikesOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player is removed both as an attacker and as a target of other attackers.
        UUID playerId = event.getEntity().m_20148_();
        CUNNING_OPENING_STRIKES.remove(playerId);
        forgetTarget(playerId);
    }

    @SubscribeEvent
    public static void clearOpeningStrikeTargetWhenEntityLeaves(EntityLeaveLevelEvent event) {
        if (!event.getLevel().m_5776_()) {
            forgetTarget(event.getEntity().m_20148_());
        }
    }

    /**
     * Returns the adjusted damage and records this hit's time for the target.
     */
    private static float applyCunningDamage(ServerPlayer attacker, ICultivationData data, LivingEntity target,
                                            Entity directEntity, float amount) {
        long now = attacker.m_9236_().m_46467_();
        Map<UUID, Long> seenTargets = CUNNING_OPENING_STRIKES.computeIfAbsent(attacker.m_20148_(),
                ignored -> new ConcurrentHashMap<>());
        // Expired entries are pruned when the map is full or once every 200 values of the
        // attacker's f_19797_ counter.
        if (seenTargets.size() >= MAX_OPENING_STRIKE_TARGETS_PER_ATTACKER || attacker.f_19797_ % 200 == 0) {
            seenTargets.entrySet().removeIf(trackedHit -> now - trackedHit.getValue()
                    > OPENING_STRIKE_EXPIRY_TICKS);
        }
        // When a new target would exceed the cap, the entry with the oldest hit time is evicted to
        // make room.
        if (!seenTargets.containsKey(target.m_20148_())
                && seenTargets.size() >= MAX_OPENING_STRIKE_TARGETS_PER_ATTACKER) {
            UUID oldestTarget = null;
            long oldestHit = Long.MAX_VALUE;
            for (Map.Entry<UUID, Long> entry : seenTargets.entrySet()) {
                if (entry.getValue() < oldestHit) {
                    oldestHit = entry.getValue();
                    oldestTarget = entry.getKey();
                }
            }
            if (oldestTarget != null) {
                seenTargets.remove(oldestTarget);
            }
        }
        Long previousHit = seenTargets.put(target.m_20148_(), now);
        // A hit counts as opening when the target is untracked or its last hit is more than 12000
        // ticks old. Example: a hit at tick 1000 followed by one at 13001 is an opening again,
        // while one at 13000 is not.
        boolean opening = previousHit == null
                || now - previousHit > OPENING_STRIKE_EXPIRY_TICKS;
        if (!opening) {
            // Repeated direct melee hits without an active Qi fist use the repeated-hit multiplier;
            // other repeated hits keep their damage.
            if (directEntity == attacker && !data.isQiFistActive()) {
                return amount * TalentsAndTraitsConfig.CUNNING_REPEATED_MELEE_DAMAGE_MULTIPLIER.get()
                        .floatValue();
            }
            return amount;
        }
        return amount * TalentsAndTraitsConfig.CUNNING_FIRST_HIT_DAMAGE_MULTIPLIER.get().floatValue();
    }

    private static float missingHealthBonus(LivingEntity target) {
        // Max health is floored at 1 to avoid dividing by zero, and the ratio is clamped to 0..1,
        // so overhealed or damaged-past-zero targets stay in range.
        float maxHealth = Math.max(1.0F, target.m_21233_());
        float missingRatio = Math.max(0.0F, Math.min(1.0F,
                (maxHealth - target.m_21223_()) / maxHealth));
        return missingRatio * TalentsAndTraitsConfig.RUTHLESS_HEART_MISSING_HEALTH_MAX_BONUS
                .get().floatValue();
    }

    private static boolean isLowerRealm(CultivationRealm attackerRealm, LivingEntity target) {
        return targetRealm(target).getCommandId() < attackerRealm.getCommandId();
    }

    /**
     * Entities other than WanderingCultivator and players count as MORTAL, as do players without
     * the capability, so CELESTIAL_PRIDE boosts damage against them whenever the attacker's realm
     * id is above MORTAL.
     */
    private static CultivationRealm targetRealm(LivingEntity target) {
        if (target instanceof WanderingCultivator cultivator) {
            return cultivator.getCultivationRealm();
        }
        if (target instanceof ServerPlayer player) {
            return player.getCapability(CultivationProvider.CULTIVATION)
                    .map(cultivation -> cultivation.getRealm())
                    .orElse(CultivationRealm.MORTAL);
        }
        return CultivationRealm.MORTAL;
    }

    /**
     * Uses the two-argument remove so an attacker's entry is dropped only if it still maps to the
     * same emptied map.
     */
    private static void forgetTarget(UUID targetId) {
        CUNNING_OPENING_STRIKES.forEach((attackerId, targets) -> {
            targets.remove(targetId);
            if (targets.isEmpty()) {
                CUNNING_OPENING_STRIKES.remove(attackerId, targets);
            }
        });
    }

    /**
     * Prefers the damage source's entity and falls back to the victim's m_21232_() result,
     * returning null when neither is a ServerPlayer.
     */
    private static ServerPlayer creditedKiller(LivingDeathEvent event) {
        Entity source = event.getSource().m_7639_();
        if (source instanceof ServerPlayer player) {
            return player;
        }
        return event.getEntity().m_21232_() instanceof ServerPlayer player ? player : null;
    }
}
