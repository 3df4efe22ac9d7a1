/*
 * Defines a wide guide-category button: a hover-tinted card with an icon on the left, a title and,
 * on tall enough buttons, a description line, plus a ">" marker on the right. Hover is eased per
 * frame, and that one value drives the fill, border, gold left stripe and marker colour together.
 * Pressing runs the supplied callback.
 */
package com.example.xianxia_cultivation.client.widget;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class GuideCategoryButton extends AbstractButton {
    private final Component description;
    private final ResourceLocation icon;
    private final int textureSize;
    private final Runnable onPress;
    private float hoverAmount;

    public GuideCategoryButton(int x, int y, int width, int height, Component title,
                               Component description, ResourceLocation icon, int textureSize, Runnable onPress) {
        super(x, y, width, height, title);
        this.description = description;
        this.icon = icon;
        this.textureSize = textureSize;
        this.onPress = onPress;
    }

    @Override
    public void m_5691_() {
        this.onPress.run();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Same easing as the tab button: the hover amount closes 28% of the gap to 1 or 0 per
        // frame.
        this.hoverAmount += ((this.m_198029_() ? 1.0F : 0.0F) - this.hoverAmount) * 0.28F;
        int x = m_252754_();
        int y = m_252907_();
        int right = x + m_5711_();
        int bottom = y + m_93694_();

        int fill = CultivationUiTheme.blend(CultivationUiTheme.SURFACE, CultivationUiTheme.SURFACE_HOVER,
                this.hoverAmount);
        int border = CultivationUiTheme.blend(CultivationUiTheme.BORDER_SOFT, CultivationUiTheme.CYAN,
                this.hoverAmount);
        graphics.m_280509_(x, y, right, bottom, fill);
        CultivationUiTheme.drawBorder(graphics, x, y, m_5711_(), m_93694_(), border);
        // The gold left stripe appears once the hover amount passes 0.05, with alpha rising from
        // about 125 towards 220 as the hover settles.
        if (this.hoverAmount > 0.05F) {
            graphics.m_280509_(x, y + 3, x + 2, bottom - 3, CultivationUiTheme.withAlpha(CultivationUiTheme.GOLD,
                    Math.round(120.0F + 100.0F * this.hoverAmount)));
        }

        // The icon is the button height minus 10, kept between 16 and 24; a 40 px button gives 30,
        // capped to 24, and a 30 px button gives 20.
        int icon = Math.min(24, Math.max(16, m_93694_() - 10));
        int iconX = x + 9;
        int iconY = y + (m_93694_() - icon) / 2;
        graphics.m_280411_(this.icon, iconX, iconY, icon, icon, 0.0F, 0.0F, this.textureSize, this.textureSize,
                this.textureSize, this.textureSize);

        Font font = Minecraft.m_91087_().f_91062_;
        int labelX = iconX + icon + 9;
        // The text column stops 24 px short of the right edge so it stays clear of the ">" marker
        // drawn 15 px in; it is never narrower than 20 px.
        int labelWidth = Math.max(20, m_5711_() - (labelX - x) - 24);
        // Buttons at least 34 px tall use two lines, with the title 6 px from the top and the
        // description 13 px below it; shorter buttons centre the title vertically and omit the
        // description.
        int titleY = m_93694_() >= 34 ? y + 6 : y + (m_93694_() - font.f_92710_) / 2;
        CultivationUiTheme.drawScaledString(graphics, font, m_6035_(), labelX, titleY, labelWidth,
                CultivationUiTheme.TEXT, false);
        if (m_93694_() >= 34) {
            CultivationUiTheme.drawScaledString(graphics, font, this.description, labelX, titleY + 13,
                    labelWidth, CultivationUiTheme.TEXT_SECONDARY, false);
        }

        Component marker = Component.m_237113_(">");
        // The marker's colour moves from secondary text towards gold with the same hover amount as
        // the fill.
        graphics.m_280614_(font, marker, x + m_5711_() - 15, y + (m_93694_() - font.f_92710_) / 2,
                CultivationUiTheme.blend(CultivationUiTheme.TEXT_SECONDARY, CultivationUiTheme.GOLD,
                        this.hoverAmount), false);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
