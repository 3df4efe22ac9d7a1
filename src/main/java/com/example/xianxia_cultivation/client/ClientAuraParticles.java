/*
 * Spawns aura particles on each client tick around two kinds of source: nearby non-hidden players
 * and nearby WanderingCultivators with an active constitution or dragon transformation. For each
 * source, AuraRenderManager.update supplies an AuraRenderState whose colour, intensity, Qi ratio
 * and full-Qi blend drive coloured rising wisps. Sources that stand still above an intensity of
 * 0.08 also emit debris tinted by the block beneath them. All particles go through
 * ClientColoredParticleSpawner. The client's custom particle mode gates everything: OFF disables
 * spawning, and REDUCED halves the wisp rate and limits each burst to one wisp.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.client.aura.AuraRenderManager;
import com.example.xianxia_cultivation.client.aura.AuraRenderState;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Spawns aura wisps and debris particles around cultivating entities. */
public final class ClientAuraParticles {

    /**
     * This value is compared with the squared horizontal velocity x² + z². The square root of
     * 0.0004 is 0.02, so horizontal speeds above 0.02 count as moving.
     */
    private static final double MOVEMENT_THRESHOLD_SQR = 0.0004;

    private ClientAuraParticles() {
    }

    public static void tick(Minecraft minecraft) {
        if (ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.OFF) return;

        LocalPlayer localPlayer = minecraft.f_91074_;
        ClientLevel level = minecraft.f_91073_;
        if (localPlayer == null || level == null) return;
        // The whole pass runs only when the local player's f_19797_ is even, which halves the
        // spawn work.
        if (localPlayer.f_19797_ % 2 != 0) return;

        // Players are skipped when m_20145_ is true or when their m_20280_ against the local
        // player exceeds 4096.0.
        for (Player player : level.m_6907_()) {
            if (player.m_20145_()) continue;
            if (player.m_20280_(localPlayer) > 4096.0D) continue;
            AuraRenderState auraState = AuraRenderManager.update(player, player.f_19797_);
            if (!auraState.isVisible()) continue;
            spawnAuraWisps(level, player, auraState.colorRgb(), auraState.currentIntensity(),
                    auraState.qiRatio(), auraState.fullQiBlend());

            // Block debris is kept for stationary sources only;
            // the local first-person player is excluded.
            if (!isFirstPersonLocalPlayer(minecraft, localPlayer, player)
                    && auraState.currentIntensity() > 0.08F
                    && !isEntityMoving(player)) {
                spawnMaterialDebris(level, player, auraState.colorRgb(), debrisIntensity(auraState.currentIntensity()));
            }
        }

        // Wandering Cultivators with an active constitution or dragon transformation
        // also emit auras, found by a nearby-entity sweep.
        for (WanderingCultivator cultivator : level.m_6443_(
                WanderingCultivator.class,
                localPlayer.m_20191_().m_82400_(64.0D),
                entity -> !entity.m_20145_()
                        && (entity.isConstitutionActive() || entity.isPartialDragonTransformationActive()))) {
            AuraRenderState auraState = AuraRenderManager.update(cultivator, cultivator.f_19797_);
            spawnAuraWisps(level, cultivator, auraState.colorRgb(), auraState.currentIntensity(),
                    auraState.qiRatio(), auraState.fullQiBlend());
            if (auraState.currentIntensity() > 0.08F && !isEntityMoving(cultivator)) {
                spawnMaterialDebris(level, cultivator, auraState.colorRgb(), debrisIntensity(auraState.currentIntensity()));
            }
        }
    }

    /**
     * Intensity 0.95 and above gives 4 debris, 0.75 and above gives 3, and anything lower gives 1.
     * For example, 0.8 gives 3, and 2 is never returned.
     */
    private static int debrisIntensity(float auraIntensity) {
        if (auraIntensity >= 0.95F) return 4;
        if (auraIntensity >= 0.75F) return 3;
        return 1;
    }

    /** True when the player is the local player viewed from the first-person camera. */
    private static boolean isFirstPersonLocalPlayer(Minecraft minecraft, LocalPlayer localPlayer, Player player) {
        // Checks reference identity with the local player together with the camera setting read
        // from options, so debris is suppressed only for the viewer's own body in that view.
        return player == localPlayer && minecraft.f_91066_.m_92176_().m_90612_();
    }

    /** Spawns one or two rising wisps around the entity's body. */
    private static void spawnAuraWisps(ClientLevel level, LivingEntity entity, int colorRgb,
                                       float auraIntensity, float qiRatio, float fullQiBlend) {
        if (auraIntensity <= 0.02F) return;

        boolean reduced = ClientConfig.customParticleMode() == ClientConfig.CustomParticleMode.REDUCED;
        // Density grows with intensity and with the Qi ratio and full-Qi blend, and higher density
        // shortens the spawn interval, which is clamped to 4..12 ticks. At intensity 1, ratio 1
        // and blend 1, density is 1.42 and 11 − 8.52 rounds to 2, clamped to 4. At 0.5, 0 and 0,
        // density is 0.41 and the interval rounds to 9, which REDUCED doubles to 18.
        float density = auraIntensity * (0.82F + qiRatio * 0.18F + fullQiBlend * 0.42F);
        int interval = Math.max(4, Math.min(12, Math.round(11.0F - density * 6.0F)));
        if (reduced) interval *= 2;
        // Only residues 0 and 1 pass, so wisps fire on two ticks per interval. Adding m_19879_
        // staggers entities so they do not all fire on the same tick, and floorMod keeps the
        // residue non-negative for negative sums.
        if (Math.floorMod(entity.f_19797_ + entity.m_19879_(), interval) > 1) return;

        RandomSource random = level.f_46441_;
        // Despite its name, this is the total number of wisps per burst: 2 only outside REDUCED
        // mode with a blend of at least 0.60, otherwise 1.
        int extraWisps = !reduced && fullQiBlend >= 0.60F ? 2 : 1;
        double auraHeight = Math.max(1.2D, entity.m_20206_()) * (1.0D + qiRatio * 0.04D + fullQiBlend * 0.12D);
        double auraWidth = Math.max(0.55D, entity.m_20205_()) * (1.0D + qiRatio * 0.05D + fullQiBlend * 0.18D);
        for (int i = 0; i < extraWisps; i++) {
            // The power curve biases spawn height toward the lower body, and the sine envelope
            // peaks at mid-height. The ring radius therefore ranges from 0.43 of the aura width at
            // the ends to 0.73 at the middle.
            double verticalUnit = Math.pow(random.m_188500_(), 1.12D);
            double verticalEnvelope = Math.sin(verticalUnit * Math.PI);
            double radius = auraWidth * (0.43D + verticalEnvelope * 0.30D);
            double angle = random.m_188500_() * Math.PI * 2.0D;
            // A small outward drift along the spawn angle pushes wisps away from the body, while
            // their upward speed grows with intensity, Qi ratio and blend.
            double outward = 0.004D + random.m_188500_() * 0.008D;
            double xDirection = Math.cos(angle);
            double zDirection = Math.sin(angle);

            ClientColoredParticleSpawner.spawn(
                    ModParticles.rgbAuraWisp(),
                    colorRgb,
                    entity.m_20185_() + xDirection * radius,
                    entity.m_20186_() + 0.08D + verticalUnit * auraHeight,
                    entity.m_20189_() + zDirection * radius,
                    xDirection * outward,
                    0.024D + auraIntensity * 0.022D + qiRatio * 0.002D
                            + fullQiBlend * 0.003D + random.m_188500_() * 0.010D,
                    zDirection * outward);
        }
    }

    /** Spawns block-coloured debris around the aura source every fourth tick. */
    private static void spawnMaterialDebris(ClientLevel level, LivingEntity entity, int fallbackColorRgb, int count) {
        // Only ticks whose f_19797_ mod 4 is 0 or 1 pass. The count is then clamped to 1..4
        // whatever the caller passes.
        if (Math.floorMod(entity.f_19797_, 4) > 1) return;
        count = Math.max(1, Math.min(4, count));
        spawnAuraDebris(level, entity, fallbackColorRgb, count);
    }

    private static void spawnAuraDebris(ClientLevel level, LivingEntity entity, int fallbackColorRgb, int count) {
        RandomSource random = level.f_46441_;
        int materialColorRgb = supportingBlockColor(level, entity, fallbackColorRgb);
        // Minimum radius and height keep debris visible around narrow or short entities.
        double radius = Math.max(0.38D, entity.m_20205_() * 0.70D);
        double height = Math.max(0.35D, entity.m_20206_() * 0.52D);
        for (int i = 0; i < count; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            // Debris appears between 0.72 and 1.14 of the radius and moves outward horizontally
            // with zero vertical speed.
            double distance = radius * (0.72D + random.m_188500_() * 0.42D);
            double speed = 0.026D + random.m_188500_() * 0.030D;
            double x = entity.m_20185_() + Math.cos(angle) * distance;
            double y = entity.m_20186_() + 0.10D + random.m_188500_() * height;
            double z = entity.m_20189_() + Math.sin(angle) * distance;

            // Debris takes the colour of the block beneath the aura source.
            ClientColoredParticleSpawner.spawnForEntity(ModParticles.rgbAuraDebris(), materialColorRgb,
                    entity, x, y, z,
                    Math.cos(angle) * speed, 0.0D, Math.sin(angle) * speed);
        }
    }

    private static int supportingBlockColor(ClientLevel level, LivingEntity entity, int fallbackColorRgb) {
        // The sample starts just under the bottom of m_20191_, so an entity standing on a block
        // samples that block first.
        BlockPos origin = BlockPos.m_274561_(
                entity.m_20185_(),
                entity.m_20191_().f_82289_ - 0.05D,
                entity.m_20189_());

        // Search up to four blocks down; otherwise fall back to the aura colour.
        for (int depth = 0; depth < 4; depth++) {
            BlockState state = level.m_8055_(origin);
            // States for which m_60795_ is true are passed over, and the search steps down one
            // position through m_7495_.
            if (!state.m_60795_()) {
                // Prefer the block's tint colour.
                int tintedColor = Minecraft.m_91087_().m_91298_().m_92577_(state, level, origin, 0);
                // A result of -1 is treated as no tint. Otherwise the mask drops the top byte,
                // leaving a 0xRRGGBB value.
                if (tintedColor != -1) return tintedColor & 0xFFFFFF;

                // Otherwise use the block's map colour.
                int mapColor = state.m_284242_(level, origin).f_283871_ & 0xFFFFFF;
                // A zero map colour counts as none, so the search keeps descending instead of
                // returning black.
                if (mapColor != 0) return mapColor;
            }
            origin = origin.m_7495_();
        }
        return fallbackColorRgb & 0xFFFFFF;
    }

    /**
     * A player with a movement input above 0.01 counts as moving even when their velocity is still
     * zero. Otherwise the entity is moving if its horizontal speed exceeds the threshold, or if it
     * is not on the ground by m_20096_ and its vertical speed exceeds 0.02.
     */
    public static boolean isEntityMoving(LivingEntity entity) {
        if (entity instanceof Player player
                && (Math.abs(player.f_20900_) > 0.01F || Math.abs(player.f_20902_) > 0.01F)) {
            return true;
        }

        Vec3 movement = entity.m_20184_();
        double horizontal = movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_;
        return horizontal > MOVEMENT_THRESHOLD_SQR
                || (!entity.m_20096_() && Math.abs(movement.f_82480_) > 0.02D);
    }
}
