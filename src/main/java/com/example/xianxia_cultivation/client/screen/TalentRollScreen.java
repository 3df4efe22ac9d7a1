/*
 * Shows the awakening screen, where the player sees their rolled talent and trait on two cards,
 * spends rerolls on either one, and then confirms. Init builds the buttons at positions that
 * mirror the card geometry computed in renderDestinyPage, so the two layouts must change together.
 * Every value shown is read from ClientCultivationCache.local() at draw time. A reroll button only
 * sends a request, and the new roll appears once the cache changes. updateButtonState runs from
 * init and from the no-argument override, so the reroll buttons switch off once the cached reroll
 * count reaches zero.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TalentRollScreen extends Screen {
    /**
     * Preferred panel size. panelWidth and panelHeight pass these values, with SCREEN_MARGIN, to
     * CultivationUiTheme, which returns the size actually used for the current window.
     */
    private static final int PREFERRED_PANEL_WIDTH = 438;
    private static final int PREFERRED_PANEL_HEIGHT = 260;
    private static final int SCREEN_MARGIN = 10;

    private static final int BUTTON_WIDTH = 140;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * The reroll buttons are kept as fields so updateButtonState can toggle them. They stay null
     * until init has run.
     */
    private Button rerollTalentButton;
    private Button rerollTraitButton;
    private Button finishButton;

    public TalentRollScreen() {
        super(Component.m_237115_("cultivation.screen.awakening.title"));
    }

    @Override
    protected void m_7856_() {
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        // Reroll buttons centre on the quarter and three-quarter points of the panel. At the
        // preferred width of 438 these are panelX+109 and panelX+328.
        int leftCardCenter = panelX + panelWidth / 4;
        int rightCardCenter = panelX + panelWidth * 3 / 4;
        // cardY and cardHeight repeat the formulas in renderDestinyPage, and changing only one
        // copy moves the reroll buttons off their cards. At the preferred height of 260 a card is
        // 144 tall, so the reroll row sits at panelY+181 and the finish button at panelY+230.
        int cardY = panelY + 66;
        int cardHeight = panelHeight - 116;
        int rollButtonY = cardY + cardHeight - 29;
        int finishButtonY = panelY + panelHeight - 30;
        // Caps the width so both reroll buttons fit on a narrow panel. A width of 438 gives
        // min(140, 189) = 140, and a width of 300 gives min(140, 120) = 120.
        int rollButtonWidth = Math.min(BUTTON_WIDTH, panelWidth / 2 - 30);

        rerollTalentButton = XianxiaButton.builder(Component.m_237115_("cultivation.screen.awakening.reroll_talent"), button -> ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TALENT))
            .m_252987_(leftCardCenter - rollButtonWidth / 2, rollButtonY, rollButtonWidth, BUTTON_HEIGHT)
            .m_253136_();
        m_142416_(rerollTalentButton);

        rerollTraitButton = XianxiaButton.builder(Component.m_237115_("cultivation.screen.awakening.reroll_trait"), button -> ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TRAIT))
            .m_252987_(rightCardCenter - rollButtonWidth / 2, rollButtonY, rollButtonWidth, BUTTON_HEIGHT)
            .m_253136_();
        m_142416_(rerollTraitButton);

        // Sends the confirmation with the aura colour held in the cache, then closes the screen.
        // The button is centred on the screen's midline, which matches the panel's centre because
        // panelX centres the panel.
        finishButton = XianxiaButton.builder(Component.m_237115_("cultivation.screen.finish"), button -> {
            ModNetwork.sendConfirmAwakening(ClientCultivationCache.local().auraColorRgb());
            this.m_7379_();
        })
            .m_252987_(this.f_96543_ / 2 - BUTTON_WIDTH / 2, finishButtonY, BUTTON_WIDTH, BUTTON_HEIGHT)
            .m_253136_();
        m_142416_(finishButton);

        updateButtonState();
    }

    /**
     * Re-reads the reroll count on each call, so the reroll buttons follow the cache while the
     * screen stays open.
     */
    @Override
    public void m_86600_() {
        updateButtonState();
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters. The backdrop is dimmed first, then the panel, then the cards and
        // text. The superclass render comes last so what it paints sits on top.
        CultivationUiTheme.dimBackground(gg, f_96543_, f_96544_);
        int panelX = panelX();
        int panelY = panelY();
        renderPanel(gg, panelX, panelY);
        renderDestinyPage(gg, panelX, panelY);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return true;
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void renderPanel(GuiGraphics gg, int panelX, int panelY) {
        CultivationUiTheme.drawPanel(gg, panelX, panelY, panelWidth(), panelHeight());
        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_, this.f_96539_,
            this.f_96543_ / 2, panelY + 15, panelWidth() - 42, -2706339, false);
    }

    private void renderDestinyPage(GuiGraphics gg, int panelX, int panelY) {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int gap = 8;
        // The two cards share the panel width after an 18-pixel inset on each side and an 8-pixel
        // gap between them. At width 438 each card is (438-36-8)/2 = 197 wide, and the right card
        // starts at panelX+223.
        int cardWidth = (panelWidth - 36 - gap) / 2;
        int leftCardX = panelX + 18;
        int rightCardX = leftCardX + cardWidth + gap;
        int cardY = panelY + 66;
        int cardHeight = panelHeight - 116;

        CultivationUiTheme.drawCard(gg, leftCardX, cardY, cardWidth, cardHeight);
        CultivationUiTheme.drawCard(gg, rightCardX, cardY, cardWidth, cardHeight);

        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_,
            Component.m_237110_("cultivation.screen.awakening.rerolls_remaining", data.remainingRerolls()),
            this.f_96543_ / 2, panelY + 42, panelWidth - 40, -5391934, false);

        // The talent line nests one translated component inside another. The inner key receives
        // the tier number plus the translated name and quality keys as its arguments.
        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_,
            Component.m_237110_(
                "cultivation.screen.awakening.talent",
                Component.m_237110_(
                    "cultivation.screen.awakening.talent_value",
                    data.talent().getTier(),
                    Component.m_237115_(data.talent().getTranslationKey()),
                    Component.m_237115_(data.talent().getQualityTranslationKey())
                )
            ),
            leftCardX + cardWidth / 2, cardY + 20, cardWidth - 18, -2706339, false);
        // The main multiplier shows one decimal place and the future regen multiplier shows two.
        // So 1.25 reads as 1.3x on this line and 1.25x on the next.
        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_,
            Component.m_237110_("cultivation.screen.awakening.talent_main_future", formatMultiplier(data.talent().getMainMultiplier())),
            leftCardX + cardWidth / 2, cardY + 38, cardWidth - 18, -5391934, false);
        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_,
            Component.m_237110_("cultivation.screen.awakening.talent_regen_future", formatFutureMultiplier(data.talent().getFutureQiRegenMultiplier())),
            leftCardX + cardWidth / 2, cardY + 52, cardWidth - 18, -5391934, false);

        // The trait title is drawn in the trait's own colour. Its qi line uses the same colour as
        // the other detail lines.
        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_,
            Component.m_237110_("cultivation.screen.awakening.trait", Component.m_237115_(data.trait().getTranslationKey())),
            rightCardX + cardWidth / 2, cardY + 20, cardWidth - 18, data.trait().getColor(), false);
        CultivationUiTheme.drawCenteredScaledString(gg, this.f_96547_,
            Component.m_237110_("cultivation.screen.awakening.trait_qi", formatMultiplier(data.trait().getQiMultiplier())),
            rightCardX + cardWidth / 2, cardY + 38, cardWidth - 18, -5391934, false);
    }

    private void updateButtonState() {
        // One flag drives both reroll buttons, so any remaining reroll enables talent and trait
        // alike. The null checks cover a call that arrives before init has created the buttons.
        boolean enabled = ClientCultivationCache.local().remainingRerolls() > 0;
        if (rerollTalentButton != null) {
            rerollTalentButton.f_93623_ = enabled;
        }
        if (rerollTraitButton != null) {
            rerollTraitButton.f_93623_ = enabled;
        }
    }

    /**
     * String.format uses the default locale, so the decimal separator can come out as a comma.
     */
    private static String formatMultiplier(double value) {
        return String.format("%.1fx", value);
    }

    private static String formatFutureMultiplier(double value) {
        return String.format("%.2fx", value);
    }

    private int panelWidth() {
        return CultivationUiTheme.responsiveWidth(this.f_96543_, PREFERRED_PANEL_WIDTH, SCREEN_MARGIN);
    }

    private int panelHeight() {
        return CultivationUiTheme.responsiveHeight(this.f_96544_, PREFERRED_PANEL_HEIGHT, SCREEN_MARGIN);
    }

    /**
     * Centres the panel horizontally. A 480-wide window with a 438-wide panel gives (480-438)/2 =
     * 21, and integer division drops any odd pixel.
     */
    private int panelX() {
        return (this.f_96543_ - panelWidth()) / 2;
    }

    private int panelY() {
        return (this.f_96544_ - panelHeight()) / 2;
    }
}
