/*
 * Shows a centered, tabbed sect panel with overview, members, perks and pavilion pages, and turns
 * most button clicks into requests sent through ModNetwork. All displayed data is read fresh from
 * ClientSectCache and ClientCultivationCache; the screen itself keeps only the selected tab, the
 * alignment chosen for a new sect, and its widgets. Every widget is created once in m_7856_, and
 * updateWidgets then sets f_93624_, f_93623_ and labels on each one from the caches and activeTab.
 * updateWidgets runs after setup, on every m_86600_ call, every draw and every tab or alignment
 * change, so widget state follows cache updates without extra wiring. Without a sect, the creation
 * form replaces whichever tab is selected.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.CultivationTabButton;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundSectManagementPacket;
import com.example.xianxia_cultivation.network.ServerboundUnlockSectPerkPacket;
import com.example.xianxia_cultivation.sect.SectAlignment;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectPavilion;
import com.example.xianxia_cultivation.sect.SectRank;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class SectScreen extends Screen {

    /**
     * Tab ids compared against activeTab; the four tab buttons are laid out left to right in this
     * order.
     */
    private static final int TAB_OVERVIEW = 0;
    private static final int TAB_MEMBERS = 1;
    private static final int TAB_PERKS = 2;
    private static final int TAB_PAVILION = 3;
    /**
     * Preferred panel size and edge margin handed to CultivationUiTheme's responsive helpers; the
     * actual size comes from those helpers and the current screen size.
     */
    private static final int PREFERRED_PANEL_WIDTH = 500;
    private static final int PREFERRED_PANEL_HEIGHT = 300;
    private static final int SCREEN_MARGIN = 10;
    private static final int TAB_HEIGHT = 20;

    /**
     * Holds one of the TAB_ constants; starts on the overview.
     */
    private int activeTab = TAB_OVERVIEW;
    private CultivationTabButton overviewTab;
    private CultivationTabButton membersTab;
    private CultivationTabButton perksTab;
    private CultivationTabButton pavilionTab;

    /**
     * These widget fields stay null until m_7856_ runs, which is why updateWidgets and m_86600_
     * null-check each one.
     */
    private EditBox sectNameBox;
    private EditBox donateBox;
    private Button createButton;
    private Button alignmentButton;
    private Button donateButton;
    private Button qiRegenButton;
    private Button defenseButton;
    private EditBox targetPlayerInput;
    private Button inviteButton;
    private Button promoteButton;
    private Button kickButton;
    /**
     * Sized to the offering count and indexed in the order of SectPavilion.Offering.values(), the
     * same order updateWidgets and renderPavilion walk, so button i belongs to offering i.
     */
    private final Button[] pavilionButtons = new Button[SectPavilion.Offering.values().length];
    /**
     * Only used when founding a sect; cycled by the alignment button and sent with the create
     * request.
     */
    private SectAlignment selectedAlignment = SectAlignment.NEUTRAL;

    public SectScreen() {
        super(Component.m_237115_("cultivation.screen.sect.title"));
    }

    /**
     * Widgets are positioned once here from the panel geometry; updateWidgets never moves them, it
     * only changes their flags and labels.
     */
    @Override
    protected void m_7856_() {
        // Asks for sect data before building widgets; until a reply lands, whatever the caches
        // already hold is shown.
        ModNetwork.requestSectData();
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();

        int tabY = panelY + 10;
        int tabGap = 4;
        // Four tabs share the width left after a 14 px inset on each side and three 4 px gaps.
        // With a 500 px panel: (500 - 28 - 12) / 4 = 115, giving tab starts at +14, +133, +252 and
        // +371, the last one ending 14 px from the right edge.
        int tabWidth = (panelWidth - 28 - tabGap * 3) / 4;
        int tabX = panelX + 14;
        overviewTab = m_142416_(CultivationTabButton.text(
                tabX, tabY, tabWidth, TAB_HEIGHT, Component.m_237115_("cultivation.screen.sect.tab.overview"), () -> setActiveTab(TAB_OVERVIEW)));
        membersTab = m_142416_(CultivationTabButton.text(
                tabX + tabWidth + tabGap, tabY, tabWidth, TAB_HEIGHT, Component.m_237115_("cultivation.screen.sect.tab.members"), () -> setActiveTab(TAB_MEMBERS)));
        perksTab = m_142416_(CultivationTabButton.text(
                tabX + (tabWidth + tabGap) * 2, tabY, tabWidth, TAB_HEIGHT, Component.m_237115_("cultivation.screen.sect.tab.perks"), () -> setActiveTab(TAB_PERKS)));
        pavilionTab = m_142416_(CultivationTabButton.text(
                tabX + (tabWidth + tabGap) * 3, tabY, tabWidth, TAB_HEIGHT, Component.m_237115_("cultivation.screen.sect.tab.pavilion"), () -> setActiveTab(TAB_PAVILION)));

        // The 184 px name field and alignment button are centered; for a 500 px panel this is
        // panelX + 158.
        int centeredFieldX = panelX + (panelWidth - 184) / 2;
        sectNameBox = new EditBox(f_96547_, centeredFieldX, panelY + 130, 184, 18, Component.m_237115_("cultivation.screen.sect.create_name"));
        sectNameBox.m_94199_(32);
        m_142416_(sectNameBox);
        // The name is read from the box at click time, not when the button is built, and
        // updateWidgets only lets the button respond when the box is not blank.
        createButton = m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.screen.sect.create"), button ->
                ModNetwork.createSect(sectNameBox.m_94155_(), selectedAlignment))
                .m_252987_(panelX + (panelWidth - 132) / 2, panelY + 194, 132, 20)
                .m_253136_());
        // Starts with an empty label; updateWidgets fills in the current alignment on its first
        // call at the end of this method.
        alignmentButton = m_142416_(XianxiaButton.builder(Component.m_237119_(), button -> {
            selectedAlignment = selectedAlignment.next();
            updateWidgets();
        }).m_252987_(centeredFieldX, panelY + 162, 184, 20).m_253136_());

        // The donation row and the member management row share the same y, panelY + panelHeight -
        // 55 (245 for a 300 px panel); they never overlap on screen because updateWidgets shows
        // them on different tabs.
        int donationY = panelY + panelHeight - 55;
        donateBox = new EditBox(f_96547_, panelX + 28, donationY, 100, 18, Component.m_237115_("cultivation.screen.sect.donate_amount"));
        // The filter accepts only an empty string or the digits 0-9, so parseDonation never sees a
        // sign or a decimal point, only possibly an overlong number.
        donateBox.m_94153_(value -> value.isEmpty() || value.matches("\\d+"));
        m_142416_(donateBox);
        donateButton = m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.screen.sect.donate"), button -> donateQi())
                .m_252987_(panelX + 134, donationY, 96, 20)
                .m_253136_());

        int memberInputY = panelY + panelHeight - 55;
        // Clamped to 100..170 px. A 500 px panel gives min(170, 216) = 170; a 300 px panel gives
        // 116; any panel narrower than 268 px bottoms out at 100.
        int targetInputWidth = Math.max(100, Math.min(170, panelWidth / 2 - 34));
        targetPlayerInput = new EditBox(f_96547_, panelX + 28, memberInputY, targetInputWidth, 18,
                Component.m_237115_("cultivation.screen.sect.target_player"));
        targetPlayerInput.m_94199_(16);
        m_142416_(targetPlayerInput);

        int managementStartX = panelX + 28 + targetInputWidth + 8;
        int managementGap = 6;
        // Three buttons split what remains up to 24 px from the right edge, at least 50 px each.
        // At 500 px wide: start offset 28 + 170 + 8 = 206, width (500 - 24 - 206 - 12) / 3 = 86,
        // so the kick button ends at 206 + 2 * 92 + 86 = 476.
        int managementButtonWidth = Math.max(50, (panelX + panelWidth - 24 - managementStartX - managementGap * 2) / 3);
        inviteButton = m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.screen.sect.invite"), button ->
                manageSect(ServerboundSectManagementPacket.Action.INVITE))
                .m_252987_(managementStartX, memberInputY, managementButtonWidth, 18)
                .m_253136_());
        promoteButton = m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.screen.sect.promote"), button ->
                manageSect(ServerboundSectManagementPacket.Action.PROMOTE))
                .m_252987_(managementStartX + managementButtonWidth + managementGap, memberInputY, managementButtonWidth, 18)
                .m_253136_());
        kickButton = m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.screen.sect.kick"), button ->
                manageSect(ServerboundSectManagementPacket.Action.KICK))
                .m_252987_(managementStartX + (managementButtonWidth + managementGap) * 2, memberInputY, managementButtonWidth, 18)
                .m_253136_());

        // Perk buttons sit at the right of the perk cards drawn by renderPerks (cards at panelY +
        // 86 and + 152). Ending 30 px from the panel edge, they stay 12 px clear of the perk text,
        // whose width is cardWidth - 230 at normal panel sizes.
        qiRegenButton = m_142416_(XianxiaButton.builder(Component.m_237119_(), button ->
                ModNetwork.unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk.QI_REGEN))
                .m_252987_(panelX + panelWidth - 224, panelY + 88, 194, 20)
                .m_253136_());
        defenseButton = m_142416_(XianxiaButton.builder(Component.m_237119_(), button ->
                ModNetwork.unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk.DEFENSE))
                .m_252987_(panelX + panelWidth - 224, panelY + 154, 194, 20)
                .m_253136_());
        int pavilionStartY = panelY + 72;
        SectPavilion.Offering[] offerings = SectPavilion.Offering.values();
        // Each lambda captures its own loop-local offering, so every button sends the id of the
        // offering at its index. Rows step by 45 px, the same step renderPavilion uses for its
        // cards.
        for (int index = 0; index < offerings.length; index++) {
            SectPavilion.Offering offering = offerings[index];
            pavilionButtons[index] = m_142416_(XianxiaButton.builder(Component.m_237115_("cultivation.screen.sect.pavilion.buy"), button ->
                    ModNetwork.purchaseSectPavilionOffering(offering.getId()))
                    .m_252987_(panelX + panelWidth - 112, pavilionStartY + index * 45, 88, TAB_HEIGHT)
                    .m_253136_());
        }
        // Applies the tab, sect and rank rules before the first frame, so no widget starts in the
        // wrong state.
        updateWidgets();
    }

    /**
     * Calls m_94120_ on each text box, then refreshes widget state; the null checks cover a call
     * before setup.
     */
    @Override
    public void m_86600_() {
        if (sectNameBox != null) {
            sectNameBox.m_94120_();
        }
        if (donateBox != null) {
            donateBox.m_94120_();
        }
        if (targetPlayerInput != null) {
            targetPlayerInput.m_94120_();
        }
        updateWidgets();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: backdrop, frame, title, divider, tab content, updateWidgets, and
        // the superclass call last so whatever it draws lands over the cards.
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
        renderFrame(graphics, panelX(), panelY());
        // The title is scaled down to fit 48 px less than the panel width.
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, f_96539_, panelX() + panelWidth() / 2, panelY() + 39, panelWidth() - 48, -2706339, false);
        CultivationUiTheme.drawDivider(graphics, panelX() + 18, panelY() + 54, panelX() + panelWidth() - 18);

        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        // With no sect the creation form is drawn regardless of activeTab; updateWidgets likewise
        // hides every per-tab widget and shows only the form.
        if (!sect.hasSect()) {
            renderNoSect(graphics);
        } else if (activeTab == TAB_MEMBERS) {
            renderMembers(graphics, sect);
        } else if (activeTab == TAB_PERKS) {
            renderPerks(graphics, sect);
        } else if (activeTab == TAB_PAVILION) {
            renderPavilion(graphics);
        } else {
            renderOverview(graphics, sect);
        }

        // Refreshing here as well as on tick means cache changes that land between ticks reach the
        // widgets in the same frame.
        updateWidgets();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Always true; no screen or cache state is consulted.
        return true;
    }

    /**
     * Draws only the card and text; the name box, alignment button and create button are the
     * widgets placed in m_7856_. Labels sit 13 px above them at panelY + 117 and + 151.
     */
    private void renderNoSect(GuiGraphics graphics) {
        int centerX = panelX() + panelWidth() / 2;
        int cardX = panelX() + 22;
        int cardY = panelY() + 66;
        int cardWidth = panelWidth() - 44;
        int fieldWidth = 184;
        int fieldX = centerX - fieldWidth / 2;
        CultivationUiTheme.drawCard(graphics, cardX, cardY, cardWidth, panelHeight() - 82);
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.no_sect"), centerX, cardY + 14, cardWidth - 36, -2706339, false);
        drawCenteredWrapped(graphics, Component.m_237115_("cultivation.screen.sect.no_sect_hint"), centerX, cardY + 36, cardWidth - 50, -5391934);
        CultivationUiTheme.drawScaledString(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.create_name"), fieldX, panelY() + 117, fieldWidth, -9850944, false);
        CultivationUiTheme.drawScaledString(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.alignment"), fieldX, panelY() + 151, fieldWidth, -9850944, false);
    }

    private void renderOverview(GuiGraphics graphics, ClientSectCache.SectSnapshot sect) {
        int cardX = panelX() + 18;
        int cardY = panelY() + 66;
        int cardWidth = panelWidth() - 36;
        // The stats card ends 80 px above the panel bottom, 4 px above the donation card.
        int statsHeight = panelHeight() - 146;
        CultivationUiTheme.drawCard(graphics, cardX, cardY, cardWidth, statsHeight);
        CultivationUiTheme.drawBadge(graphics, f_96547_, Component.m_237113_(sect.sectName()).m_130940_(ChatFormatting.GOLD),
                cardX + 12, cardY + 10, cardWidth - 24, -2706339);
        int rowX = cardX + 12;
        int rowWidth = cardWidth - 24;
        int rowY = cardY + 30;
        // Six rows step by 10 px from cardY + 30. Level, alignment and vault come from the sect
        // snapshot; rank, contribution and karma come from the local player's cultivation cache.
        CultivationUiTheme.drawStatRow(graphics, f_96547_, null, Component.m_237115_("cultivation.ui.label.level"),
                Component.m_237113_(Integer.toString(sect.level())), rowX, rowY, rowWidth, 0, -1577745);
        rowY += 10;
        CultivationUiTheme.drawStatRow(graphics, f_96547_, null, Component.m_237115_("cultivation.screen.sect.alignment"),
                Component.m_237115_(sect.alignment().getTranslationKey()), rowX, rowY, rowWidth, 0, -1577745);
        rowY += 10;
        // The vault colour follows the player's aura colour through qiColor.
        CultivationUiTheme.drawStatRow(graphics, f_96547_, null, Component.m_237115_("cultivation.ui.label.vault"),
                Component.m_237113_(format(sect.sectQiVault())), rowX, rowY, rowWidth, 0,
                CultivationUiTheme.qiColor(ClientCultivationCache.local().auraColorRgb()));
        rowY += 10;
        CultivationUiTheme.drawStatRow(graphics, f_96547_, null, Component.m_237115_("cultivation.ui.label.rank"),
                Component.m_237115_(ClientCultivationCache.local().sectRank().getTranslationKey()), rowX, rowY, rowWidth, 0, -9850944);
        rowY += 10;
        CultivationUiTheme.drawStatRow(graphics, f_96547_, null, Component.m_237115_("cultivation.ui.label.contribution"),
                Component.m_237113_(Integer.toString(ClientCultivationCache.local().sectContributionPoints())), rowX, rowY, rowWidth, 0, -2706339);
        rowY += 10;
        int karma = ClientCultivationCache.local().playerKarma();
        KarmaStanding standing = KarmaStanding.fromKarma(karma);
        // Righteous and wicked standings get their own colours; every other standing uses the
        // default row colour.
        int karmaColor = standing == KarmaStanding.RIGHTEOUS
                ? -9392764
                : standing == KarmaStanding.WICKED ? -3576976 : -1577745;
        CultivationUiTheme.drawStatRow(graphics, f_96547_, null, Component.m_237115_("cultivation.ui.label.karma"),
                Component.m_237113_(Integer.toString(karma))
                        .m_130946_(" / ")
                        .m_7220_(Component.m_237115_(standing.getTranslationKey())),
                rowX, rowY, rowWidth, 0, karmaColor);

        // The donation card spans panelY + panelHeight - 76 to - 16, enclosing the donate box and
        // button placed at - 55.
        int donationCardY = panelY() + panelHeight() - 76;
        CultivationUiTheme.drawCard(graphics, cardX, donationCardY, cardWidth, 60);
        CultivationUiTheme.drawSectionHeader(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.donate_title"),
                cardX + 10, donationCardY + 8, cardX + cardWidth - 10, -2706339);
        // The hint starts at cardX + 222, 10 px right of the donate button, which ends at panelX +
        // 230. With a 464 px card it wraps at 232 px; narrow panels still get at least 60 px.
        drawWrapped(graphics, Component.m_237115_("cultivation.screen.sect.donate_hint"), cardX + 222, donationCardY + 30,
                Math.max(60, cardWidth - 232), -5391934);
    }

    private void renderMembers(GuiGraphics graphics, ClientSectCache.SectSnapshot sect) {
        int x = panelX() + 18;
        int y = panelY() + 66;
        int cardWidth = panelWidth() - 36;
        boolean canManage = ClientCultivationCache.local().sectRank().canManageMembers();
        // Members who can manage lose the bottom 48 px of the list to the management header and
        // input row.
        int listBottom = canManage ? panelY() + panelHeight() - 66 : panelY() + panelHeight() - 18;
        CultivationUiTheme.drawCard(graphics, x, y, cardWidth, listBottom - y);
        CultivationUiTheme.drawSectionHeader(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.members_title"),
                x + 10, y + 10, x + cardWidth - 10, -2706339);
        int rowY = y + 32;
        // Members that do not fit are skipped, with no scrolling. With a 300 px panel and
        // management rights, listBottom is panelY + 234 and rows start at + 98 stepping 16, so the
        // last drawn row is at + 210 (8 rows); without rights listBottom is + 282 and 11 rows fit.
        for (ClientSectCache.MemberEntry member : sect.members()) {
            if (rowY + 15 > listBottom) {
                break;
            }
            int color = member.online() ? -1577745 : -8945014;
            Component line = Component.m_237110_("cultivation.screen.sect.member_line",
                    member.name(), Component.m_237115_(member.rank().getTranslationKey()));
            // Row background first, then a 3 px status dot, both coloured by online state.
            graphics.m_280509_(x + 10, rowY - 2, x + cardWidth - 10, rowY + 12, CultivationUiTheme.withAlpha(-401531865, 135));
            graphics.m_280509_(x + 12, rowY + 2, x + 15, rowY + 5, member.online() ? -9392764 : -8945014);
            drawScaledString(graphics, line, x + 20, rowY, cardWidth - 42, color);
            rowY += 16;
        }
        if (canManage) {
            // Drawn 7 px above the target-player input and the invite, promote and kick buttons,
            // which updateWidgets shows on this tab only for ranks that can manage members.
            int managementY = panelY() + panelHeight() - 62;
            CultivationUiTheme.drawSectionHeader(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.management_title"),
                    x, managementY, x + cardWidth, -9850944);
        }
    }

    private void renderPerks(GuiGraphics graphics, ClientSectCache.SectSnapshot sect) {
        int x = panelX() + 18;
        int y = panelY() + 66;
        int cardWidth = panelWidth() - 36;
        CultivationUiTheme.drawSectionHeader(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.perks_title"),
                x, y, x + cardWidth, -2706339);
        // Two 56 px cards, 66 px apart; the unlock buttons from m_7856_ sit 2 px inside each
        // card's top.
        int firstPerkY = y + 20;
        CultivationUiTheme.drawCard(graphics, x, firstPerkY, cardWidth, 56);
        drawPerkText(graphics, Component.m_237115_("cultivation.screen.sect.perk_qi_regen"), sect.qiRegenBuff(), SectManager.QI_REGEN_PERK_COST, x + 12, firstPerkY + 10, Math.max(80, cardWidth - 230));

        int secondPerkY = firstPerkY + 66;
        CultivationUiTheme.drawCard(graphics, x, secondPerkY, cardWidth, 56);
        drawPerkText(graphics, Component.m_237115_("cultivation.screen.sect.perk_defense"), sect.defenseBuff(), SectManager.DEFENSE_PERK_COST, x + 12, secondPerkY + 10, Math.max(80, cardWidth - 230));
        y = secondPerkY + 66;
        // The notice below the cards appears when the local rank cannot manage perks;
        // updateWidgets also keeps both unlock buttons inactive for that rank.
        if (!ClientCultivationCache.local().sectRank().canManagePerks()) {
            drawWrapped(graphics, Component.m_237115_("cultivation.screen.sect.patriarch_only"), x, y, cardWidth, -3576976);
        }
    }

    /**
     * Name and status switch to the unlocked colour together; a locked perk shows its cost rounded
     * by format.
     */
    private void drawPerkText(GuiGraphics graphics, Component name, boolean unlocked, double cost, int x, int y, int maxWidth) {
        drawScaledString(graphics, name, x, y, maxWidth, unlocked ? -9392764 : -1577745);
        Component status = unlocked
                ? Component.m_237115_("cultivation.screen.sect.unlocked")
                : Component.m_237110_("cultivation.screen.sect.cost", format(cost));
        drawScaledString(graphics, status, x, y + 14, maxWidth, unlocked ? -9392764 : -5391934);
    }

    /**
     * Draws only the icon, name and requirement line; the buy buttons come from m_7856_ and are
     * enabled in updateWidgets by rank and contribution.
     */
    private void renderPavilion(GuiGraphics graphics) {
        int x = panelX() + 18;
        int y = panelY() + 66;
        int cardWidth = panelWidth() - 36;
        CultivationUiTheme.drawSectionHeader(graphics, f_96547_, Component.m_237115_("cultivation.screen.sect.pavilion.title"),
                x, y, x + cardWidth, -2706339);
        int rowY = y + 20;
        for (SectPavilion.Offering offering : SectPavilion.Offering.values()) {
            CultivationUiTheme.drawCard(graphics, x, rowY, cardWidth, 38);
            // A new ItemStack of the offering's item is created on each draw just for the icon.
            graphics.m_280480_(new ItemStack(offering.getItem()), x + 10, rowY + 10);
            drawScaledString(graphics, offering.getItem().m_41466_(), x + 32, rowY + 7, Math.max(80, cardWidth - 150), -1577745);
            // The requirement line combines the contribution cost with the minimum rank's
            // translated name.
            drawScaledString(graphics, Component.m_237110_("cultivation.screen.sect.pavilion.requirement",
                    offering.getContributionCost(), Component.m_237115_(offering.getMinimumRank().getTranslationKey())), x + 32, rowY + 21, Math.max(80, cardWidth - 150), -5391934);
            rowY += 45;
        }
    }

    /**
     * Recomputes all widget state from scratch, so calling it any number of times gives the same
     * result. members, perks and pavilion already require a sect while overview does not, so the
     * donate widgets add their own hasSect check.
     */
    private void updateWidgets() {
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        boolean hasSect = sect.hasSect();
        boolean overview = activeTab == TAB_OVERVIEW;
        boolean members = activeTab == TAB_MEMBERS && hasSect;
        boolean perks = activeTab == TAB_PERKS && hasSect;
        boolean pavilion = activeTab == TAB_PAVILION && hasSect;
        // Perk management and member management are separate rank permissions, both read from the
        // local cultivation cache.
        boolean patriarch = ClientCultivationCache.local().sectRank().canManagePerks();
        boolean canManageMembers = ClientCultivationCache.local().sectRank().canManageMembers();

        if (sectNameBox != null) {
            sectNameBox.f_93624_ = !hasSect;
            // m_94186_ gets the same flag as f_93624_, so each text box is only editable on the
            // page that shows it.
            sectNameBox.m_94186_(!hasSect);
        }
        if (createButton != null) {
            createButton.f_93624_ = !hasSect;
            // sectNameBox is not null-checked here; it is created before createButton in m_7856_,
            // so a non-null createButton implies it exists.
            createButton.f_93623_ = !hasSect && !sectNameBox.m_94155_().isBlank();
        }
        if (alignmentButton != null) {
            alignmentButton.f_93624_ = !hasSect;
            alignmentButton.f_93623_ = !hasSect;
            // Rebuilt on every call, so the label always matches selectedAlignment.
            alignmentButton.m_93666_(Component.m_237110_("cultivation.screen.sect.alignment_button",
                    Component.m_237115_(selectedAlignment.getTranslationKey())));
        }
        if (donateBox != null) {
            donateBox.f_93624_ = hasSect && overview;
            donateBox.m_94186_(hasSect && overview);
        }
        if (donateButton != null) {
            donateButton.f_93624_ = hasSect && overview;
            // A blank, zero or unparseable amount keeps the donate button inactive.
            donateButton.f_93623_ = hasSect && overview && parseDonation() > 0;
        }
        if (qiRegenButton != null) {
            qiRegenButton.f_93624_ = perks;
            // Enabled only on the perks tab, for a rank that can manage perks, while the perk is
            // still locked and the vault holds at least its cost. The label switches to the
            // unlocked text once the snapshot reports it owned.
            qiRegenButton.f_93623_ = perks && patriarch && !sect.qiRegenBuff() && sect.sectQiVault() >= SectManager.QI_REGEN_PERK_COST;
            qiRegenButton.m_93666_(sect.qiRegenBuff()
                    ? Component.m_237115_("cultivation.screen.sect.unlocked")
                    : Component.m_237115_("cultivation.screen.sect.unlock_qi_regen"));
        }
        if (defenseButton != null) {
            defenseButton.f_93624_ = perks;
            defenseButton.f_93623_ = perks && patriarch && !sect.defenseBuff() && sect.sectQiVault() >= SectManager.DEFENSE_PERK_COST;
            defenseButton.m_93666_(sect.defenseBuff()
                    ? Component.m_237115_("cultivation.screen.sect.unlocked")
                    : Component.m_237115_("cultivation.screen.sect.unlock_defense"));
        }
        // Blank means empty or only whitespace, so a target of spaces leaves all three management
        // buttons inactive.
        boolean targetFilled = targetPlayerInput != null && !targetPlayerInput.m_94155_().isBlank();
        if (targetPlayerInput != null) {
            targetPlayerInput.f_93624_ = members && canManageMembers;
            targetPlayerInput.m_94186_(members && canManageMembers);
        }
        if (inviteButton != null) {
            inviteButton.f_93624_ = members && canManageMembers;
            inviteButton.f_93623_ = members && canManageMembers && targetFilled;
        }
        if (promoteButton != null) {
            promoteButton.f_93624_ = members && canManageMembers;
            promoteButton.f_93623_ = members && canManageMembers && targetFilled;
        }
        if (kickButton != null) {
            kickButton.f_93624_ = members && canManageMembers;
            kickButton.f_93623_ = members && canManageMembers && targetFilled;
        }
        SectPavilion.Offering[] offerings = SectPavilion.Offering.values();
        SectRank localRank = ClientCultivationCache.local().sectRank();
        int contribution = ClientCultivationCache.local().sectContributionPoints();
        for (int index = 0; index < pavilionButtons.length; index++) {
            Button button = pavilionButtons[index];
            if (button != null) {
                SectPavilion.Offering offering = offerings[index];
                button.f_93624_ = pavilion;
                // Needs both the offering's minimum rank, checked with isAtLeast, and enough
                // contribution points; an offering costing 100 points stays inactive at 99.
                button.f_93623_ = pavilion && localRank.isAtLeast(offering.getMinimumRank())
                        && contribution >= offering.getContributionCost();
            }
        }

        // Tab highlight follows activeTab even without a sect, although the content then shows the
        // creation form.
        if (overviewTab != null) {
            overviewTab.setSelected(activeTab == TAB_OVERVIEW);
        }
        if (membersTab != null) {
            membersTab.setSelected(activeTab == TAB_MEMBERS);
        }
        if (perksTab != null) {
            perksTab.setSelected(activeTab == TAB_PERKS);
        }
        if (pavilionTab != null) {
            pavilionTab.setSelected(activeTab == TAB_PAVILION);
        }
    }

    /**
     * Re-parses the box instead of relying on the button state, and clears it only after a
     * positive amount has been sent, so a zero or failed parse leaves the text in place.
     */
    private void donateQi() {
        int amount = parseDonation();
        if (amount > 0) {
            ModNetwork.donateSectQi(amount);
            donateBox.m_94144_("");
        }
    }

    /**
     * Checks again for a missing sect or blank target even though the buttons are gated; the
     * target name is trimmed and sent together with the sect name from the cache.
     */
    private void manageSect(ServerboundSectManagementPacket.Action action) {
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        if (!sect.hasSect() || targetPlayerInput == null || targetPlayerInput.m_94155_().isBlank()) {
            return;
        }
        ModNetwork.manageSect(action, sect.sectName(), targetPlayerInput.m_94155_().trim());
    }

    /**
     * Returns 0 for a missing or blank box and for values beyond int range, such as 3000000000,
     * which make parseInt throw; otherwise the non-negative parsed amount.
     */
    private int parseDonation() {
        if (donateBox == null || donateBox.m_94155_().isBlank()) {
            return 0;
        }
        try {
            return Math.max(0, Integer.parseInt(donateBox.m_94155_()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private void renderFrame(GuiGraphics graphics, int x, int y) {
        CultivationUiTheme.drawPanel(graphics, x, y, panelWidth(), panelHeight());
    }

    private void setActiveTab(int tab) {
        this.activeTab = tab;
        updateWidgets();
    }

    /**
     * Each wrapped line starts at x, with lines spaced by the font height plus 2 px.
     */
    private void drawWrapped(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(text, maxWidth)) {
            graphics.m_280649_(f_96547_, line, x, lineY, color, false);
            lineY += f_96547_.f_92710_ + 2;
        }
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int centerX, int y, int maxWidth, int color) {
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(text, maxWidth)) {
            // Every line is centered on its own width, so the lines of a multi-line hint are
            // centered individually.
            graphics.m_280649_(f_96547_, line, centerX - f_96547_.m_92724_(line) / 2, lineY, color, false);
            lineY += f_96547_.f_92710_ + 2;
        }
    }

    /**
     * The component is flattened to a plain string, so its styling is dropped and only the color
     * argument applies.
     */
    private void drawScaledString(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        drawScaledString(graphics, text.getString(), x, y, maxWidth, color);
    }

    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return;
        }
        int textWidth = f_96547_.m_92895_(text);
        // Text is shrunk uniformly only when too wide: 200 px of text in a 150 px slot gets scale
        // 0.75; text that fits stays at 1.0 and is never enlarged.
        float scale = textWidth > maxWidth ? (float) maxWidth / textWidth : 1.0F;
        PoseStack pose = graphics.m_280168_();
        // The push and matching pop keep the translation and scale from leaking into later
        // drawing; the string is drawn at the translated origin with a shadow.
        pose.m_85836_();
        pose.m_252880_(x, y, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(f_96547_, text, 0, 0, color, true);
        pose.m_85849_();
    }

    /**
     * Centers the panel horizontally; a 600 px wide screen with a 500 px panel gives panelX 50.
     */
    private int panelX() {
        return (f_96543_ - panelWidth()) / 2;
    }

    private int panelY() {
        return (f_96544_ - panelHeight()) / 2;
    }

    /**
     * Every layout number in this class is an offset from these four values, so all of them follow
     * the screen size.
     */
    private int panelWidth() {
        return CultivationUiTheme.responsiveWidth(f_96543_, PREFERRED_PANEL_WIDTH, SCREEN_MARGIN);
    }

    private int panelHeight() {
        return CultivationUiTheme.responsiveHeight(f_96544_, PREFERRED_PANEL_HEIGHT, SCREEN_MARGIN);
    }

    /**
     * Shared by the vault row and the perk cost lines, so both round the same way.
     */
    private static String format(double value) {
        // %.0f rounds to the nearest whole number. A vault of 4999.6 shows as "5000" while the
        // QI_REGEN_PERK_COST check in updateWidgets still leaves the unlock button disabled.
        return String.format("%.0f", value);
    }
}
