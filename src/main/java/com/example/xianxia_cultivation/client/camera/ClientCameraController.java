/*
 * Keeps the client's custom camera mode as a static three-state cycle of first person, free look
 * and RPG shoulder. Free look has its own yaw and pitch, so mouse input turns only the camera
 * while the player keeps its rotation. When the cycle moves into free look it copies the player's
 * angles into that state. When it moves from free look to shoulder it writes them back onto the
 * player. Target lock is cleared on every change into a non-shoulder mode. Each mode change is
 * applied to the game's camera option through applyCameraType.
 */
package com.example.xianxia_cultivation.client.camera;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

public final class ClientCameraController {
    public static final int FIRST_PERSON = 0;
    public static final int FREE_LOOK = 1;
    public static final int RPG_SHOULDER = 2;

    private static final float MOUSE_ROTATION_SCALE = 0.15F;

    private static int customCameraState = FIRST_PERSON;
    private static float cameraYaw;
    private static float cameraPitch;

    private ClientCameraController() {}

    public static void cycle(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;

        // The order is 0 to 1 to 2 and back to 0. Because free look is always followed by
        // shoulder, the branch below runs whenever the cycle leaves free look.
        int nextState = (customCameraState + 1) % 3;
        if (nextState == FREE_LOOK) {
            cameraYaw = player.m_146908_();
            cameraPitch = player.m_146909_();
        } else if (customCameraState == FREE_LOOK && nextState == RPG_SHOULDER) {
            alignPlayerWithFreeLook(player);
        }

        customCameraState = nextState;
        // Only the shoulder mode keeps an active target lock, so switching to any other mode drops
        // it.
        if (nextState != RPG_SHOULDER) {
            ClientTargetLockController.clear();
        }

        CameraType targetType = nextState == FIRST_PERSON
                ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK;
        applyCameraType(minecraft, targetType);
    }

    /**
     * A true result tells the caller the mouse delta was consumed here. Pitch is clamped to ±90
     * and yaw passes through Mth.m_14177_.
     */
    public static boolean captureFreeLookTurn(LocalPlayer player, double horizontalDelta, double verticalDelta) {
        if (!isFreeLook() || player != Minecraft.m_91087_().f_91074_) return false;
        cameraYaw = Mth.m_14177_(cameraYaw + (float) horizontalDelta * MOUSE_ROTATION_SCALE);
        cameraPitch = Mth.m_14036_(
                cameraPitch + (float) verticalDelta * MOUSE_ROTATION_SCALE, -90.0F, 90.0F);
        return true;
    }

    public static int getState() { return customCameraState; }
    public static boolean isFreeLook() { return customCameraState == FREE_LOOK; }
    public static boolean isFirstPerson() { return customCameraState == FIRST_PERSON; }
    public static boolean isRpgShoulder() { return customCameraState == RPG_SHOULDER; }

    /**
     * This lets ClientTargetLockController force the shoulder mode when it locks on outside first
     * person, keeping the free-look angle if it leaves free look.
     */
    public static void activateRpgShoulder(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return;
        if (customCameraState == FREE_LOOK) {
            alignPlayerWithFreeLook(player);
        }
        customCameraState = RPG_SHOULDER;
        applyCameraType(minecraft, CameraType.THIRD_PERSON_BACK);
    }

    public static float getCameraYaw() { return cameraYaw; }
    public static float getCameraPitch() { return cameraPitch; }

    /**
     * The null check on f_91066_ lets reset run before the options object exists. The stored state
     * is cleared either way.
     */
    public static void reset() {
        ClientTargetLockController.clear();
        customCameraState = FIRST_PERSON;
        cameraYaw = 0;
        cameraPitch = 0;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91066_ != null) applyCameraType(minecraft, CameraType.FIRST_PERSON);
    }

    /**
     * The free-look angles are written into every rotation field set here, including f_19859_,
     * f_19860_ and f_20886_, so none keeps the older angle.
     */
    private static void alignPlayerWithFreeLook(LocalPlayer player) {
        player.m_146922_(cameraYaw);
        player.m_146926_(cameraPitch);
        player.f_19859_ = cameraYaw;
        player.f_19860_ = cameraPitch;
        player.m_5616_(cameraYaw);
        player.f_20886_ = cameraYaw;
    }

    private static void applyCameraType(Minecraft minecraft, CameraType targetType) {
        CameraType previousType = minecraft.f_91066_.m_92176_();
        minecraft.f_91066_.m_92157_(targetType);
        // m_109106_ is called only when m_90612_ differs between the old and new camera type,
        // receiving m_91288_ in one case and null in the other.
        if (previousType.m_90612_() != targetType.m_90612_()) {
            minecraft.f_91063_.m_109106_(targetType.m_90612_() ? minecraft.m_91288_() : null);
        }
        if (minecraft.f_91060_ != null) minecraft.f_91060_.m_109826_();
    }
}
