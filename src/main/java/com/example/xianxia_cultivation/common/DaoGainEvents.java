package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Grants dao comprehension for kills and rare-ore mining, using the [daoGains] settings of
 * ProgressionConfig. Only cultivators comprehend the dao; mortals gain nothing.
 */
@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DaoGainEvents {
    /**
     * Health bands that tell bosses and heavy mobs from ordinary ones, since nothing else marks
     * them. The wither, the dragon and the warden pass the boss band; ravagers and elder guardians
     * pass the heavy band.
     */
    private static final float BOSS_MAX_HEALTH = 150.0F;
    private static final float HEAVY_MOB_MAX_HEALTH = 40.0F;

    private DaoGainEvents() {
    }

    @SubscribeEvent
    public static void grantKillDao(LivingDeathEvent event) {
        ServerPlayer player = killerFrom(event);
        LivingEntity victim = event.getEntity();
        if (player == null || victim == player) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isCultivator()) {
                return;
            }
            grant(player, data, killGain(player.m_217043_(), data, victim));
        });
    }

    @SubscribeEvent
    public static void grantRareOreDao(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!event.getState().m_60713_(Blocks.f_50089_) && !event.getState().m_60713_(Blocks.f_152474_)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isCultivator()) {
                return;
            }
            // Only a maximum is configured, so the gain ranges from nothing up to it.
            grant(player, data, player.m_217043_().m_188500_() * ProgressionConfig.RARE_ORE_DAO_MAX.get());
        });
    }

    /**
     * Cultivators are weighed by power rank against the killer; other victims by their kind. A
     * non-cultivator player and peaceful mobs give nothing.
     */
    private static double killGain(RandomSource random, ICultivationData killer, LivingEntity victim) {
        int killerRank = CultivationRealm.powerRank(killer.getRealm(), killer.getCultivationStage());
        // -1 marks a victim that is not a cultivator at all.
        int victimRank = -1;
        if (victim instanceof WanderingCultivator cultivator) {
            victimRank = CultivationRealm.powerRank(cultivator.getCultivationRealm(), cultivator.getCultivationStage());
        } else if (victim instanceof ServerPlayer victimPlayer) {
            victimRank = victimPlayer.getCapability(CultivationProvider.CULTIVATION)
                    .map(data -> data.isCultivator()
                            ? CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage())
                            : -1)
                    .orElse(-1);
            if (victimRank < 0) {
                return 0.0D;
            }
        }
        if (victimRank >= 0) {
            return victimRank < killerRank
                    ? between(random, ProgressionConfig.WEAKER_CULTIVATOR_DAO_MIN.get(), ProgressionConfig.WEAKER_CULTIVATOR_DAO_MAX.get())
                    : between(random, ProgressionConfig.EQUAL_CULTIVATOR_DAO_MIN.get(), ProgressionConfig.EQUAL_CULTIVATOR_DAO_MAX.get());
        }
        // Bosses are checked before the hostility test because not every boss is an Enemy.
        if (victim.m_21233_() >= BOSS_MAX_HEALTH) {
            return ProgressionConfig.BOSS_DAO.get();
        }
        // Enemy, not Monster: ghasts, slimes and phantoms are standard hostiles too.
        if (!(victim instanceof Enemy)) {
            return 0.0D;
        }
        if (victim.m_21233_() >= HEAVY_MOB_MAX_HEALTH) {
            return ProgressionConfig.HEAVY_MOB_DAO.get();
        }
        return between(random, ProgressionConfig.HOSTILE_DAO_MIN.get(), ProgressionConfig.HOSTILE_DAO_MAX.get());
    }

    /** The config does not keep a minimum below its maximum, so a swapped pair is tolerated. */
    private static double between(RandomSource random, double minimum, double maximum) {
        double low = Math.min(minimum, maximum);
        return low + random.m_188500_() * (Math.max(minimum, maximum) - low);
    }

    /**
     * Reports the real change, which the 0..100 clamp in CultivationData can make smaller than
     * the requested amount, as CSSCommandAdd does.
     */
    private static void grant(ServerPlayer player, ICultivationData data, double amount) {
        if (amount <= 0.0D) {
            return;
        }
        double before = data.getDaoComprehension();
        data.addDaoComprehension(amount);
        double gained = data.getDaoComprehension() - before;
        if (gained > 0.0D) {
            ModNetwork.sendDaoGain(player, gained);
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /** The direct attacker, or else the entity the game credits with the kill. */
    private static ServerPlayer killerFrom(LivingDeathEvent event) {
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player) {
            return player;
        }
        return event.getEntity().m_21232_() instanceof ServerPlayer player ? player : null;
    }
}
