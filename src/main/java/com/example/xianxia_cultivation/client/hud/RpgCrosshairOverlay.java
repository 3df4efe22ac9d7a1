/*
 * Draws a centered crosshair while the RPG shoulder camera is active, and swaps in a larger
 * target-lock reticle whenever a target is locked. A locked target in first person also gets the
 * reticle, but only when the game's own camera type is first person too. Nothing is drawn without
 * a player, while the GUI is hidden, or while any screen is open.
 */
package com.example.xianxia_cultivation.client.hud;

import com.example.xianxia_cultivation.client.camera.ClientCameraController;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class RpgCrosshairOverlay {
    private static final ResourceLocation CROSSHAIR_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation", "textures/gui/rpg_crosshair.png");
    private static final ResourceLocation TARGET_LOCK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation", "textures/gui/target_lock.png");

    private static final int TEXTURE_SIZE = 64;
    private static final int RENDER_SIZE = 24;
    private static final int TARGET_LOCK_TEXTURE_SIZE = 128;
    private static final int TARGET_LOCK_RENDER_SIZE = 52;

    private RpgCrosshairOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        var minecraft = Minecraft.m_91087_();
        boolean locked = ClientTargetLockController.isLocked();
        // First-person lock needs both the camera controller and the game's camera type to report
        // first person.
        boolean firstPersonLock = locked
                && ClientCameraController.isFirstPerson()
                && minecraft.f_91066_.m_92176_().m_90612_();
        if ((!ClientCameraController.isRpgShoulder() && !firstPersonLock) || minecraft.f_91074_ == null
                || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
            return;
        }
        if (locked) {
            // The whole 128 px texture is shrunk to 52 px and centered; e.g. on a 480x270 GUI it
            // lands at (214, 109).
            int x = (screenWidth - TARGET_LOCK_RENDER_SIZE) / 2;
            int y = (screenHeight - TARGET_LOCK_RENDER_SIZE) / 2;
            graphics.m_280411_(TARGET_LOCK_TEXTURE, x, y, TARGET_LOCK_RENDER_SIZE,
                    TARGET_LOCK_RENDER_SIZE, 0.0F, 0.0F, TARGET_LOCK_TEXTURE_SIZE,
                    TARGET_LOCK_TEXTURE_SIZE, TARGET_LOCK_TEXTURE_SIZE,
                    TARGET_LOCK_TEXTURE_SIZE);
            return;
        }

        // Only the shoulder camera reaches this point unlocked; the 64 px crosshair is drawn at 24
        // px, centered.
        int x = (screenWidth - RENDER_SIZE) / 2;
        int y = (screenHeight - RENDER_SIZE) / 2;
        graphics.m_280411_(CROSSHAIR_TEXTURE, x, y, RENDER_SIZE, RENDER_SIZE, 0.0F, 0.0F,
                TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
    }
}
