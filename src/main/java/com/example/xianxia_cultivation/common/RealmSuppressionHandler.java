/*
 * Runs realm suppression, in which a cultivator pins down weaker players and wandering cultivators
 * nearby, and the suppressed side's counter, which burns its own qi to resist. A key press calls
 * handleSuppressionInput, which either sustains the presser's counter (if they are currently
 * suppressed) or calls trySuppressNearby. trySuppressNearby picks targets with shouldSuppress,
 * charges the attacker through spendSuppressionQi, then applies effects and marks players in
 * SUPPRESSED_UNTIL. The per-tick tickSuppressionCounter keeps a held counter going and prunes
 * expired entries. All state lives in static UUID-keyed maps shared by every player; clear drops
 * one player's entries from all five.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class RealmSuppressionHandler {
    /**
     * Radius tuning for suppressionRadius; with these values the 20-block cap is reached early, so
     * most non-mortal cultivators suppress at the full 20 blocks.
     */
    private static final int BASE_RADIUS = 10;
    private static final int RADIUS_PER_ADVANCEMENT = 3;
    private static final double MAX_SUPPRESSION_RADIUS = 20.0D;
    private static final int MAX_STAGES_PER_REALM_FOR_RADIUS = 15;
    private static final int SUPPRESSION_EFFECT_TICKS = 60;
    private static final double QI_COST_PER_TARGET_PER_TICK = 0.25D;
    private static final double COUNTER_QI_COST_PER_TICK = 0.0025D;

    /**
     * Fractional qi owed per player, plus game-time deadlines: the input map holds "key held
     * until", the suppressed map holds "suppression mark valid until", and the last-drain map
     * stops the counter from draining twice in one tick.
     */
    private static final Map<UUID, Double> SUPPRESSION_QI_DEBT = new HashMap<>();
    private static final Map<UUID, Double> COUNTER_QI_DEBT = new HashMap<>();
    private static final Map<UUID, Long> SUPPRESSION_INPUT_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> SUPPRESSED_UNTIL = new HashMap<>();
    private static final Map<UUID, Long> COUNTER_LAST_DRAIN_TICK = new HashMap<>();

    private RealmSuppressionHandler() {
    }

    public static void handleSuppressionInput(ServerPlayer player) {
        long gameTime = player.m_284548_().m_46467_();
        // The input stays active for a short window so it survives until the next tick.
        SUPPRESSION_INPUT_UNTIL.put(player.m_20148_(), gameTime + 2L);
        // A suppressed player's press counters rather than suppressing others, so no one can
        // suppress while pinned.
        if (isMarkedSuppressed(player, gameTime)) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> sustainSuppressionCounter(player, data, gameTime));
            return;
        }
        trySuppressNearby(player);
    }

    /**
     * Keeps the f_19597_ effect removed while a suppressed player holds the key and can still pay,
     * then expires stale state; the once-per-tick guard in sustainSuppressionCounter stops this
     * from charging twice when a press already drained this tick.
     */
    public static void tickSuppressionCounter(ServerPlayer player, ICultivationData data) {
        long gameTime = player.m_284548_().m_46467_();
        if (isMarkedSuppressed(player, gameTime) && isSuppressionInputActive(player, gameTime) && sustainSuppressionCounter(player, data, gameTime)) {
            player.m_21195_(MobEffects.f_19597_);
        }
        cleanupExpired(player.m_20148_(), gameTime);
    }

    public static void clear(UUID playerId) {
        SUPPRESSION_QI_DEBT.remove(playerId);
        COUNTER_QI_DEBT.remove(playerId);
        SUPPRESSION_INPUT_UNTIL.remove(playerId);
        SUPPRESSED_UNTIL.remove(playerId);
        COUNTER_LAST_DRAIN_TICK.remove(playerId);
    }

    public static boolean isCurrentlySuppressed(ServerPlayer player) {
        return player != null && isMarkedSuppressed(player, player.m_284548_().m_46467_());
    }

    /**
     * Does nothing for MORTAL attackers. Targets are live server players other than the attacker
     * plus live wandering cultivators inside the attacker's box grown by the radius. If the
     * attacker cannot pay, any effects already on those targets are stripped instead.
     */
    public static void trySuppressNearby(ServerPlayer attacker) {
        attacker.getCapability(CultivationProvider.CULTIVATION).ifPresent(attackerData -> {
            if (attackerData.getRealm() == CultivationRealm.MORTAL) {
                return;
            }

            double radius = suppressionRadius(attackerData);
            AABB area = attacker.m_20191_().m_82400_(radius);
            // Players without the cultivation capability are skipped by the ifPresent below, so
            // they can never be suppressed.
            List<Player> targets = attacker.m_9236_().m_6443_(Player.class, area, target -> target instanceof ServerPlayer && target != attacker && target.m_6084_());
            List<WanderingCultivator> wanderingCultivators = attacker.m_9236_().m_6443_(WanderingCultivator.class, area, cultivator -> cultivator.m_6084_());
            List<ServerPlayer> suppressedTargets = new ArrayList<>();
            for (Player target : targets) {
                if (target instanceof ServerPlayer targetPlayer) {
                    targetPlayer.getCapability(CultivationProvider.CULTIVATION).ifPresent(targetData -> {
                        if (shouldSuppress(attackerData, targetData)) {
                            suppressedTargets.add(targetPlayer);
                        }
                    });
                }
            }

            List<WanderingCultivator> suppressedCultivators = new ArrayList<>();
            for (WanderingCultivator cultivator : wanderingCultivators) {
                if (shouldSuppress(attackerData.getRealm(), attackerData.getCultivationStage(), cultivator.getCultivationRealm(), cultivator.getCultivationStage())) {
                    suppressedCultivators.add(cultivator);
                }
            }

            // The qi cost scales with the number of qualifying targets, so the count is taken
            // before anything is applied.
            int suppressedCount = suppressedTargets.size() + suppressedCultivators.size();
            if (suppressedCount <= 0) {
                return;
            }

            if (!spendSuppressionQi(attacker, attackerData, suppressedCount)) {
                clearSuppressionDebuffs(suppressedTargets);
                clearCultivatorSuppressionDebuffs(suppressedCultivators);
                return;
            }

            // Particles only on even tick counts, which halves the spawn rate while the key is
            // held.
            if (attacker.f_19797_ % 2 == 0) {
                spawnSuppressionParticles(attacker, 3);
            }

            for (ServerPlayer targetPlayer : suppressedTargets) {
                targetPlayer.getCapability(CultivationProvider.CULTIVATION).ifPresent(targetData -> applySuppression(attackerData, targetData, targetPlayer));
            }

            for (WanderingCultivator cultivator : suppressedCultivators) {
                applySuppressionToCultivator(attacker, cultivator);
            }
        });
    }

    private static double suppressionRadius(ICultivationData data) {
        return suppressionRadius(data.getRealm(), data.getCultivationStage());
    }

    /**
     * The stage count runs across realms at 15 per realm, starting from realm id 1. Example: id 1,
     * stage 2 gives 2 advancements and 10 + 2*3 = 16; id 1, stage 4 gives 22, capped to 20; id 2,
     * stage 0 gives 15 and is capped.
     */
    public static double suppressionRadius(CultivationRealm realm, int stage) {
        int realmId = Math.max(0, realm.getCommandId());
        int resolvedStage = Math.max(0, stage);
        // For realm id 0 this goes negative, and the max below treats it as zero, giving the base
        // radius of 10.
        int totalAdvancements = (realmId - 1) * MAX_STAGES_PER_REALM_FOR_RADIUS + resolvedStage;
        return Math.min(MAX_SUPPRESSION_RADIUS, BASE_RADIUS + Math.max(0, totalAdvancements) * RADIUS_PER_ADVANCEMENT);
    }

    private static boolean shouldSuppress(ICultivationData attacker, ICultivationData target) {
        return shouldSuppress(attacker.getRealm(), attacker.getCultivationStage(), target.getRealm(), target.getCultivationStage());
    }

    /**
     * A higher realm always wins and a lower one never does. Within the same realm, only realms
     * with id 2 or above compare stages, and the attacker must lead by at least 3, so stage 5
     * against 2 suppresses but 5 against 3 does not.
     */
    public static boolean shouldSuppress(CultivationRealm attackerRealm, int attackerStage, CultivationRealm targetRealm, int targetStage) {
        int attackerRealmId = attackerRealm.getCommandId();
        int targetRealmId = targetRealm.getCommandId();
        if (attackerRealmId <= 0) {
            return false;
        }

        if (attackerRealmId > targetRealmId) {
            return true;
        }
        if (attackerRealmId < targetRealmId) {
            return false;
        }
        if (attackerRealmId < 2) {
            return false;
        }
        return attackerStage - targetStage >= 3;
    }

    private static void applySuppression(ICultivationData attacker, ICultivationData target, ServerPlayer targetPlayer) {
        markSuppressed(targetPlayer);
        long gameTime = targetPlayer.m_284548_().m_46467_();
        // Countering only succeeds if the target is also holding the key and can pay this tick's
        // drain; it then cancels the level-5 f_19597_ but not the f_19599_ effect.
        boolean countering = isSuppressionInputActive(targetPlayer, gameTime)
            && sustainSuppressionCounter(targetPlayer, target, gameTime);
        if (countering) {
            targetPlayer.m_21195_(MobEffects.f_19597_);
        } else {
            // Arguments are duration, amplifier, ambient, visible and showIcon: 60 ticks at
            // amplifier 5, with particles hidden and the icon shown.
            targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SUPPRESSION_EFFECT_TICKS, 5, true, false, true));
        }
        targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19599_, SUPPRESSION_EFFECT_TICKS, 2, true, false, true));

        // The gap is floored at 1, so even an equal or reversed rank still shakes the screen.
        int rankGap = Math.max(1, CultivationRealm.powerRank(attacker.getRealm(), attacker.getCultivationStage()) - CultivationRealm.powerRank(target.getRealm(), target.getCultivationStage()));
        // Example: a gap of 5 gives 0.45 + 0.40 = 0.85; the 1.45 cap is reached from a gap of 13
        // upward.
        float magnitude = Math.min(1.45F, 0.45F + rankGap * 0.08F);
        ModNetwork.sendScreenShake(targetPlayer, 32, magnitude);
        if (targetPlayer.f_19797_ % 2 == 0) {
            spawnSuppressionParticles(targetPlayer, 3);
        }
    }

    /**
     * The same player-side effects as applySuppression, taking the attacker's realm and stage
     * directly rather than through a capability, and always spawning 12 particles with no tick
     * parity check.
     */
    public static void applyCultivatorSuppression(CultivationRealm attackerRealm, int attackerStage, ICultivationData target, ServerPlayer targetPlayer) {
        markSuppressed(targetPlayer);
        long gameTime = targetPlayer.m_284548_().m_46467_();
        boolean countering = isSuppressionInputActive(targetPlayer, gameTime)
            && sustainSuppressionCounter(targetPlayer, target, gameTime);
        if (countering) {
            targetPlayer.m_21195_(MobEffects.f_19597_);
        } else {
            targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SUPPRESSION_EFFECT_TICKS, 5, true, false, true));
        }
        targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19599_, SUPPRESSION_EFFECT_TICKS, 2, true, false, true));
        int rankGap = Math.max(1, CultivationRealm.powerRank(attackerRealm, attackerStage) - CultivationRealm.powerRank(target.getRealm(), target.getCultivationStage()));
        ModNetwork.sendScreenShake(targetPlayer, 32, Math.min(1.45F, 0.45F + rankGap * 0.08F));
        spawnSuppressionParticles(targetPlayer, 12);
    }

    private static void markSuppressed(ServerPlayer player) {
        // The mark lasts exactly as long as the effects, so the counter stays usable only while
        // suppression keeps being refreshed.
        SUPPRESSED_UNTIL.put(player.m_20148_(), player.m_284548_().m_46467_() + SUPPRESSION_EFFECT_TICKS);
    }

    private static boolean sustainSuppressionCounter(ServerPlayer player, ICultivationData data, long gameTime) {
        UUID playerId = player.m_20148_();
        // The order matters for callers: returning false here makes them apply the full f_19597_
        // effect.
        if (!isMarkedSuppressed(player, gameTime) || !isSuppressionInputActive(player, gameTime) || data.getMaxQi() <= 0 || data.getQi() <= 0) {
            return false;
        }
        // Drain at most once per game tick.
        long lastDrainTick = COUNTER_LAST_DRAIN_TICK.getOrDefault(playerId, Long.MIN_VALUE);
        // Later calls in the same tick (a key press, the tick handler, or several attackers)
        // report success without draining again.
        if (lastDrainTick == gameTime) {
            return true;
        }

        // Fractional costs accumulate until at least one whole point of qi can be spent.
        double debt = COUNTER_QI_DEBT.getOrDefault(playerId, 0.0D);
        // Example: with max qi 1000, 2.5 is added per tick, so 2 is spent with 0.5 carried, then 3
        // the next tick; with max qi 100 one point goes every 4 ticks.
        debt += data.getMaxQi() * COUNTER_QI_COST_PER_TICK;
        int wholeCost = (int) Math.floor(debt);
        // If the player cannot cover the cost, qi and realm progress both drop to 0 and the
        // counter fails for this tick.
        if (wholeCost > data.getQi()) {
            data.setQi(0);
            data.setRealmProgress(0);
            COUNTER_QI_DEBT.remove(playerId);
            COUNTER_LAST_DRAIN_TICK.put(playerId, gameTime);
            ModNetwork.syncToTrackingAndSelf(player);
            return false;
        }

        if (wholeCost > 0) {
            data.setQi(data.getQi() - wholeCost);
            // Realm progress is kept equal to the current qi after every spend.
            data.setRealmProgress(data.getQi());
            debt -= wholeCost;
            ModNetwork.syncPeriodicToTrackingAndSelf(player);
        }
        COUNTER_QI_DEBT.put(playerId, debt);
        COUNTER_LAST_DRAIN_TICK.put(playerId, gameTime);
        return true;
    }

    private static boolean isSuppressionInputActive(ServerPlayer player, long gameTime) {
        return SUPPRESSION_INPUT_UNTIL.getOrDefault(player.m_20148_(), Long.MIN_VALUE) >= gameTime;
    }

    private static boolean isMarkedSuppressed(ServerPlayer player, long gameTime) {
        return SUPPRESSED_UNTIL.getOrDefault(player.m_20148_(), Long.MIN_VALUE) >= gameTime;
    }

    /**
     * Called from the tick handler. When the suppression mark lapses, the counter's carried debt
     * and last-drain tick go with it, so the next suppression starts from zero debt.
     */
    private static void cleanupExpired(UUID playerId, long gameTime) {
        if (SUPPRESSION_INPUT_UNTIL.getOrDefault(playerId, Long.MIN_VALUE) < gameTime) {
            SUPPRESSION_INPUT_UNTIL.remove(playerId);
        }
        if (SUPPRESSED_UNTIL.getOrDefault(playerId, Long.MIN_VALUE) < gameTime) {
            SUPPRESSED_UNTIL.remove(playerId);
            COUNTER_QI_DEBT.remove(playerId);
            COUNTER_LAST_DRAIN_TICK.remove(playerId);
        }
    }

    /**
     * Cost is 0.25 qi per target per call, with the remainder carried. Example: 2 targets add 0.5
     * each time, so 1 qi is spent every second call. An attacker already at 0 qi gets the
     * action-bar message and pays nothing.
     */
    private static boolean spendSuppressionQi(ServerPlayer attacker, ICultivationData data, int targetCount) {
        if (targetCount <= 0) {
            return true;
        }
        if (data.getQi() <= 0) {
            SUPPRESSION_QI_DEBT.remove(attacker.m_20148_());
            attacker.m_5661_(Component.m_237115_("message.xianxia_cultivation.suppression_no_qi"), true);
            return false;
        }

        double debt = SUPPRESSION_QI_DEBT.getOrDefault(attacker.m_20148_(), 0.0D);
        debt += QI_COST_PER_TARGET_PER_TICK * targetCount;
        int wholeQiCost = (int) Math.floor(debt);
        // Below one whole point, the debt is stored and suppression proceeds for free this time.
        if (wholeQiCost <= 0) {
            SUPPRESSION_QI_DEBT.put(attacker.m_20148_(), debt);
            return true;
        }

        // Running short empties qi and realm progress and clears the debt, so suppression stops
        // rather than going into deficit.
        if (data.getQi() < wholeQiCost) {
            data.setQi(0);
            data.setRealmProgress(0);
            SUPPRESSION_QI_DEBT.remove(attacker.m_20148_());
            attacker.m_5661_(Component.m_237115_("message.xianxia_cultivation.suppression_no_qi"), true);
            ModNetwork.syncToTrackingAndSelf(attacker);
            return false;
        }

        data.setQi(data.getQi() - wholeQiCost);
        data.setRealmProgress(data.getQi());
        SUPPRESSION_QI_DEBT.put(attacker.m_20148_(), debt - wholeQiCost);
        ModNetwork.syncPeriodicToTrackingAndSelf(attacker);
        return true;
    }

    /**
     * Also drops the suppressed mark and counter debt, so these players can suppress others again
     * right away.
     */
    private static void clearSuppressionDebuffs(List<ServerPlayer> targets) {
        for (ServerPlayer target : targets) {
            target.m_21195_(MobEffects.f_19597_);
            target.m_21195_(MobEffects.f_19599_);
            SUPPRESSED_UNTIL.remove(target.m_20148_());
            COUNTER_QI_DEBT.remove(target.m_20148_());
        }
    }

    private static void applySuppressionToCultivator(ServerPlayer attacker, WanderingCultivator cultivator) {
        cultivator.m_7292_(new MobEffectInstance(MobEffects.f_19597_, SUPPRESSION_EFFECT_TICKS, 5, true, false, true));
        cultivator.m_7292_(new MobEffectInstance(MobEffects.f_19599_, SUPPRESSION_EFFECT_TICKS, 2, true, false, true));
        // Only horizontal motion is zeroed, so the cultivator stops in place but can still fall.
        cultivator.m_20334_(0.0D, cultivator.m_20184_().f_82480_, 0.0D);
        if (cultivator.f_19797_ % 2 == 0) {
            spawnSuppressionParticles(cultivator, 3);
        }
    }

    public static void spawnSuppressionParticles(LivingEntity entity, int count) {
        // Particles are only sent from the server level; on the client side, or with a count of 0
        // or less, nothing happens.
        if (count <= 0 || !(entity.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The spread is at least 0.38 on each horizontal axis, centred at 78% of the entity's
        // height, with vertical spread at 24% of the height.
        double horizontalSpread = Math.max(0.38D, entity.m_20205_() * 0.62D);
        serverLevel.m_8767_(ModParticles.QI_SUPPRESSION.get(),
            entity.m_20185_(),
            entity.m_20186_() + entity.m_20206_() * 0.78D,
            entity.m_20189_(),
            count,
            horizontalSpread,
            entity.m_20206_() * 0.24D,
            horizontalSpread,
            0.018D);
    }

    private static void clearCultivatorSuppressionDebuffs(List<WanderingCultivator> targets) {
        for (WanderingCultivator target : targets) {
            target.m_21195_(MobEffects.f_19597_);
            target.m_21195_(MobEffects.f_19599_);
        }
    }
}
