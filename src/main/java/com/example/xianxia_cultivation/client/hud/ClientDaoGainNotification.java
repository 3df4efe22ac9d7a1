/*
 * Shows one temporary HUD line announcing a dao gain, held in static state. show stores the
 * amount, restarts a 60-tick countdown and builds the translated text once. tick counts down.
 * render draws the cached text and fades it over the last 20 ticks. A new show replaces any
 * notification still on screen.
 */
package com.example.xianxia_cultivation.client.hud;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ClientDaoGainNotification {
    private static final int LIFETIME_TICKS = 60;
    private static double amount;
    private static int ticksRemaining;
    private static Component notificationText = Component.m_237119_();

    private ClientDaoGainNotification() {
    }

    public static void show(double gainedAmount) {
        // Negative gains become 0, and render skips a zero amount, so they never show.
        amount = Math.max(0.0D, gainedAmount);
        ticksRemaining = LIFETIME_TICKS;
        notificationText = Component.m_237110_("cultivation.hud.dao_gain", format(amount));
    }

    public static void tick() {
        if (ticksRemaining > 0) {
            ticksRemaining--;
        }
    }

    public static void clear() {
        amount = 0.0D;
        ticksRemaining = 0;
        notificationText = Component.m_237119_();
    }

    public static void render(GuiGraphics graphics, Font font, int x, int y) {
        if (ticksRemaining <= 0 || amount <= 0.0D) {
            return;
        }

        // Full opacity until the last 20 ticks, then linear fade; 10 ticks left gives 255 * 10 /
        // 20 = 127.5, rounded to 128.
        int alpha = ticksRemaining <= 20
                ? Math.max(0, Math.min(255, Math.round(255.0F * ticksRemaining / 20.0F)))
                : 255;
        int color = CultivationUiTheme.withAlpha(0xFFD6B45D, alpha);
        graphics.m_280614_(font, notificationText, x, y, color, true);
    }

    private static String format(double value) {
        // Whole values print as integers (3.0 becomes "3"); others use two decimals with trailing
        // zeros and any bare dot trimmed, so 1.50 becomes "1.5".
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }

        return String.format(Locale.ROOT, "%.2f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }
}
