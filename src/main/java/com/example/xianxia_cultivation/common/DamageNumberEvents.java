/*
 * Sends a damage number over the network for each positive damage event and marks it critical when
 * the target was recently struck by a critical hit. Critical hits record the target's UUID with
 * the game time in a shared concurrent map. The damage handler removes that entry and treats the
 * hit as critical when at most two ticks have passed. Entries are also dropped on death, on
 * logout, and by pruning entries older than twenty ticks each time a new critical is recorded.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DamageNumberEvents {

    /**
     * Keyed by target UUID; the value is the game time of that target's last critical hit.
     */
    private static final Map<UUID, Long> RECENT_CRITICAL_TARGETS = new ConcurrentHashMap<>();
    private static final long CRIT_MEMORY_TICKS = 2L;
    private static final long PRUNE_TOLERANCE_TICKS = 20L;

    private DamageNumberEvents() {}

    @SubscribeEvent
    public static void rememberCriticalHit(CriticalHitEvent event) {
        Entity target = event.getTarget();
        if (!(target instanceof LivingEntity living)) {
            return;
        }
        // A hit counts as critical either when vanilla flags it or when a listener raised the
        // damage modifier above 1.
        if (!event.isVanillaCritical() && !(event.getDamageModifier() > 1.0F)) {
            return;
        }

        // Pruning only runs here, so between criticals stale entries remain until a death, a
        // logout or a later lookup removes them.
        pruneExpired(living.m_9236_().m_46467_());
        RECENT_CRITICAL_TARGETS.put(living.m_20148_(), living.m_9236_().m_46467_());
    }

    @SubscribeEvent
    public static void sendDamageNumber(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        boolean critical = wasRecentlyCritical(entity);
        ModNetwork.sendDamageNumber(entity, event.getAmount(), critical);
    }

    @SubscribeEvent
    public static void clearDeadTarget(LivingDeathEvent event) {
        RECENT_CRITICAL_TARGETS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void clearLoggedOutPlayer(PlayerEvent.PlayerLoggedOutEvent event) {
        RECENT_CRITICAL_TARGETS.remove(event.getEntity().m_20148_());
    }

    private static boolean wasRecentlyCritical(LivingEntity entity) {
        Long criticalTick = RECENT_CRITICAL_TARGETS.remove(entity.m_20148_());
        // The entry is removed even when it is too old, so one critical flags at most one damage
        // number. A critical at tick 100 with damage at tick 102 gives 2 and counts as critical;
        // damage at tick 103 gives 3 and does not.
        return criticalTick != null && entity.m_9236_().m_46467_() - criticalTick <= CRIT_MEMORY_TICKS;
    }

    private static void pruneExpired(long gameTime) {
        RECENT_CRITICAL_TARGETS.entrySet().removeIf(entry -> gameTime - entry.getValue() > PRUNE_TOLERANCE_TICKS);
    }
}
