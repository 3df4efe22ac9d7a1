/*
 * Reshapes Camera.setup for the mod's camera modes. Two redirects replace the entity's yaw and
 * pitch reads inside setup. With free look on, ClientCameraController's stored angles are used
 * outright; otherwise ClientTargetLockController decides, and it is given the entity's own angle
 * as a fallback. After setup ends, an RPG shoulder pass shifts a detached camera by the shoulder
 * constants. It then turns the camera toward a focus point: the locked target's point, or a point
 * built from the camera entity and scaled by RPG_CONVERGENCE_DISTANCE.
 */
package com.example.xianxia_cultivation.mixin.client;

import com.example.xianxia_cultivation.client.camera.ClientCameraController;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {
    /**
     * These are passed to m_90568_ after setup. The right offset is negative as written, and the
     * convergence distance only scales the fallback focus used when no target is locked.
     */
    private static final double RPG_SHOULDER_HEIGHT = 0.5D;
    private static final double RPG_SHOULDER_RIGHT_OFFSET = -1.0D;
    private static final double RPG_CONVERGENCE_DISTANCE = 24.0D;

    @Shadow
    protected abstract void m_90568_(double x, double y, double z);

    @Shadow
    protected abstract void m_90572_(float yaw, float pitch);

    @Redirect(
            method = "setup",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;getViewYRot(F)F"
            )
    )
    private float xianxiaCultivation$useFreeLookYaw(Entity entity, float partialTick) {
        if (ClientCameraController.isFreeLook()) {
            return ClientCameraController.getCameraYaw();
        }

        // The entity's own yaw is computed first and handed over as the fallback that
        // ClientTargetLockController may return.
        float fallbackYaw = entity.m_5675_(partialTick);
        return ClientTargetLockController.getCameraYaw(entity, partialTick, fallbackYaw);
    }

    @Redirect(
            method = "setup",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;getViewXRot(F)F"
            )
    )
    private float xianxiaCultivation$useFreeLookPitch(Entity entity, float partialTick) {
        if (ClientCameraController.isFreeLook()) {
            return ClientCameraController.getCameraPitch();
        }

        return ClientTargetLockController.getCameraPitch(entity, partialTick, entity.m_5686_(partialTick));
    }

    @Inject(
            method = "setup",
            at = @At("TAIL")
    )
    private void xianxiaCultivation$applyRpgShoulderOffset(
            BlockGetter level,
            Entity cameraEntity,
            boolean detached,
            boolean mirrored,
            float partialTick,
            CallbackInfo callbackInfo
    ) {
        // Only a detached, non-mirrored camera with RPG shoulder enabled is shifted. Every other
        // case keeps the placement setup produced.
        if (!detached || mirrored || !ClientCameraController.isRpgShoulder()) {
            return;
        }

        // The shift happens before xianxiaCultivation$aimAt, which measures from m_90583_, so the
        // aim direction is taken from the shifted spot.
        m_90568_(0.0D, RPG_SHOULDER_HEIGHT, RPG_SHOULDER_RIGHT_OFFSET);
        Mob lockedTarget = ClientTargetLockController.getLockedTarget();
        Vec3 focus = lockedTarget != null
                ? ClientTargetLockController.getTargetPoint(lockedTarget, partialTick)
                : cameraEntity.m_20299_(partialTick)
                        .m_82549_(cameraEntity.m_20252_(partialTick).m_82490_(RPG_CONVERGENCE_DISTANCE));
        xianxiaCultivation$aimAt(focus);
    }

    private void xianxiaCultivation$aimAt(Vec3 focus) {
        Camera camera = (Camera) (Object) this;
        Vec3 direction = focus.m_82546_(camera.m_90583_());
        double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // A focus almost on the camera (squared length under 1.0E-6) gives no usable direction, so
        // the orientation left by setup is kept.
        if (direction.m_82556_() < 1.0E-6D) {
            return;
        }

        // Yaw comes from the x and z components with a 90 shift, and pitch comes from y against
        // horizontalDistance, negated. Both are applied together through m_90572_.
        float yaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDistance) * 57.2957763671875D);
        m_90572_(yaw, pitch);
    }
}
