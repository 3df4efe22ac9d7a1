package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.config.KarmaConfig;
import com.example.xianxia_cultivation.config.MobSpawnsConfig;
import com.example.xianxia_cultivation.sect.SectAlignment;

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
 * A demonic cultivator. It hunts players whose karma has risen to the demonic hostility threshold
 * and, when configured, preys on neutral wandering cultivators.
 */
public class DemonicCultivatorEntity extends WanderingCultivator {
    public DemonicCultivatorEntity(EntityType<? extends DemonicCultivatorEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Only the ground check; where demonic cultivators appear (nether, caves, swamps, villages) is
     * decided by the spawn tables and NaturalCultivatorSpawnHandler.
     */
    public static boolean checkDemonicSpawnRules(
            EntityType<? extends DemonicCultivatorEntity> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        return hasValidCultivatorSpawn(level, pos);
    }

    @Override
    public int m_5792_() {
        return MobSpawnsConfig.DEMONIC_GROUP_MAX.get();
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                DemonicCultivatorEntity::isRighteousPlayer));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, WanderingCultivator.class, 10, true, false,
                DemonicCultivatorEntity::isNeutralPrey));
    }

    private static boolean isRighteousPlayer(LivingEntity entity) {
        return entity instanceof Player player && player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> data.getPlayerKarma() >= KarmaConfig.DEMONIC_HOSTILE_THRESHOLD.get())
                .orElse(false);
    }

    /**
     * The Unknown Elder is neutral too but is a story figure, so it is spared.
     */
    private static boolean isNeutralPrey(LivingEntity entity) {
        return MobSpawnsConfig.DEMONIC_TARGET_NEUTRAL_CULTIVATORS.get()
                && entity instanceof WanderingCultivator cultivator
                && !(cultivator instanceof AnciaoDesconhecidoEntity)
                && cultivator.getCultivatorAlignment() == SectAlignment.NEUTRAL;
    }
}
