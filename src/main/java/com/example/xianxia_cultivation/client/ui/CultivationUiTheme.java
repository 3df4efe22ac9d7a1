/*
 * Supplies the shared ARGB colour palette and static drawing helpers for the cultivation screens:
 * sizing helpers that fit a panel inside the screen, and routines that build panels, cards,
 * progress bars, stat rows, badges and keycaps out of rectangles and one-pixel border lines. Most
 * of the shape helpers end in drawBorder and one of the three scaled-string methods. Those methods
 * shrink text to fit a maximum width inside a pushed and popped pose, so the scale never leaks
 * into later drawing. The colour helpers blend, withAlpha and qiColor work on packed 0xAARRGGBB
 * ints, and the widget classes use them for their hover fades.
 */
package com.example.xianxia_cultivation.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class CultivationUiTheme {
    /**
     * Colours are packed as 0xAARRGGBB, so the top byte is opacity; SCREEN_DIM's 0x8A alpha is
     * roughly 54% opaque, which leaves the world faintly visible behind a screen.
     */
    public static final int SCREEN_DIM = 0x8A02060B;
    public static final int SHADOW = 0xA6000000;
    public static final int PANEL = 0xF20A111A;
    public static final int PANEL_ALT = 0xE8111C27;
    public static final int SURFACE = 0xD9172530;
    public static final int SURFACE_HOVER = 0xEB1D303D;
    public static final int SURFACE_DISABLED = 0xA4131A20;
    public static final int BORDER = 0xFF536B7A;
    /**
     * BORDER_SOFT and BORDER_FAINT reuse BORDER's RGB at alpha 0x80 and 0x40, so the three differ
     * only in strength.
     */
    public static final int BORDER_SOFT = 0x80536B7A;
    public static final int BORDER_FAINT = 0x40536B7A;
    public static final int CYAN = 0xFF69AFC0;
    public static final int CYAN_BRIGHT = 0xFF89C8D5;
    public static final int GOLD = 0xFFD6B45D;
    public static final int GOLD_SOFT = 0xFFA98E4D;
    public static final int TEXT = 0xFFE7ECEF;
    public static final int TEXT_SECONDARY = 0xFFADB9C2;
    public static final int TEXT_DISABLED = 0xFF77828A;
    public static final int POSITIVE = 0xFF70AD84;
    public static final int NEGATIVE = 0xFFC96B70;
    public static final int HEALTH = 0xFFC8444B;
    public static final int HEALTH_HIGHLIGHT = 0xFFE06A6F;
    public static final int BAR_BACKGROUND = 0xE2070C11;
    public static final int TOOLTIP_BACKGROUND = 0xF5080D13;

    private CultivationUiTheme() {
    }

    public static void dimBackground(GuiGraphics graphics, int width, int height) {
        graphics.m_280509_(0, 0, width, height, SCREEN_DIM);
    }

    /**
     * Caps the preferred size at the screen size minus a margin on both sides, never below 1; for
     * example screen 300, preferred 320, margin 12 gives min(320, 276) = 276, and a screen
     * narrower than twice the margin still yields 1 rather than zero or a negative size.
     */
    public static int responsiveWidth(int screenWidth, int preferredWidth, int margin) {
        return Math.max(1, Math.min(preferredWidth, screenWidth - margin * 2));
    }

    public static int responsiveHeight(int screenHeight, int preferredHeight, int margin) {
        return Math.max(1, Math.min(preferredHeight, screenHeight - margin * 2));
    }

    /**
     * The shadow goes first, shifted 3 right and 4 down, so the panel body covers all of it except
     * a strip along the right and bottom edges; the shadow therefore reaches outside the given
     * rectangle. Border and gold corner marks are drawn last so they sit on top.
     */
    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x + 3, y + 4, x + width + 3, y + height + 4, SHADOW);
        graphics.m_280509_(x, y, x + width, y + height, PANEL);
        drawBorder(graphics, x, y, width, height, BORDER);
        drawCornerOrnaments(graphics, x, y, width, height, GOLD_SOFT);
    }

    public static void drawCard(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x, y, x + width, y + height, SURFACE);
        drawBorder(graphics, x, y, width, height, BORDER_SOFT);
    }

    public static void drawInset(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x, y, x + width, y + height, PANEL_ALT);
        drawBorder(graphics, x, y, width, height, BORDER_FAINT);
    }

    public static void drawSectionHeader(GuiGraphics graphics, Font font, Component title, int x, int y,
                                         int right, int color) {
        drawScaledString(graphics, font, title, x, y, Math.max(1, right - x), color, false);
        // The rule starts 8 px after the title, with the title width capped at the available
        // space; e.g. x 10, right 200, title width 60 gives first 78. A title wider than the space
        // makes first equal right, so no rule is drawn.
        int first = Math.min(right, x + Math.min(font.m_92852_(title), Math.max(0, right - x)) + 8);
        if (first < right) {
            // Half the font line height puts the one-pixel rule level with the middle of the title
            // text.
            int center = y + font.f_92710_ / 2;
            graphics.m_280509_(first, center, right, center + 1, withAlpha(BORDER, 0x70));
        }
    }

    public static void drawDivider(GuiGraphics graphics, int x, int y, int right) {
        graphics.m_280509_(x, y, right, y + 1, BORDER_FAINT);
        // The 18 px gold accent at the left end is only added when the divider is longer than
        // that, so it never overruns a short divider.
        if (right - x > 18) {
            graphics.m_280509_(x, y, x + 18, y + 1, GOLD_SOFT);
        }
    }

    public static void drawProgressBar(GuiGraphics graphics, Font font, int x, int y, int width, int height,
                                       double ratio, int color, Component label) {
        // Width and height are raised to at least 2 and 4 so the one-pixel border still leaves an
        // interior row.
        width = Math.max(2, width);
        height = Math.max(4, height);
        graphics.m_280509_(x, y, x + width, y + height, BAR_BACKGROUND);
        drawBorder(graphics, x, y, width, height, BORDER_SOFT);
        int inner = Math.max(0, width - 2);
        // The ratio is clamped to 0–1 and applied to the width inside the border; e.g. width 102
        // gives inner 100, and ratio 0.25 fills 25 px.
        int fill = Mth.m_14045_((int) Math.round(inner * Mth.m_14008_(ratio, 0.0D, 1.0D)), 0, inner);
        if (fill > 0) {
            graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + height - 1, color);
            // A lighter top row, 28% of the way to white, is added only when the bar is at least 6
            // px tall, so thinner bars keep a solid fill.
            if (height >= 6) {
                graphics.m_280509_(x + 1, y + 1, x + 1 + fill, y + 2, blend(color, 0xFFFFFFFF, 0.28F));
            }
        }
        // The label is drawn only when the bar is at least the font line height plus 2. It is
        // centred, shadowed and scaled to leave 3 px on each side.
        if (label != null && height >= font.f_92710_ + 2) {
            drawCenteredScaledString(graphics, font, label, x + width / 2, y + (height - font.f_92710_) / 2,
                    width - 6, TEXT, true);
        }
    }

    public static void drawStatRow(GuiGraphics graphics, Font font, ResourceLocation icon,
                                   Component label, Component value, int x, int y, int width, int iconSize, int valueColor) {
        if (icon != null) {
            graphics.m_280411_(icon, x, y, iconSize, iconSize, 0.0F, 0.0F, 16, 16, 16, 16);
        }
        // Layout runs left to right: optional icon plus a 4 px gap, label, faint leader line, then
        // the value right-aligned at its natural width. The icon is drawn from a 16×16 texture
        // region scaled to iconSize.
        int labelX = x + (icon == null ? 0 : iconSize + 4);
        int valueWidth = font.m_92852_(value);
        int valueX = x + width - valueWidth;
        // The label gets the space before the value minus an 8 px gap, but never less than 16 px,
        // so on a very narrow row it may run into the value.
        int labelMax = Math.max(16, valueX - labelX - 8);
        drawScaledString(graphics, font, label, labelX, y, labelMax, TEXT_SECONDARY, false);
        int labelWidth = Math.min(font.m_92852_(label), Math.max(0, valueX - labelX));
        // Example: x 0, width 200, no icon, value width 30 gives valueX 170; a 50 px label puts
        // the leader from 55 to 167. A label that reaches the value leaves no room and no leader
        // is drawn.
        int leaderStart = Math.min(valueX - 3, labelX + labelWidth + 5);
        if (leaderStart < valueX - 3) {
            int center = y + font.f_92710_ / 2 + 1;
            graphics.m_280509_(leaderStart, center, valueX - 3, center + 1, BORDER_FAINT);
        }
        drawScaledString(graphics, font, value, valueX, y, Math.max(1, x + width - valueX), valueColor, false);
    }

    public static void drawBadge(GuiGraphics graphics, Font font, Component text, int x, int y,
                                 int maximumWidth, int accent) {
        // The badge is always 14 px tall and as wide as the text plus 12, capped at maximumWidth.
        // The text starts 6 px in, past the 2 px accent stripe, and is scaled to width minus 10.
        int width = Math.min(maximumWidth, font.m_92852_(text) + 12);
        int height = 14;
        graphics.m_280509_(x, y, x + width, y + height, PANEL_ALT);
        graphics.m_280509_(x, y, x + 2, y + height, accent);
        drawBorder(graphics, x, y, width, height, BORDER_FAINT);
        drawScaledString(graphics, font, text, x + 6, y + 3, width - 10, TEXT, false);
    }

    public static void drawKeycap(GuiGraphics graphics, Font font, Component key, int x, int y,
                                  int width, int height, boolean active) {
        // Active keycaps swap to the hover surface and bright cyan border, and their one-pixel
        // highlight row 2 px below the top turns cyan at alpha 0x96 instead of faint white.
        int background = active ? SURFACE_HOVER : PANEL_ALT;
        int border = active ? CYAN_BRIGHT : BORDER;
        graphics.m_280509_(x, y, x + width, y + height, background);
        drawBorder(graphics, x, y, width, height, border);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + 3, active ? withAlpha(CYAN_BRIGHT, 0x96) : withAlpha(TEXT, 0x32));
        drawCenteredScaledString(graphics, font, key, x + width / 2, y + (height - font.f_92710_) / 2,
                width - 6, TEXT, false);
    }

    public static void drawScaledString(GuiGraphics graphics, Font font, Component text, int x, int y,
                                        int maximumWidth, int color, boolean shadow) {
        // Nothing is drawn for a non-positive width or null or empty text, which also keeps the
        // ratio below from dividing by a zero width.
        if (maximumWidth <= 0 || text == null || text.getString().isEmpty()) {
            return;
        }
        int rawWidth = font.m_92852_(text);
        // Text is only ever scaled down: a 120 px string in 90 px gets 0.75, while a string that
        // already fits keeps 1.0.
        float ratio = rawWidth > maximumWidth ? maximumWidth / (float) rawWidth : 1.0F;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Translating before scaling keeps (x, y) as the fixed anchor, so the shrunken text still
        // starts exactly there; the matching pop afterwards restores the pose for later drawing.
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(ratio, ratio, 1.0F);
        graphics.m_280614_(font, text, 0, 0, color, shadow);
        pose.m_85849_();
    }

    public static void drawCenteredScaledString(GuiGraphics graphics, Font font, Component text, int centerX,
                                                int y, int maximumWidth, int color, boolean shadow) {
        if (maximumWidth <= 0 || text == null || text.getString().isEmpty()) {
            return;
        }
        int rawWidth = font.m_92852_(text);
        float ratio = rawWidth > maximumWidth ? maximumWidth / (float) rawWidth : 1.0F;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(centerX, y, 0.0F);
        pose.m_85841_(ratio, ratio, 1.0F);
        // Drawing at minus half the raw width in the scaled space puts the text's midpoint on
        // centerX whatever the ratio.
        graphics.m_280614_(font, text, -rawWidth / 2, 0, color, shadow);
        pose.m_85849_();
    }

    public static void drawRightAlignedScaledString(GuiGraphics graphics, Font font, Component text, int right,
                                                   int y, int maximumWidth, int color, boolean shadow) {
        if (maximumWidth <= 0 || text == null || text.getString().isEmpty()) {
            return;
        }
        int rawWidth = font.m_92852_(text);
        float ratio = rawWidth > maximumWidth ? maximumWidth / (float) rawWidth : 1.0F;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(right, y, 0.0F);
        pose.m_85841_(ratio, ratio, 1.0F);
        // Drawing at minus the full raw width puts the scaled text's right edge on the given right
        // coordinate.
        graphics.m_280614_(font, text, -rawWidth, 0, color, shadow);
        pose.m_85849_();
    }

    public static int qiColor(int color) {
        // Any incoming alpha is replaced with full opacity before the brightness test.
        int opaque = 0xFF000000 | (color & 0x00FFFFFF);
        int red = (opaque >> 16) & 0xFF;
        int green = (opaque >> 8) & 0xFF;
        int blue = opaque & 0xFF;
        // The weights 54 + 183 + 19 add up to 256, so shifting right by 8 gives a weighted
        // brightness in 0–255; pure black scores 0 and is lifted 42% towards CYAN_BRIGHT, while
        // anything at 0x3E (62) or above is returned opaque but otherwise unchanged.
        int luminance = (red * 54 + green * 183 + blue * 19) >> 8;
        // Very dark colours are lifted towards cyan so they stay visible on the dark panels.
        return luminance < 0x3E ? blend(opaque, CYAN_BRIGHT, 0.42F) : opaque;
    }

    public static int blend(int first, int second, float ratio) {
        // The ratio is clamped to 0–1, where 0 gives first and 1 gives second. Each of the four
        // 8-bit channels, alpha included, is unpacked and combined separately, then packed back
        // into the same layout.
        float clamped = Mth.m_14036_(ratio, 0.0F, 1.0F);
        int alpha = Mth.m_269140_(clamped, first >>> 24 & 0xFF, second >>> 24 & 0xFF);
        int red = Mth.m_269140_(clamped, first >>> 16 & 0xFF, second >>> 16 & 0xFF);
        int green = Mth.m_269140_(clamped, first >>> 8 & 0xFF, second >>> 8 & 0xFF);
        int blue = Mth.m_269140_(clamped, first & 0xFF, second & 0xFF);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    public static int withAlpha(int rgb, int alpha) {
        // The alpha argument goes through m_14045_ with bounds 0 and 255 before it is shifted into
        // the top byte. The alpha already in rgb is masked off and discarded.
        return Mth.m_14045_(alpha, 0, 255) << 24 | (rgb & 0x00FFFFFF);
    }

    public static void drawBorder(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // The four strips lie inside the rectangle, so the border covers the outermost pixel ring
        // of the area rather than enlarging it; a non-positive size draws nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        graphics.m_280509_(x, y, x + width, y + 1, color);
        graphics.m_280509_(x, y + height - 1, x + width, y + height, color);
        graphics.m_280509_(x, y, x + 1, y + height, color);
        graphics.m_280509_(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawCornerOrnaments(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // Arm length is a fifth of the shorter side, kept between 5 and 14. A 200×120 panel gives
        // 24 and is capped to 14, while a 40×30 panel gives 6. Each corner then gets a horizontal
        // and a vertical arm, 3 px in from the edges.
        int length = Math.min(14, Math.max(5, Math.min(width, height) / 5));
        int inset = 3;
        graphics.m_280509_(x + inset, y + inset, x + inset + length, y + inset + 1, color);
        graphics.m_280509_(x + inset, y + inset, x + inset + 1, y + inset + length, color);
        graphics.m_280509_(x + width - inset - length, y + inset, x + width - inset, y + inset + 1, color);
        graphics.m_280509_(x + width - inset - 1, y + inset, x + width - inset, y + inset + length, color);
        graphics.m_280509_(x + inset, y + height - inset - 1, x + inset + length, y + height - inset, color);
        graphics.m_280509_(x + inset, y + height - inset - length, x + inset + 1, y + height - inset, color);
        graphics.m_280509_(x + width - inset - length, y + height - inset - 1, x + width - inset, y + height - inset,
                color);
        graphics.m_280509_(x + width - inset - 1, y + height - inset - length, x + width - inset, y + height - inset,
                color);
    }
}
