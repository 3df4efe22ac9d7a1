/*
 * Asks the player whether to swap their current trait for one offered as a mission reward, then
 * returns to the screen that opened the dialog. Accept and decline each send
 * resolveMissionTraitReward with the mission id and the choice, then switch back to parent.
 * Closing the dialog any other way also switches back to parent but sends nothing. The question
 * names the offered trait from TraitRewardRegistry and the current trait from
 * ClientCultivationCache, and both are read fresh on every render.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.mission.TraitRewardRegistry;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TraitRewardDecisionScreen extends Screen {
    private static final int PREFERRED_WIDTH = 322;
    private static final int PREFERRED_HEIGHT = 126;

    /**
     * Screen restored after either answer and on close.
     */
    private final Screen parent;
    private final String traitId;
    private final int missionId;

    public TraitRewardDecisionScreen(Screen parent, int missionId, String traitId) {
        super(Component.m_237115_("cultivation.menu.missions.trait_dialog.title"));
        this.parent = parent;
        this.missionId = missionId;
        this.traitId = traitId;
    }

    @Override
    protected void m_7856_() {
        int left = panelX();
        int top = panelY();
        int panelWidth = panelWidth();
        // Places the two buttons 24 pixels in from each side of the panel. At the preferred width
        // of 322 the width is min(104, 132) = 104, which leaves a 66-pixel gap between the
        // buttons.
        int buttonWidth = Math.min(104, (panelWidth - 58) / 2);
        // Each button sends its choice first and only then hands the display back to parent.
        m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.menu.missions.accept"), button -> {
            ModNetwork.resolveMissionTraitReward(missionId, true);
            f_96541_.m_91152_(parent);
        }).m_252987_(left + 24, top + panelHeight() - 31, buttonWidth, 20).m_253136_());
        m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.menu.missions.decline"), button -> {
            ModNetwork.resolveMissionTraitReward(missionId, false);
            f_96541_.m_91152_(parent);
        }).m_252987_(left + panelWidth - 24 - buttonWidth, top + panelHeight() - 31, buttonWidth, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
        int left = panelX();
        int top = panelY();
        int panelWidth = panelWidth();
        CultivationUiTheme.drawPanel(graphics, left, top, panelWidth, panelHeight());
        // Unknown trait ids fall back to showing the raw id
        Component offeredTrait = TraitRewardRegistry.resolve(traitId)
            .map(definition -> Component.m_237115_(definition.getTranslationKey()))
            .orElseGet(() -> Component.m_237113_(traitId));
        // The current trait is read from the cache on every frame, so a change that arrives while
        // the dialog is open shows at once.
        Component currentTrait = Component.m_237115_(ClientCultivationCache.local().trait().getTranslationKey());
        Component body = Component.m_237110_("cultivation.menu.missions.trait_dialog.question", offeredTrait, currentTrait);
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, f_96539_, f_96543_ / 2, top + 14, panelWidth - 36, -2706339, false);
        int y = top + 38;
        // Wraps the body to the panel width minus 40 and centres each wrapped line on the screen's
        // midline. The first line is at top+38, and each later line moves down by the font's line
        // height plus 2 pixels.
        for (var line : f_96547_.m_92923_(body, panelWidth - 40)) {
            graphics.m_280649_(
                f_96547_,
                line,
                f_96543_ / 2 - f_96547_.m_92724_(line) / 2,
                y,
                -1577745,
                false
            );
            y += f_96547_.f_92710_ + 2;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Closing without using a button returns to parent without sending any resolve request for the
     * mission.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private int panelWidth() {
        return CultivationUiTheme.responsiveWidth(f_96543_, PREFERRED_WIDTH, 10);
    }

    private int panelHeight() {
        return CultivationUiTheme.responsiveHeight(f_96544_, PREFERRED_HEIGHT, 10);
    }

    private int panelX() {
        // Centres the panel horizontally. Integer division drops an odd leftover pixel.
        return (f_96543_ - panelWidth()) / 2;
    }

    private int panelY() {
        return (f_96544_ - panelHeight()) / 2;
    }
}
