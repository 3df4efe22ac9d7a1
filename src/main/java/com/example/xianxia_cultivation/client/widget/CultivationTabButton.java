/*
 * Defines a tab button that shows either a centred text label or a centred icon, with the label
 * also used as its tooltip and narration. Selection is pushed in from outside through setSelected,
 * which also sets the inherited f_93623_ to the opposite value. Rendering reads the selection and
 * an eased hover amount each frame to pick colours, an underline and a small icon offset. Pressing
 * only runs the supplied callback.
 */
package com.example.xianxia_cultivation.client.widget;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class CultivationTabButton extends AbstractButton {
    private final Runnable onPress;
    private final ResourceLocation icon;
    private final int iconSize;
    private final int textureSize;

    private boolean selected;
    private float hoverAmount;

    public static CultivationTabButton text(int x, int y, int width, int height, Component label,
                                            Runnable onPress) {
        // A null icon makes the renderer take the text branch; the icon and texture sizes are then
        // unused.
        return new CultivationTabButton(x, y, width, height, label, null, 0, 0, onPress);
    }

    public static CultivationTabButton icon(int x, int y, int width, int height, Component label,
                                            ResourceLocation icon, int iconSize, int textureSize,
                                            Runnable onPress) {
        return new CultivationTabButton(x, y, width, height, label, icon, iconSize, textureSize, onPress);
    }

    private CultivationTabButton(int x, int y, int width, int height, Component label,
                                 ResourceLocation icon, int iconSize, int textureSize,
                                 Runnable onPress) {
        super(x, y, width, height, label);
        this.icon = icon;
        this.iconSize = iconSize;
        this.textureSize = textureSize;
        this.onPress = onPress;
        // The label becomes the tooltip, so icon-only tabs still expose their name on hover.
        m_257544_(Tooltip.m_257550_(label));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // Only this button's flags change here; deselecting sibling tabs is left to whoever calls
        // it.
        this.f_93623_ = !selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void m_5691_() {
        this.onPress.run();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A selected tab counts as not hovered, so its hover glow fades out while it stays
        // selected.
        boolean hovered = !this.selected && this.m_198029_();
        // The hover amount moves 28% of the remaining distance towards 1 or 0 each frame, e.g. 0,
        // 0.28, 0.48, 0.63 while hovered, so the fade speed depends on the frame rate.
        this.hoverAmount += ((hovered ? 1.0F : 0.0F) - this.hoverAmount) * 0.28F;

        int x = m_252754_();
        int y = m_252907_();
        int right = x + m_5711_();
        int bottom = y + m_93694_();
        int background = this.selected
                ? CultivationUiTheme.PANEL_ALT
                : CultivationUiTheme.blend(CultivationUiTheme.PANEL, CultivationUiTheme.SURFACE_HOVER,
                this.hoverAmount);
        int border = this.selected
                ? CultivationUiTheme.BORDER
                : CultivationUiTheme.blend(CultivationUiTheme.BORDER_SOFT, CultivationUiTheme.CYAN_BRIGHT,
                this.hoverAmount);
        graphics.m_280509_(x, y, right, bottom, background);
        CultivationUiTheme.drawBorder(graphics, x, y, m_5711_(), m_93694_(), border);

        // A selected tab gets a 2 px gold underline along the bottom. Otherwise a one-pixel cyan
        // line fades in with alpha 180 times the hover amount, but only once that amount passes
        // 0.05.
        if (this.selected) {
            graphics.m_280509_(x + 3, bottom - 2, right - 3, bottom, CultivationUiTheme.GOLD);
        } else if (this.hoverAmount > 0.05F) {
            graphics.m_280509_(x + 4, bottom - 2, right - 4, bottom - 1,
                    CultivationUiTheme.withAlpha(CultivationUiTheme.CYAN_BRIGHT,
                            Math.round(180.0F * this.hoverAmount)));
        }

        if (this.icon != null) {
            // The icon is capped to leave at least 3 px on each side and about 2 px above and
            // below. A selected icon is raised 1 px to clear the gold underline.
            int size = Math.min(this.iconSize, Math.min(m_5711_() - 6, m_93694_() - 5));
            int iconX = x + (m_5711_() - size) / 2;
            int iconY = y + (m_93694_() - size) / 2 - (this.selected ? 1 : 0);
            graphics.m_280411_(this.icon, iconX, iconY, size, size, 0.0F, 0.0F, this.textureSize, this.textureSize,
                    this.textureSize, this.textureSize);
        } else {
            // The text is scaled to the width minus 8 and drawn brighter when selected.
            Font font = Minecraft.m_91087_().f_91062_;
            CultivationUiTheme.drawCenteredScaledString(graphics, font, m_6035_(), x + m_5711_() / 2,
                    y + (m_93694_() - font.f_92710_) / 2, m_5711_() - 8,
                    this.selected ? CultivationUiTheme.TEXT : CultivationUiTheme.TEXT_SECONDARY, true);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
