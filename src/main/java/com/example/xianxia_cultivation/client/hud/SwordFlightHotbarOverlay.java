/*
 * Marks the hotbar slot that holds the flight sword with an X, drawn only while sword flight is
 * active and the GUI is visible. The slot index from the cached snapshot must be 0-8; anything
 * else draws nothing.
 */
package com.example.xianxia_cultivation.client.hud;

import com.example.xianxia_cultivation.client.ClientCultivationCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class SwordFlightHotbarOverlay {
    private static final int SLOT_SIZE = 20;
    private static final int HOTBAR_LEFT_OFFSET = 91;
    private static final int HOTBAR_BOTTOM_OFFSET = 22;
    private static final int X_SIZE = 16;
    private static final int SHADOW_COLOR = -804257792;
    private static final int LOCK_COLOR = -251715552;

    private SwordFlightHotbarOverlay() {
    }

    public static void render(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        int slot = data.swordFlightSwordSlot();
        if (!data.swordFlightActive() || slot < 0 || slot > 8) {
            return;
        }

        // The 182 px hotbar is centered, so slot 0 starts 91 px left of center; slots are 20 px
        // apart and +3 insets the X. E.g. slot 2 on a 480 px screen gives 240 - 91 + 3 + 40 = 192.
        int left = screenWidth / 2 - HOTBAR_LEFT_OFFSET + 3 + slot * SLOT_SIZE;
        int top = screenHeight - HOTBAR_BOTTOM_OFFSET + 3;
        // The shadow copy goes first, shifted 1 px, so the colored X drawn on top keeps a dark
        // edge.
        drawCross(graphics, left + 1, top + 1, SHADOW_COLOR);
        drawCross(graphics, left, top, LOCK_COLOR);
    }

    // Draws both diagonals of an X as a run of 2x2 squares
    private static void drawCross(GuiGraphics graphics, int x, int y, int color) {
        // Each step places one 2x2 square on each diagonal, so offsets 0-15 cover a 17x17 px area.
        for (int offset = 0; offset < X_SIZE; offset++) {
            graphics.m_280509_(x + offset, y + offset, x + offset + 2, y + offset + 2, color);
            graphics.m_280509_(x + X_SIZE - 1 - offset, y + offset, x + X_SIZE + 1 - offset, y + offset + 2, color);
        }
    }
}
