/*
 * Runs the lightning tribulations that gate breakthroughs at CORE_FORMATION and above, holding one
 * TribulationState per player in ACTIVE, keyed by UUID. start registers the state, and
 * tickTribulations advances it on each server player tick. Each strike goes through
 * chooseStrikeTarget, strike and damageTribulationTarget. When the configured duration has passed
 * and every strike has landed, the entry is removed and the breakthrough completes. Death or
 * logout removes the entry early and reports a failed breakthrough instead.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TribulationManager {
    /**
     * A player is in tribulation exactly while a key is present. Entries are removed on
     * completion, death or logout.
     */
    private static final Map<UUID, TribulationState> ACTIVE = new ConcurrentHashMap<>();

    private TribulationManager() {}

    public static boolean isInTribulation(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    public static void start(ServerPlayer player, CultivationRealm targetRealm) {
        // Realms ranked below CORE_FORMATION by command id have no tribulation and complete at
        // once, so no state is ever stored for them.
        if (targetRealm.getCommandId() < CultivationRealm.CORE_FORMATION.getCommandId()) {
            CommonForgeEvents.completeTribulationBreakthrough(player, targetRealm);
            return;
        }
        player.m_284548_();
        // The first strike is due at tick 40. Later strikes are scheduled from that point in
        // tickTribulations.
        ACTIVE.put(player.m_20148_(), new TribulationState(targetRealm, 0, 0, strikeCount(targetRealm), 40));
        BreakthroughVisualSync.beginTribulation(player, ProgressionConfig.TRIBULATION_DURATION.get());
        player.f_8924_.m_6846_().m_240416_(Component.m_237110_(
                "message.xianxia_cultivation.tribulation_started", player.m_5446_()), false);
        ModNetworkSafe.sync(player);
    }

    @SubscribeEvent
    public static void tickTribulations(TickEvent.PlayerTickEvent event) {
        // The handler acts only once per tick, in the END phase, and only for server-side players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        TribulationState state = ACTIVE.get(player.m_20148_());
        if (state == null) {
            return;
        }
        // While this check holds, the clock stops and no strike lands, but the entry stays in
        // ACTIVE. failOnDeath is what clears it.
        if (player.m_21224_()) {
            return;
        }
        state.elapsedTicks++;
        // At most one strike lands per tick. Example: 4 strikes over a 100-tick duration gives a
        // spacing of max(35, 25) = 35, so strikes land at ticks 40, 75, 110 and 145.
        if (state.elapsedTicks >= state.nextStrikeTick && state.strikesDone < state.strikeCount) {
            strike(player);
            state.strikesDone++;
            state.nextStrikeTick += Math.max(35,
                    ProgressionConfig.TRIBULATION_DURATION.get() / Math.max(1, state.strikeCount));
        }
        // Both conditions must hold. In the example above, 100 ticks pass before the fourth
        // strike, so completion waits until tick 145. The entry is removed before completing so
        // the completion runs only once.
        if (state.elapsedTicks >= ProgressionConfig.TRIBULATION_DURATION.get() && state.strikesDone >= state.strikeCount) {
            ACTIVE.remove(player.m_20148_());
            CommonForgeEvents.completeTribulationBreakthrough(player, state.targetRealm);
        }
    }

    @SubscribeEvent
    public static void failOnDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // remove returns non-null only if a tribulation was running, so players not in tribulation
        // are ignored.
        TribulationState state = ACTIVE.remove(player.m_20148_());
        if (state != null) {
            CommonForgeEvents.failBreakthrough(player, true);
        }
    }

    @SubscribeEvent
    public static void failOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        TribulationState state = ACTIVE.remove(player.m_20148_());
        if (state != null) {
            CommonForgeEvents.failBreakthrough(player, true);
        }
    }

    private static void strike(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        StrikeTarget target = chooseStrikeTarget(player);
        Vec3 impact = target.position();
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(impact.f_82479_, impact.f_82480_, impact.f_82481_);
            bolt.m_20874_(true);
            level.m_7967_(bolt);
        }
        // The sound plays even if no bolt entity could be created.
        BlockPos impactPos = BlockPos.m_274446_(impact);
        level.m_5594_(null, impactPos, SoundEvents.f_12089_, SoundSource.WEATHER, 3.0F, 0.75F);
        damageTribulationTarget(level, target);
    }

    private static StrikeTarget chooseStrikeTarget(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Two of the three outcomes target the player directly. The third picks a random surface
        // column within the configured radius and carries no victim.
        return switch (player.m_217043_().m_188503_(3)) {
            case 0 -> new StrikeTarget(player.m_20182_(), player);
            case 1 -> new StrikeTarget(player.m_20182_(), player);
            default -> {
                double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
                // Taking the square root of the random value spreads points evenly over the disc's
                // area instead of clustering them near the centre.
                double radius = Math.sqrt(player.m_217043_().m_188500_()) * ProgressionConfig.TRIBULATION_RADIUS.get();
                int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * radius);
                int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * radius);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                yield new StrikeTarget(new Vec3(x + 0.5D, y, z + 0.5D), null);
            }
        };
    }

    private static void damageTribulationTarget(ServerLevel level, StrikeTarget target) {
        LivingEntity victim = target.preferredTarget();
        // Area strikes carry no preferred target, so they deal no damage here.
        if (victim == null || !victim.m_6084_()) {
            return;
        }
        float minimum = ProgressionConfig.TRIBULATION_MIN_HEALTH_DAMAGE.get().floatValue();
        float maximum = ProgressionConfig.TRIBULATION_MAX_HEALTH_DAMAGE.get().floatValue();
        // The ratio is uniform between the two bounds whichever way round they are configured.
        // Example: bounds 0.1 and 0.3 with a roll of 0.5 give 0.2, and m_21233_() of 20 then
        // yields 4 damage.
        float healthRatio = Math.min(minimum, maximum)
                + level.m_213780_().m_188501_() * Math.abs(maximum - minimum);
        float damage = victim.m_21233_() * healthRatio;
        if (victim instanceof ServerPlayer serverPlayer) {
            // Only the CHILD_OF_HEAVEN trait changes the damage. Other traits, or a missing
            // capability, use a multiplier of 1.0.
            damage *= serverPlayer.getCapability(CultivationProvider.CULTIVATION)
                    .map(data -> data.getTrait() == CultivationTrait.CHILD_OF_HEAVEN
                            ? data.getTrait().getTribulationDamageMultiplier()
                            : 1.0D)
                    .orElse(1.0D)
                    .floatValue();
        }
        victim.m_6469_(level.m_269111_().m_269548_(), damage);
    }

    private static int strikeCount(CultivationRealm targetRealm) {
        return switch (targetRealm) {
            case CORE_FORMATION -> ProgressionConfig.CORE_TRIBULATION_STRIKES.get();
            case NASCENT_SOUL -> ProgressionConfig.NASCENT_TRIBULATION_STRIKES.get();
            case SOUL_FORMATION -> ProgressionConfig.SOUL_TRIBULATION_STRIKES.get();
            // Target realms without their own config entry fall back to 4 strikes.
            default -> 4;
        };
    }

    /**
     * A null preferredTarget marks a ground strike that only spawns the bolt and sound.
     */
    private record StrikeTarget(Vec3 position, LivingEntity preferredTarget) {}

    /**
     * The per-player countdown holds elapsed ticks, strikes landed and the tick when the next
     * strike is due. Only tickTribulations changes it.
     */
    private static final class TribulationState {
        private final CultivationRealm targetRealm;
        private final int strikeCount;
        private int elapsedTicks;
        private int strikesDone;
        private int nextStrikeTick;

        private TribulationState(CultivationRealm targetRealm, int elapsedTicks, int strikesDone,
                int strikeCount, int nextStrikeTick) {
            this.targetRealm = targetRealm;
            this.elapsedTicks = elapsedTicks;
            this.strikesDone = strikesDone;
            this.strikeCount = strikeCount;
            this.nextStrikeTick = nextStrikeTick;
        }
    }

    private static final class ModNetworkSafe {
        /**
         * Syncs only when the player has cultivation data.
         */
        private static void sync(ServerPlayer player) {
            player.getCapability(CultivationProvider.CULTIVATION)
                    .ifPresent(cultivation -> ModNetwork.syncToTrackingAndSelf(player));
        }
    }
}
