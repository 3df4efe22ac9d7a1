/*
 * Draws a custom-styled button whose look fades with the pointer. On each render call it eases
 * hoverAmount toward 1 while hovered and toward 0 otherwise. That value blends the fill and border
 * colours through CultivationUiTheme and fades in an underline. When f_93623_ is false, fixed dim
 * colours and grey text are used instead. The label is centred and shrunk uniformly if it is wider
 * than the button, and the nested Builder makes the inherited builder chain produce XianxiaButton
 * instances.
 */
package com.example.xianxia_cultivation.client.widget;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class XianxiaButton extends Button {
    /**
     * Eased hover progress from 0 to 1, advanced once per render call rather than per tick, and
     * kept between calls.
     */
    private float hoverAmount;

    protected XianxiaButton(Button.Builder builder) {
        super(builder);
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int width = m_5711_();
        int height = m_93694_();

        boolean hovered = f_93623_ && m_198029_();
        // Moves 28% of the remaining distance each call: starting from 0 while hovered it goes
        // 0.28, then 0.4816, then about 0.63, approaching 1.
        hoverAmount += ((hovered ? 1.0F : 0.0F) - hoverAmount) * 0.28F;

        int fill = !f_93623_
                ? 0xA4131A20
                : CultivationUiTheme.blend(0xD9172530, 0xEB1D303D, hoverAmount);
        int border = !f_93623_
                ? 0x40536B7A
                : CultivationUiTheme.blend(0xFF536B7A, 0xFF89C8D5, hoverAmount);

        graphics.m_280509_(x, y, x + width, y + height, fill);
        CultivationUiTheme.drawBorder(graphics, x, y, width, height, border);

        // The underline appears only once the fade passes 0.05 and the button is big enough for
        // the 3-pixel side insets and a one-pixel row just above the bottom edge. Its alpha is 190
        // scaled by hoverAmount, so at 0.5 it is 95.
        if (hoverAmount > 0.05F && width > 7 && height > 4) {
            graphics.m_280509_(x + 3, y + height - 2, x + width - 3, y + height - 1,
                    CultivationUiTheme.withAlpha(0xFF89C8D5,
                            Math.round(190.0F * hoverAmount)));
        }

        drawCenteredMessage(graphics, f_93623_ ? 0xFFE7ECEF : 0xFF77828A);
    }

    private void drawCenteredMessage(GuiGraphics graphics, int color) {
        Font font = Minecraft.m_91087_().f_91062_;
        // Keeps 4 pixels of padding on each side, and Math.max keeps the available width, and so
        // the scale, positive for buttons 8 pixels wide or less.
        int available = Math.max(1, m_5711_() - 8);
        int textWidth = font.m_92852_(m_6035_());
        // The scale only shrinks, never enlarges: a 100-pixel label in a 60-pixel button (52
        // available) gets scale 0.52, while a label that fits keeps 1.
        float scale = textWidth > available ? (float) available / (float) textWidth : 1.0F;
        float scaledWidth = textWidth * scale;
        float x = m_252754_() + (m_5711_() - scaledWidth) / 2.0F;
        float y = m_252907_() + (m_93694_() - font.f_92719_ * scale) / 2.0F;

        PoseStack pose = graphics.m_280168_();
        // The translate and scale are pushed so the text can be drawn at the origin in scaled
        // space. They are popped afterwards so later drawing is not shifted or scaled.
        pose.m_85836_();
        pose.m_252880_(x, y, 1.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(font, m_6035_(), 0, 0, color, true);
        pose.m_85849_();
    }

    public static class Builder extends Button.Builder {
        public Builder(Component message, OnPress onPress) {
            super(message, onPress);
        }

        public XianxiaButton build() {
            // Passes the protected constructor to the parent's build so the object created is an
            // XianxiaButton, which is what makes the cast hold.
            return (XianxiaButton) super.build(XianxiaButton::new);
        }

        @Override
        public Button m_253136_() {
            return build();
        }
    }
}
