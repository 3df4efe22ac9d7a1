/*
 * Client-side lock-on that picks the living mob nearest the aim direction, stores its entity id,
 * and turns the player toward it each tick. In first person it eases the view toward a point at
 * 0.65 of the target's m_20206_, letting the mouse add small offsets that decay back to zero. In
 * the shoulder view it turns the body toward the target while the mouse orbits the camera within
 * limits. The camera hooks getCameraYaw and getCameraPitch read the same static state using a
 * partial tick. The lock drops when the target becomes unusable, moves beyond 48 blocks, or the
 * view is neither first person nor shoulder.
 */
package com.example.xianxia_cultivation.client.camera;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ClientTargetLockController {
    private static final int NO_TARGET = -1;
    private static final double ACQUIRE_RANGE = 32.0D;
    /**
     * A target can be acquired within 32 blocks but is kept until 48, so a lock at the edge does
     * not flicker on and off.
     */
    private static final double MAINTAIN_RANGE = 48.0D;
    /**
     * This is about 0.819, so a candidate's direction must lie within 35 degrees of the aim
     * direction.
     */
    private static final double MIN_ACQUIRE_DOT = Math.cos(Math.toRadians(35.0D));
    private static final float MOUSE_ORBIT_SCALE = 0.15F;
    private static final float MAX_CAMERA_YAW_OFFSET = 75.0F;
    private static final float MIN_CAMERA_PITCH = -45.0F;
    private static final float MAX_CAMERA_PITCH = 50.0F;
    private static final float MAX_BODY_TURN_PER_TICK = 30.0F;
    /**
     * Each tick the first-person view covers this fraction of the remaining angle, limited by the
     * max step constants below.
     */
    private static final float FIRST_PERSON_YAW_RESPONSE = 0.36F;
    private static final float FIRST_PERSON_PITCH_RESPONSE = 0.34F;
    private static final float FIRST_PERSON_MAX_YAW_STEP = 18.0F;
    private static final float FIRST_PERSON_MAX_PITCH_STEP = 12.0F;
    private static final float FIRST_PERSON_MOUSE_YAW_LIMIT = 12.0F;
    private static final float FIRST_PERSON_MOUSE_PITCH_LIMIT = 8.0F;
    /**
     * First-person mouse offsets are multiplied by this every tick, so a nudge shrinks to about
     * 28% after four ticks.
     */
    private static final float FIRST_PERSON_MOUSE_RETURN = 0.72F;

    /**
     * NO_TARGET marks no lock. A stored id can still refer to a missing or dead entity, which is
     * why lookups go through getLockedTarget.
     */
    private static int lockedTargetId = NO_TARGET;
    /**
     * Both views use this field: in first person it is a decaying nudge of at most 12 degrees, and
     * in the shoulder view a persistent orbit of up to 75 degrees.
     */
    private static float cameraYawOffset;
    private static float cameraPitch;
    private static float firstPersonPitchOffset;

    private ClientTargetLockController() {
    }

    public static void toggle(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        // If a lock id is stored, the call acts as an unlock even when the entity is already gone.
        if (lockedTargetId != NO_TARGET) {
            clear();
            return;
        }

        Mob target = findBestTarget(minecraft, player);
        if (target == null) {
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.target_lock.no_target"), true);
            return;
        }

        // Outside first person the shoulder mode is forced first, because tick would otherwise
        // clear the lock on its first run.
        boolean firstPerson = isFirstPersonView(minecraft);
        if (!firstPerson) {
            ClientCameraController.activateRpgShoulder(minecraft);
        }
        lockedTargetId = target.m_19879_();
        cameraYawOffset = 0.0F;
        // The shoulder camera starts from the player's own pitch, limited to -45 to 50.
        cameraPitch = Mth.m_14036_(player.m_146909_(), MIN_CAMERA_PITCH, MAX_CAMERA_PITCH);
        firstPersonPitchOffset = 0.0F;
        if (firstPerson) {
            trackTargetInFirstPerson(player, target);
        } else {
            faceTargetHorizontally(player, target, true);
        }
    }

    public static void tick(Minecraft minecraft) {
        if (lockedTargetId == NO_TARGET) return;
        LocalPlayer player = minecraft.f_91074_;
        Mob target = getLockedTarget(minecraft);
        // A lock ends on any of these conditions, and clear() resets every offset with it.
        if (player == null
                || target == null
                || (!isFirstPersonView(minecraft) && !ClientCameraController.isRpgShoulder())
                || player.m_20280_(target) > MAINTAIN_RANGE * MAINTAIN_RANGE) {
            clear();
            return;
        }

        if (isFirstPersonView(minecraft)) {
            trackTargetInFirstPerson(player, target);
        } else {
            faceTargetHorizontally(player, target, false);
        }
    }

    public static boolean captureMouseTurn(LocalPlayer player, double horizontalDelta, double verticalDelta) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (player != minecraft.f_91074_ || !isLocked()) return false;
        if (isFirstPersonView(minecraft)) {
            // In first person the mouse only nudges the view by up to ±12 yaw and ±8 pitch.
            // trackTargetInFirstPerson then decays these nudges each tick.
            cameraYawOffset = Mth.m_14036_(
                    cameraYawOffset + (float) horizontalDelta * MOUSE_ORBIT_SCALE,
                    -FIRST_PERSON_MOUSE_YAW_LIMIT, FIRST_PERSON_MOUSE_YAW_LIMIT);
            firstPersonPitchOffset = Mth.m_14036_(
                    firstPersonPitchOffset + (float) verticalDelta * MOUSE_ORBIT_SCALE,
                    -FIRST_PERSON_MOUSE_PITCH_LIMIT, FIRST_PERSON_MOUSE_PITCH_LIMIT);
            return true;
        }

        // In the shoulder view the offsets persist, so the player can orbit the camera around the
        // target.
        cameraYawOffset = Mth.m_14036_(
                cameraYawOffset + (float) horizontalDelta * MOUSE_ORBIT_SCALE,
                -MAX_CAMERA_YAW_OFFSET, MAX_CAMERA_YAW_OFFSET);
        cameraPitch = Mth.m_14036_(
                cameraPitch + (float) verticalDelta * MOUSE_ORBIT_SCALE,
                MIN_CAMERA_PITCH, MAX_CAMERA_PITCH);
        return true;
    }

    public static float getCameraYaw(Entity cameraEntity, float partialTick, float fallbackYaw) {
        Mob target = getLockedTarget();
        if (target == null) {
            return fallbackYaw;
        }

        // Both positions are interpolated with partialTick so the camera follows smoothly between
        // ticks.
        double cameraX = Mth.m_14139_(partialTick, cameraEntity.f_19854_, cameraEntity.m_20185_());
        double cameraZ = Mth.m_14139_(partialTick, cameraEntity.f_19856_, cameraEntity.m_20189_());
        double targetX = Mth.m_14139_(partialTick, target.f_19854_, target.m_20185_());
        double targetZ = Mth.m_14139_(partialTick, target.f_19856_, target.m_20189_());
        double deltaX = targetX - cameraX;
        double deltaZ = targetZ - cameraZ;
        // When camera and target share almost the same horizontal position there is no usable
        // direction, so only the offset is applied.
        if (deltaX * deltaX + deltaZ * deltaZ < 1.0E-6D) {
            return fallbackYaw + cameraYawOffset;
        }

        // The angle is converted from radians to degrees and shifted by 90 to match the yaw values
        // used for the player.
        float targetYaw = (float) (Mth.m_14136_(deltaZ, deltaX) * 57.2957763671875D) - 90.0F;
        // Adding the m_14177_ of the difference to fallbackYaw keeps the result expressed relative
        // to the current yaw rather than as an unrelated absolute angle.
        float continuousTargetYaw = fallbackYaw + Mth.m_14177_(targetYaw - fallbackYaw);
        return continuousTargetYaw + cameraYawOffset;
    }

    public static float getCameraPitch(Entity cameraEntity, float partialTick, float fallbackPitch) {
        Mob target = getLockedTarget();
        if (target == null) {return fallbackPitch;}
        // In the shoulder view the pitch follows the mouse alone. Only first person aims the pitch
        // at the target.
        if (!isFirstPersonView(Minecraft.m_91087_())) {
            return cameraPitch;
        }

        Vec3 direction = getTargetPoint(target, partialTick).m_82546_(cameraEntity.m_20299_(partialTick));
        double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        if (direction.m_82556_() < 1.0E-6D) return fallbackPitch;
        // The pitch is the negated elevation angle to the target point plus the mouse nudge, then
        // limited to ±85.
        float targetPitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDistance) * 57.2957763671875D)
                + firstPersonPitchOffset;
        return Mth.m_14036_(targetPitch, -85.0F, 85.0F);
    }

    public static boolean isLocked() {
        return getLockedTarget() != null;
    }

    public static Mob getLockedTarget() {
        return getLockedTarget(Minecraft.m_91087_());
    }

    /**
     * The id must match and the entity must still be usable. A stale id matching an entity
     * therefore returns false.
     */
    public static boolean isLockedTarget(Entity entity) {
        return entity != null && entity.m_19879_() == lockedTargetId && getLockedTarget() != null;
    }

    /**
     * The position is interpolated and raised by 0.65 of m_20206_. Acquisition, first-person
     * tracking and the first-person camera pitch all use this point.
     */
    public static Vec3 getTargetPoint(Entity target, float partialTick) {
        double x = Mth.m_14139_(partialTick, target.f_19854_, target.m_20185_());
        double y = Mth.m_14139_(partialTick, target.f_19855_, target.m_20186_()) + target.m_20206_() * 0.65D;
        double z = Mth.m_14139_(partialTick, target.f_19856_, target.m_20189_());
        return new Vec3(x, y, z);
    }

    public static void clear() {
        lockedTargetId = NO_TARGET;
        cameraYawOffset = 0.0F;
        cameraPitch = 0.0F;
        firstPersonPitchOffset = 0.0F;
    }

    private static Mob getLockedTarget(Minecraft minecraft) {
        if (lockedTargetId == NO_TARGET || minecraft.f_91073_ == null) return null;
        Entity entity = minecraft.f_91073_.m_6815_(lockedTargetId);
        // The lock resolves to null when the id no longer maps to a Mob or the mob fails
        // isUsableTarget.
        return entity instanceof Mob mob && isUsableTarget(mob) ? mob : null;
    }

    private static Mob findBestTarget(Minecraft minecraft, LocalPlayer player) {
        // A mob under the crosshair wins outright when it passes canAcquire, skipping the cone
        // search.
        Entity crosshairTarget = minecraft.f_91076_;
        if (crosshairTarget instanceof Mob mob && canAcquire(player, mob)) {
            return mob;
        }

        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 aimOrigin = player.m_146892_();
        Vec3 aimDirection = player.m_20252_(1.0F).m_82541_();
        // When the camera's m_90593_ holds, aiming uses the camera's position and look vector
        // instead of the player's eye, so a detached camera still aims where it is pointed.
        if (camera.m_90593_()) {
            Vector3f lookVector = camera.m_253058_();
            aimOrigin = camera.m_90583_();
            aimDirection = new Vec3(lookVector.x(), lookVector.y(), lookVector.z()).m_82541_();
        }
        AABB searchArea = player.m_20191_().m_82400_(ACQUIRE_RANGE);
        List<Mob> candidates = player.m_9236_().m_6443_(
                Mob.class, searchArea, ClientTargetLockController::isUsableTarget);

        Mob bestTarget = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (Mob candidate : candidates) {
            if (!canAcquire(player, candidate)) {continue;}
            Vec3 toTarget = getTargetPoint(candidate, 1.0F).m_82546_(aimOrigin);
            double distance = toTarget.m_82553_();
            // Distance is measured from the aim origin, which can differ from the player, so range
            // is checked here as well as in canAcquire.
            if (distance < 1.0E-5D || distance > ACQUIRE_RANGE) {
                continue;
            }

            double aimDot = aimDirection.m_82526_(toTarget.m_82490_(1.0D / distance));
            if (aimDot < MIN_ACQUIRE_DOT) {
                continue;
            }

            // The angle dominates the score. A mob 5 degrees off at 30 blocks scores about 0.38 +
            // 0.6 = 0.98. A mob 15 degrees off at 5 blocks scores about 3.41 + 0.1 = 3.51, so the
            // first one wins.
            double score = (1.0D - aimDot) * 100.0D + distance * 0.02D;
            if (score < bestScore) {
                bestScore = score;
                bestTarget = candidate;
            }
        }
        return bestTarget;
    }

    private static boolean canAcquire(LocalPlayer player, Mob target) {
        // Squared distances are compared, avoiding a square root. m_142582_ must also hold.
        return isUsableTarget(target)
                && player.m_20280_(target) <= ACQUIRE_RANGE * ACQUIRE_RANGE
                && player.m_142582_(target);
    }

    private static boolean isUsableTarget(Mob target) {return target.m_6084_() && !target.m_213877_() && target.m_6087_();}

    private static boolean isFirstPersonView(Minecraft minecraft) {
        return ClientCameraController.isFirstPerson()
                && minecraft.f_91066_.m_92176_().m_90612_();
    }

    private static void trackTargetInFirstPerson(LocalPlayer player, Mob target) {
        Vec3 direction = getTargetPoint(target, 1.0F).m_82546_(player.m_146892_());
        double horizontalDistance = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // A zero-length direction returns before the mouse offsets decay, so they hold that tick.
        if (direction.m_82556_() < 1.0E-6D) return;

        // The offsets decay before the desired angles are built, which pulls the view back toward
        // the target once the mouse stops.
        cameraYawOffset = returnMouseOffset(cameraYawOffset);
        firstPersonPitchOffset = returnMouseOffset(firstPersonPitchOffset);
        float desiredYaw = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F
                + cameraYawOffset;
        float desiredPitch = (float) -(Mth.m_14136_(direction.f_82480_, horizontalDistance) * 57.2957763671875D)
                + firstPersonPitchOffset;
        desiredPitch = Mth.m_14036_(desiredPitch, -85.0F, 85.0F);

        // For example, a target 40 degrees away gives a step of 14.4. At 100 degrees the step
        // would be 36, so it is capped at 18.
        float yawStep = Mth.m_14036_(
                Mth.m_14177_(desiredYaw - player.m_146908_()) * FIRST_PERSON_YAW_RESPONSE,
                -FIRST_PERSON_MAX_YAW_STEP, FIRST_PERSON_MAX_YAW_STEP);
        float pitchStep = Mth.m_14036_(
                (desiredPitch - player.m_146909_()) * FIRST_PERSON_PITCH_RESPONSE,
                -FIRST_PERSON_MAX_PITCH_STEP, FIRST_PERSON_MAX_PITCH_STEP);
        float nextYaw = player.m_146908_() + yawStep;
        float nextPitch = Mth.m_14036_(player.m_146909_() + pitchStep, -85.0F, 85.0F);
        player.m_146922_(nextYaw);
        player.m_146926_(nextPitch);
        player.m_5616_(nextYaw);
        player.f_20883_ = nextYaw;
    }

    private static float returnMouseOffset(float offset) {
        float returned = offset * FIRST_PERSON_MOUSE_RETURN;
        return Math.abs(returned) < 0.01F ? 0.0F : returned;
    }

    private static void faceTargetHorizontally(LocalPlayer player, Mob target, boolean snap) {
        double deltaX = target.m_20185_() - player.m_20185_();
        double deltaZ = target.m_20189_() - player.m_20189_();
        if (deltaX * deltaX + deltaZ * deltaZ < 1.0E-6D) {
            return;
        }

        float desiredYaw = (float) (Mth.m_14136_(deltaZ, deltaX) * 57.2957763671875D) - 90.0F;
        float currentYaw = player.m_146908_();
        float yawDifference = Mth.m_14177_(desiredYaw - currentYaw);
        // A snap turns the full difference at once. Otherwise the turn is limited to 30 degrees
        // per tick, so a 90-degree gap takes three ticks.
        float lockedYaw = snap ? currentYaw + yawDifference : currentYaw + Mth.m_14036_(yawDifference, -MAX_BODY_TURN_PER_TICK, MAX_BODY_TURN_PER_TICK);
        player.m_146922_(lockedYaw);
        player.m_5616_(lockedYaw);
        player.f_20883_ = lockedYaw;
        // Only on a snap are the extra fields f_19859_, f_20886_ and f_20884_ also set to the new
        // yaw, so none of them keeps the old angle.
        if (snap) {
            player.f_19859_ = lockedYaw;
            player.f_20886_ = lockedYaw;
            player.f_20884_ = lockedYaw;
        }
    }
}
