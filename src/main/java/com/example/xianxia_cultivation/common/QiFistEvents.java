/*
 * Server-side handlers for the Qi Fist technique and for kill-based mastery of three techniques,
 * all reading and writing the player's cultivation capability. A toggle entry point switches Qi
 * Fist on or off, and a hurt listener scales outgoing damage from players with it active and from
 * cultivator mobs using it. A per-second player tick drains qi while it is active and turns it off
 * when qi runs short. A death listener awards mastery points to the killer, and a drops listener
 * may add a Qi Fist scroll. Each path that changes data resyncs through ModNetwork.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QiFistEvents {
    private QiFistEvents() {}

    /**
     * Refuses when the skill is not learned, or when turning it on with no qi. Turning it off is
     * allowed even at zero qi.
     */
    public static void toggleQiFistSkill(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent((ICultivationData data) -> {
            if (!data.hasQiFist()) {
                player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_not_learned"), true);
                return;
            }
            if (!data.isQiFistActive() && data.getQi() <= 0) {
                player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_no_qi"), true);
                return;
            }
            data.toggleQiFistActive();
            // Quest progress is recorded after the toggle, so it sees the new active state.
            CultivationQuestManager.recordQiFistToggled(player, data);
            player.m_5661_(data.isQiFistActive()
                    ? Component.m_237115_("message.xianxia_cultivation.qi_fist_enabled")
                    : Component.m_237115_("message.xianxia_cultivation.qi_fist_disabled"), true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * HIGH priority makes the scaled amount visible to listeners of normal priority. Client-side
     * and non-positive damage are ignored.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void amplifyQiFistDamage(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getAmount() <= 0.0F) return;
        Entity attackerEntity = event.getSource().m_7639_();
        if (attackerEntity instanceof WanderingCultivator cultivator) {
            // Cultivator mobs get a flat 1.5x multiplier, so 8 damage becomes 12. The early return
            // keeps them out of the player path.
            if (cultivator.isUsingQiFist()) event.setAmount(event.getAmount() * 1.5F);
            return;
        }
        if (!(attackerEntity instanceof ServerPlayer attacker)) return;
        attacker.getCapability(CultivationProvider.CULTIVATION).ifPresent((ICultivationData data) -> {
            if (!data.isQiFistActive()) return;
            // Player damage is recomputed from the original amount and the Qi Fist mastery level.
            event.setAmount((float) CultivationCombatMath.effectiveOutgoingDamage(
                    event.getAmount(),
                    true,
                    data.getQiFistMasteryLevel()));
        });
    }

    @SubscribeEvent
    public static void grantTechniqueMasteryOnKill(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        ServerPlayer killer = killerFrom(event);
        if (killer == null) return;
        killer.getCapability(CultivationProvider.CULTIVATION).ifPresent((ICultivationData data) -> {
            boolean cultivatorKill = event.getEntity() instanceof WanderingCultivator;
            boolean changed = false;
            boolean attributesChanged = false;
            // The kill counts for Qi Fist only when both the causing entity and the direct entity
            // are the killer. Kills made through another entity, or credited through killerFrom's
            // fallback, do not count.
            boolean qiFistKillingBlow = event.getSource().m_7639_() == killer && event.getSource().m_7640_() == killer;
            if (qiFistKillingBlow && data.isQiFistActive()
                    && data.getQiFistMasteryLevel() < CultivationData.maxQiFistMasteryLevel()) {
                // The return value is the number of levels gained, and only a positive count
                // triggers the level-up message.
                int levels = data.addQiFistMasteryPoints(cultivatorKill
                        ? ProgressionConfig.QI_FIST_CULTIVATOR_KILL_POINTS.get()
                        : ProgressionConfig.QI_FIST_VANILLA_KILL_POINTS.get());
                changed = true;
                if (levels > 0) killer.m_213846_(Component.m_237110_(
                        "message.xianxia_cultivation.qi_fist_mastery_up", data.getQiFistMasteryLevel()));
            }
            // Dragon form and constitution level-ups change attributes, so they set
            // attributesChanged as well as changed.
            if (data.isPartialDragonTransformationActive()
                    && data.getPartialDragonTransformationMastery()
                        < CultivationData.maxPartialDragonTransformationMastery()) {
                int levels = data.addPartialDragonTransformationMasteryPoints(cultivatorKill
                        ? ProgressionConfig.DRAGON_FORM_CULTIVATOR_KILL_POINTS.get()
                        : ProgressionConfig.DRAGON_FORM_VANILLA_KILL_POINTS.get());
                changed = true;
                if (levels > 0) {
                    attributesChanged = true;
                    killer.m_213846_(Component.m_237110_(
                            "message.xianxia_cultivation.dragon_form_mastery_up",
                            data.getPartialDragonTransformationMastery()));
                }
            }
            if (data.isConstitutionActive()
                    && data.getConstitutionMasteryLevel() < CultivationData.maxConstitutionMasteryLevel()) {
                int levels = data.addConstitutionMasteryPoints(cultivatorKill
                        ? ProgressionConfig.CONSTITUTION_CULTIVATOR_KILL_POINTS.get()
                        : ProgressionConfig.CONSTITUTION_VANILLA_KILL_POINTS.get());
                changed = true;
                if (levels > 0) {
                    attributesChanged = true;
                    killer.m_213846_(Component.m_237110_(
                            "message.xianxia_cultivation.constitution_mastery_up",
                            data.getConstitutionMasteryLevel()));
                }
            }
            // Attributes are reapplied once after all awards, keeping the current health ratio,
            // and then a single sync follows.
            if (attributesChanged) CultivationFormManager.reapplyAttributesPreservingHealthRatio(killer, data);
            if (changed) ModNetwork.syncToTrackingAndSelf(killer);
        });
    }

    @SubscribeEvent
    public static void dropQiFistScroll(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof WanderingCultivator cultivator)) return;
        // Drops come only from QI_CONDENSATION cultivators at stages 1 to 15; with a 0.05 chance,
        // about one such kill in twenty drops a scroll.
        if (cultivator.getCultivationRealm() != CultivationRealm.QI_CONDENSATION) return;
        int stage = cultivator.getCultivationStage();
        if (stage < 1 || stage > 15) return;
        if (event.getEntity().m_217043_().m_188500_() >= ProgressionConfig.QI_FIST_SCROLL_DROP_CHANCE.get()) return;
        ItemStack stack = new ItemStack((ItemLike) ModItems.QI_FIST_SCROLL.get());
        event.getDrops().add(new ItemEntity(event.getEntity().m_9236_(),
                event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), stack));
    }

    @SubscribeEvent
    public static void drainQiFistQi(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        // Runs once every 20 ticks of the player's own tick count, so costs are charged per
        // second.
        if (!(event.player instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) return;
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent((ICultivationData data) -> {
            if (!data.isQiFistActive()) return;
            int cost = qiCostPerSecond(data.getQiFistMasteryLevel());
            // When qi is below the cost, the skill is switched off without charging. Otherwise the
            // cost is deducted and synced every second while active.
            if (data.getQi() < cost) {
                data.setQiFistActive(false);
                player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_no_qi"), true);
                ModNetwork.syncToTrackingAndSelf(player);
                return;
            }
            data.setQi(data.getQi() - cost);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Level is clamped to between 1 and the maximum, then (level - 1) / 2 with integer division is
     * added. With a base of 1, levels 1, 5 and 6 cost 1, 3 and 3.
     */
    public static int qiCostPerSecond(int level) {
        return ProgressionConfig.QI_FIST_BASE_QI_COST.get()
                + Math.max(0, Math.min(CultivationData.maxQiFistMasteryLevel(), level) - 1) / 2;
    }

    /**
     * Prefers the source's causing entity, then falls back to the player credited through
     * m_21232_; returns null when neither is a ServerPlayer.
     */
    private static ServerPlayer killerFrom(LivingDeathEvent event) {
        Entity source = event.getSource().m_7639_();
        if (source instanceof ServerPlayer player) return player;
        if (event.getEntity().m_21232_() instanceof ServerPlayer creditedPlayer) {
            return creditedPlayer;
        }
        return null;
    }
}
