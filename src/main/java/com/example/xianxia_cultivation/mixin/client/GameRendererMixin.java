/*
 * Replaces GameRenderer.pick while the RPG shoulder camera is on, because the crosshair of a
 * shifted camera no longer starts at the player's eyes. First it finds the intended point: the
 * locked target's point, or the first entity or block on a ray from the camera. It then casts a
 * second ray from the eyes toward that point, limited by the player's reaches. The result goes
 * into minecraft.f_91077_, and into f_91076_ for living entities and item frames. The vanilla pick
 * is cancelled only after this runs; in other modes, or when client state is missing, vanilla
 * picking proceeds.
 */
package com.example.xianxia_cultivation.mixin.client;

import com.example.xianxia_cultivation.client.camera.ClientCameraController;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * Squared lengths below this count as zero. Such vectors cannot be normalized, so the code
     * falls back to the camera entity's m_20252_ value.
     */
    private static final double MIN_DIRECTION_LENGTH_SQR = 1.0E-8D;

    @Inject(
            method = "pick",
            at = @At("HEAD"),
            cancellable = true
    )
    private void xianxiaCultivation$pickFromRpgCrosshair(float partialTick, CallbackInfo callbackInfo) {
        if (!ClientCameraController.isRpgShoulder()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Entity cameraEntity = minecraft.m_91288_();
        // If any of this client state is missing, the call is left uncancelled and vanilla pick
        // runs unchanged.
        if (cameraEntity == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.f_91072_ == null) {
            return;
        }

        // m_6180_ and m_7238_ are paired, with the second in finally, so the pair stays balanced
        // even if picking throws.
        minecraft.m_91307_().m_6180_("pick");
        try {
            // Cleared first so that an entity from an earlier pick never survives when this pick
            // ends on a block or on nothing.
            minecraft.f_91076_ = null;
            double blockPickRange = minecraft.f_91072_.m_105286_();
            double blockReach = minecraft.f_91074_.getBlockReach();
            double entityReach = minecraft.f_91074_.getEntityReach();
            // Both rays reach out to the larger range; pickFromPlayerEyes then trims block and
            // entity hits against their own reach.
            double maximumReach = Math.max(blockPickRange, entityReach);
            Vec3 eyePosition = cameraEntity.m_20299_(partialTick);
            Entity lockedTarget = ClientTargetLockController.getLockedTarget();
            Vec3 intendedPoint = lockedTarget != null
                    ? ClientTargetLockController.getTargetPoint(lockedTarget, partialTick)
                    : findCameraIntent(minecraft, cameraEntity, eyePosition, maximumReach, partialTick);
            Vec3 intendedDirection = intendedPoint.m_82546_(eyePosition);
            // If the intended point lies on the eye position, the direction falls back to m_20252_
            // instead of normalizing a zero vector.
            if (intendedDirection.m_82556_() < MIN_DIRECTION_LENGTH_SQR) {
                intendedDirection = cameraEntity.m_20252_(partialTick);
            }
            pickFromPlayerEyes(minecraft, cameraEntity, eyePosition, intendedDirection.m_82541_(), maximumReach, blockReach, entityReach);
        } finally {
            minecraft.m_91307_().m_7238_();
        }
        callbackInfo.cancel();
    }

    private static Vec3 findCameraIntent(
            Minecraft minecraft,
            Entity cameraEntity,
            Vec3 eyePosition,
            double maximumReach,
            float partialTick
    ) {
        Camera camera = minecraft.f_91063_.m_109153_();
        // When camera.m_90593_() is false, the ray starts at the eyes and follows the entity's
        // direction instead of the camera's.
        Vec3 cameraPosition = camera.m_90593_() ? camera.m_90583_() : eyePosition;
        Vec3 cameraDirection;
        if (camera.m_90593_()) {
            Vector3f look = camera.m_253058_();
            cameraDirection = new Vec3(look.x(), look.y(), look.z());
        } else {
            cameraDirection = cameraEntity.m_20252_(partialTick);
        }
        if (cameraDirection.m_82556_() < MIN_DIRECTION_LENGTH_SQR) {
            cameraDirection = cameraEntity.m_20252_(partialTick);
        }
        cameraDirection = cameraDirection.m_82541_();

        // The ray is lengthened past maximumReach by the camera-to-eye gap plus one so that it can
        // still land beyond what the eyes can reach. For example, a maximumReach of 5 and a camera
        // 4 from the eyes give a range of 10.
        double cameraRange = maximumReach + cameraPosition.m_82554_(eyePosition) + 1.0D;
        Vec3 cameraEnd = cameraPosition.m_82549_(cameraDirection.m_82490_(cameraRange));
        HitResult blockHit = minecraft.f_91073_.m_45547_(new ClipContext(
                cameraPosition,
                cameraEnd,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                cameraEntity
        ));

        // Entities are searched only up to the block hit, or along the whole ray on a miss, so an
        // entity behind a block cannot win.
        double maximumEntityDistanceSqr = cameraRange * cameraRange;
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            maximumEntityDistanceSqr = cameraPosition.m_82557_(blockHit.m_82450_());
        }
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                cameraEntity,
                cameraPosition,
                cameraEnd,
                new AABB(cameraPosition, cameraEnd).m_82400_(1.0D),
                candidate -> !candidate.m_5833_() && candidate.m_6087_(),
                maximumEntityDistanceSqr
        );
        if (entityHit != null) {
            return entityHit.m_82450_();
        }
        // With no entity and no block, the far end of the ray becomes the intent, which still
        // yields a direction for the eye ray.
        return blockHit.m_6662_() == HitResult.Type.MISS ? cameraEnd : blockHit.m_82450_();
    }

    private static void pickFromPlayerEyes(
            Minecraft minecraft,
            Entity cameraEntity,
            Vec3 eyePosition,
            Vec3 aimDirection,
            double maximumReach,
            double blockReach,
            double entityReach
    ) {
        Vec3 end = eyePosition.m_82549_(aimDirection.m_82490_(maximumReach));
        HitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(
                eyePosition,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                cameraEntity
        ));
        double maximumEntityDistanceSqr = maximumReach * maximumReach;
        if (hit.m_6662_() != HitResult.Type.MISS) {
            maximumEntityDistanceSqr = eyePosition.m_82557_(hit.m_82450_());
            // A block beyond blockReach but within maximumReach is rebuilt through
            // BlockHitResult.m_82426_ at the same location, with a face taken from the aim
            // direction. Its distance still caps the entity search.
            if (maximumEntityDistanceSqr > blockReach * blockReach) {
                Vec3 location = hit.m_82450_();
                hit = BlockHitResult.m_82426_(
                        location,
                        Direction.m_122366_(aimDirection.f_82479_, aimDirection.f_82480_, aimDirection.f_82481_),
                        BlockPos.m_274446_(location)
                );
            }
        }

        // The entity's box is swept along the full aim ray and grown by one on each side, so
        // entities near the ray are also tested.
        AABB searchBox = cameraEntity.m_20191_().m_82369_(aimDirection.m_82490_(maximumReach)).m_82400_(1.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37287_(
                cameraEntity,
                eyePosition,
                end,
                searchBox,
                candidate -> !candidate.m_5833_() && candidate.m_6087_(),
                maximumEntityDistanceSqr
        );
        if (entityHit != null) {
            Entity target = entityHit.m_82443_();
            Vec3 location = entityHit.m_82450_();
            double targetDistanceSqr = eyePosition.m_82557_(location);
            // An entity past the block hit or beyond entityReach is turned into a m_82426_ result
            // at its location. For example, an entityReach of 3 and a hit 4 away give 16 > 9.
            if (targetDistanceSqr > maximumEntityDistanceSqr || targetDistanceSqr > entityReach * entityReach) {
                hit = BlockHitResult.m_82426_(
                        location,
                        Direction.m_122366_(aimDirection.f_82479_, aimDirection.f_82480_, aimDirection.f_82481_),
                        BlockPos.m_274446_(location)
                );
            } else {
                hit = entityHit;
                // Other entity types still become f_91077_ but leave f_91076_ null.
                if (target instanceof LivingEntity || target instanceof ItemFrame) {
                    minecraft.f_91076_ = target;
                }
            }
        }
        minecraft.f_91077_ = hit;
    }
}
