package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.config.KarmaConfig;
import com.example.xianxia_cultivation.config.MobSpawnsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * An orthodox (righteous) cultivator. It hunts players whose karma has fallen to the orthodox
 * hostility threshold; everyone else it only fights back.
 */
public class OrthodoxCultivatorEntity extends WanderingCultivator {
    public OrthodoxCultivatorEntity(EntityType<? extends OrthodoxCultivatorEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Like wandering cultivators, but with its own day-only switch. Biome choice is left to the
     * spawn tables and NaturalCultivatorSpawnHandler.
     */
    public static boolean checkOrthodoxSpawnRules(
            EntityType<? extends OrthodoxCultivatorEntity> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        return hasValidCultivatorSpawn(level, pos)
                && (!MobSpawnsConfig.ORTHODOX_DAY_ONLY.get() || level.m_6018_().m_46461_());
    }

    @Override
    public int m_5792_() {
        return MobSpawnsConfig.ORTHODOX_GROUP_MAX.get();
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                OrthodoxCultivatorEntity::isWickedPlayer));
    }

    /**
     * The threshold is read on every check, so config changes apply without a respawn.
     */
    private static boolean isWickedPlayer(LivingEntity entity) {
        return entity instanceof Player player && player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> data.getPlayerKarma() <= KarmaConfig.ORTHODOX_HOSTILE_THRESHOLD.get())
                .orElse(false);
    }
}
