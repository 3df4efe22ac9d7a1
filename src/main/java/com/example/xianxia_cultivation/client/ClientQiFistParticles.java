package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Spawns qi fist sparks at the main hand of players and cultivators whose qi fist is active. */
public final class ClientQiFistParticles {

    /** Same 64-block reach as the aura sweep, squared. */
    private static final double RANGE_SQR = 4096.0D;

    private ClientQiFistParticles() {
    }

    public static void tick(Minecraft minecraft) {
        if (ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.OFF) return;

        LocalPlayer localPlayer = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (localPlayer == null || level == null) return;

        for (Player player : level.m_6907_()) {
            if (player.m_20145_() || player.m_20280_(localPlayer) > RANGE_SQR) continue;
            boolean active = player.getCapability(CultivationProvider.CULTIVATION)
                    .map(ICultivationData::isQiFistActive).orElse(false);
            int colorRgb = player.getCapability(CultivationProvider.CULTIVATION)
                    .map(ICultivationData::getAuraColorRgb).orElse(0x9A9A9A);
            // The synced snapshot wins over the capability, as in QiFistRenderLayer, so the sparks
            // and the rendered fist agree.
            if (ClientCultivationCache.has(player)) {
                ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.get(player);
                active = snapshot.qiFistActive();
                colorRgb = snapshot.auraColorRgb();
            }
            if (active) {
                spawnAtFist(minecraft, level, player, ModParticles.rgbFist(), colorRgb, true);
            }
        }

        for (WanderingCultivator cultivator : level.m_6443_(
                WanderingCultivator.class,
                localPlayer.m_20191_().m_82400_(64.0D),
                entity -> !entity.m_20145_() && entity.isUsingQiFist())) {
            // Cultivators use the fixed alignment colour of their fist type, so no tint is needed.
            spawnAtFist(minecraft, level, cultivator, ModParticles.fist(cultivator.getAlignmentAuraColor()), 0, false);
        }
    }

    /**
     * Places one or two sparks just in front of the main-arm shoulder, offset by the body yaw so
     * they stay on the right side while the entity turns.
     */
    private static void spawnAtFist(Minecraft minecraft, ClientLevel level, LivingEntity entity,
                                    ParticleOptions particle, int colorRgb, boolean tinted) {
        // Spread over even ticks by entity id, which halves the spawn work.
        if (Math.floorMod(entity.f_19797_ + entity.m_19879_(), 2) != 0) return;
        RandomSource random = level.f_46441_;
        double yawRad = Math.toRadians(entity.f_20883_);
        double side = entity.m_5737_() == HumanoidArm.LEFT ? -1.0D : 1.0D;
        double forwardX = -Math.sin(yawRad);
        double forwardZ = Math.cos(yawRad);
        // The right-hand vector is the forward vector turned a quarter to the right.
        double rightX = -forwardZ;
        double rightZ = forwardX;
        double baseX = entity.m_20185_() + rightX * 0.36D * side + forwardX * 0.45D;
        double baseY = entity.m_20186_() + entity.m_20206_() * 0.48D;
        double baseZ = entity.m_20189_() + rightZ * 0.36D * side + forwardZ * 0.45D;
        int count = 1 + random.m_188503_(2);
        for (int i = 0; i < count; i++) {
            double x = baseX + (random.m_188500_() - 0.5D) * 0.18D;
            double y = baseY + (random.m_188500_() - 0.5D) * 0.18D;
            double z = baseZ + (random.m_188500_() - 0.5D) * 0.18D;
            double velocityX = forwardX * 0.02D + (random.m_188500_() - 0.5D) * 0.02D;
            double velocityY = 0.01D + random.m_188500_() * 0.015D;
            double velocityZ = forwardZ * 0.02D + (random.m_188500_() - 0.5D) * 0.02D;
            if (tinted) {
                ClientColoredParticleSpawner.spawn(particle, colorRgb, x, y, z, velocityX, velocityY, velocityZ);
            } else {
                minecraft.f_91061_.m_107370_(particle, x, y, z, velocityX, velocityY, velocityZ);
            }
        }
    }
}
