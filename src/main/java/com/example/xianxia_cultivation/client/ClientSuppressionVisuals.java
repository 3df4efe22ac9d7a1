/*
 * Drives a temporary overlay of falling, tinted streak textures on the client. start lengthens a
 * shared countdown and raises a shared intensity. tick lowers the countdown by one per call and
 * zeroes both values when it reaches zero or when the level or player is missing. render draws
 * twelve streaks only while the countdown is positive, the level and player exist, f_92062_ is
 * false and the camera is first person. The two static fields are the only state, so overlapping
 * start calls keep the larger value instead of adding.
 */
package com.example.xianxia_cultivation.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class ClientSuppressionVisuals {
    private static final ResourceLocation STREAK_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation",
            "textures/particle/qi_suppression_streak.png");
    /**
     * Floor for any requested duration, so start(20, m) still leaves at least 60 ticks on the
     * countdown.
     */
    private static final int MINIMUM_VISUAL_TICKS = 60;

    /**
     * Shared countdown in ticks; render draws nothing while it is zero or below.
     */
    private static int remainingTicks;
    /**
     * Only raised by start and only reset to zero by tick or clear, never lowered step by step.
     */
    private static float intensity;

    private ClientSuppressionVisuals() {
    }

    public static void start(int durationTicks, float magnitude) {
        // Takes the largest of the current countdown, the floor and the request, so a shorter
        // later call never cuts an effect short: with 100 ticks left, start(30, m) keeps 100 and
        // start(200, m) sets 200.
        remainingTicks = Math.max(remainingTicks, Math.max(MINIMUM_VISUAL_TICKS, durationTicks));
        // The same never-shrinking rule applies to intensity, after magnitude passes through
        // m_14036_ with the bounds 0.15 and 1.45.
        intensity = Math.max(intensity, Mth.m_14036_(magnitude, 0.15f, 1.45f));
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level or player the countdown is discarded rather than paused, so it cannot
        // resume once a level is loaded again.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            remainingTicks = 0;
            intensity = 0;
            return;
        }

        // Decrements only while positive, so the counter stops at zero instead of going negative,
        // and intensity is dropped on the tick the countdown reaches zero.
        if (remainingTicks > 0 && --remainingTicks == 0) {
            intensity = 0;
        }
    }

    public static void clear() {
        remainingTicks = 0;
        intensity = 0;
    }

    public static void render(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (remainingTicks <= 0
                || minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || minecraft.f_91066_.f_92062_
                || minecraft.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }

        // remainingTicks / 10 is 1 at ten ticks left, so only the last ten ticks fade the streaks:
        // 5 ticks left gives 0.5, with 0 and 1 passed to m_14036_ as bounds.
        float fade = Mth.m_14036_(remainingTicks / 10.0f, 0f, 1f);
        // Opacity grows with intensity and is scaled by fade: at intensity 1 and full fade it is
        // 0.20 + 0.11 = 0.31, and at the top intensity of 1.45 it is about 0.36, under the 0.42
        // bound.
        float alpha = Mth.m_14036_((0.20f + intensity * 0.11f) * fade, 0f, 0.42f);
        // The wrap height is 110 pixels taller than the screen, and fallingY subtracts 70, so y
        // runs from -70 to screenHeight + 39. A 54-pixel streak at the top of that range starts
        // fully above the screen.
        int height = screenHeight + 110;
        // Motion comes from m_46467_ of the level, with no partial tick added.
        long time = minecraft.f_91073_.m_46467_();
        // The three phase offsets sit a third of the wrap height apart. Each of the twelve streaks
        // reuses one phase plus a small fixed shift, so the streaks stay spread out vertically.
        int firstY = fallingY(time, height, 0);
        int secondY = fallingY(time, height, height / 3);
        int thirdY = fallingY(time, height, height * 2 / 3);

        // Blending must be on for the alpha in the shader colour to take effect on the streak
        // texture.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(0.82f, 0.70f, 1.0f, alpha);

        // Streaks sit at fixed fractions of the screen width, plus two just left and right of the
        // centre. Widths and heights are mirrored from the edges inward.
        drawStreak(graphics, 5, firstY, 13, 54);
        drawStreak(graphics, screenWidth / 10, secondY + 14, 9, 42);
        drawStreak(graphics, screenWidth / 5, thirdY - 8, 11, 48);
        drawStreak(graphics, screenWidth * 3 / 10, firstY + 28, 8, 38);
        drawStreak(graphics, screenWidth * 2 / 5, secondY - 16, 10, 46);
        drawStreak(graphics, screenWidth / 2 - 42, thirdY + 24, 8, 36);
        drawStreak(graphics, screenWidth / 2 + 34, firstY - 12, 8, 36);
        drawStreak(graphics, screenWidth * 3 / 5, secondY + 26, 10, 46);
        drawStreak(graphics, screenWidth * 7 / 10, thirdY - 14, 8, 38);
        drawStreak(graphics, screenWidth * 4 / 5, firstY + 18, 11, 48);
        drawStreak(graphics, screenWidth * 9 / 10, secondY - 6, 9, 42);
        drawStreak(graphics, screenWidth - 18, thirdY + 20, 13, 54);

        // Restores the shader colour and blend state; otherwise later GUI drawing would inherit
        // the tint and alpha.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    // Streaks fall 6 pixels per game tick and wrap around, starting 70 pixels above the screen.
    private static int fallingY(long gameTime, int height, int offset) {
        // Example: with a 480-pixel screen, height is 590, so gameTime 10 and offset 0 give (60 %
        // 590) - 70 = -10. The product is computed in long arithmetic before the modulo.
        return (int) ((gameTime * 6 + offset) % height) - 70;
    }

    private static void drawStreak(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280411_(STREAK_TEXTURE, x, y, width, height, 0f, 0f, 64, 64, 64, 64);
    }
}
