/*
 * Defines a card button for one SkillDefinition. Every frame it resolves the skill's state from
 * ClientCultivationCache.local(), so the status line, colour and mastery bar follow the latest
 * cached data without rebuilding the button. Selection is set from outside and only changes
 * colours; unlike the tab button, it does not disable the card. Pressing hands this card's skill
 * to the supplied consumer.
 */
package com.example.xianxia_cultivation.client.widget;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.skills.SkillDefinition;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;

public final class SkillCardButton extends AbstractButton {
    private final SkillDefinition skill;
    private final Consumer<SkillDefinition> onSelected;
    private boolean selected;
    private float hoverAmount;

    public SkillCardButton(int x, int y, int width, int height, SkillDefinition skill,
                           Consumer<SkillDefinition> onSelected) {
        super(x, y, width, height, skill.title());
        this.skill = skill;
        this.onSelected = onSelected;
        // The tooltip is the skill's description, while the button message is its title.
        m_257544_(Tooltip.m_257550_(skill.description()));
    }

    public SkillDefinition skill() {
        return this.skill;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void m_5691_() {
        this.onSelected.accept(this.skill);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // State is resolved on each render rather than stored, so a change in the cached
        // cultivation data shows up on the next frame.
        SkillDefinition.SkillState state = this.skill.resolve(ClientCultivationCache.local());
        boolean hovered = m_198029_();
        // Hover eases by 28% of the remaining gap per frame; a selected card ignores the hover
        // amount and uses the fixed alt panel fill and bright cyan border.
        this.hoverAmount += ((hovered ? 1.0F : 0.0F) - this.hoverAmount) * 0.28F;
        int fill = this.selected
                ? CultivationUiTheme.PANEL_ALT
                : CultivationUiTheme.blend(CultivationUiTheme.SURFACE, CultivationUiTheme.SURFACE_HOVER,
                this.hoverAmount);
        int border = this.selected
                ? CultivationUiTheme.CYAN_BRIGHT
                : CultivationUiTheme.blend(CultivationUiTheme.BORDER_SOFT, CultivationUiTheme.BORDER,
                this.hoverAmount);
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), fill);
        CultivationUiTheme.drawBorder(graphics, m_252754_(), m_252907_(), m_5711_(), m_93694_(), border);

        // The icon is the card height minus 18, kept between 24 and 42, and is drawn from a full
        // 64×64 texture scaled to that size.
        int icon = Math.min(42, Math.max(24, m_93694_() - 18));
        int iconX = m_252754_() + 8;
        int iconY = m_252907_() + (m_93694_() - icon) / 2;
        graphics.m_280411_(this.skill.icon(), iconX, iconY, icon, icon, 0.0F, 0.0F, 64, 64, 64, 64);

        int textX = iconX + icon + 8;
        // The text column starts 8 px right of the icon and ends 8 px before the card edge, never
        // narrower than 1 px.
        int textWidth = Math.max(1, m_252754_() + m_5711_() - textX - 8);
        CultivationUiTheme.drawScaledString(graphics, Minecraft.m_91087_().f_91062_, this.skill.title(),
                textX, m_252907_() + 9, textWidth, CultivationUiTheme.TEXT, false);
        // The status line sits 16 px below the title and uses the colour supplied by the resolved
        // state.
        CultivationUiTheme.drawScaledString(graphics, Minecraft.m_91087_().f_91062_, state.statusKey(),
                textX, m_252907_() + 25, textWidth, state.statusColor(), false);
        // Skills with a positive mastery maximum show a 7 px bar 16 px above the bottom, tall
        // enough for the highlight row but with no label. Skills without one show the skill type's
        // title in the same place.
        if (state.masteryMax() > 0) {
            CultivationUiTheme.drawProgressBar(graphics, Minecraft.m_91087_().f_91062_, textX, m_252907_() + m_93694_() - 16,
                    Math.max(20, textWidth), 7, state.masteryProgress(), state.statusColor(), null);
        } else {
            CultivationUiTheme.drawScaledString(graphics, Minecraft.m_91087_().f_91062_, this.skill.type().title(),
                    textX, m_252907_() + m_93694_() - 16, textWidth, CultivationUiTheme.TEXT_SECONDARY, false);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        m_168802_(output);
    }
}
