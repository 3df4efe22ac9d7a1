/*
 * Draws the quest sub-screen inside the cultivation menu. It has two sub-tabs: the current main
 * quest, and a scrollable, selectable list of unlocked secondary quests with a details card beside
 * it. Each frame it reads the local client snapshot from ClientCultivationCache, looks missions up
 * in MissionRegistry, and reads each mission's status, progress and flags from the mission tag
 * named "Mission_" plus its id. It must be set up with initEmbedded first, since all geometry
 * comes from the bounds passed there. renderContent and tick both call updateWidgets, which
 * decides which of the five shared action-row buttons are shown and clickable. Those buttons send
 * mission actions through ModNetwork or open the trait reward screen.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientQuestTracker;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.CultivationTabButton;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionPresentation;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.mission.MissionType;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundMissionActionPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Keeps the sub-tab, selection and scroll state between frames. The buttons it builds are handed
 * to the owning CultivationMenuScreen, which adds and owns them; this class only toggles their
 * flags and labels.
 */
final class QuestTab {
    private static final int PREFERRED_PANEL_WIDTH = 520;
    private static final int PREFERRED_PANEL_HEIGHT = 330;
    private static final int SCREEN_MARGIN = 10;
    private static final int MAIN_TAB = 0;
    private static final int SECONDARY_TAB = 1;

    /**
     * MAIN_TAB or SECONDARY_TAB. It decides what renderContent draws, which mission
     * selectedMissionForActiveTab returns, and whether mouse clicks are handled at all.
     */
    private int activeTab = MAIN_TAB;
    private CultivationTabButton mainTab;
    private CultivationTabButton secondaryTab;
    private Button claimButton;
    private Button startButton;
    private Button trackButton;
    private Button removeButton;
    private Button reincarnateButton;
    /**
     * A mission id rather than a list index, so the selection stays on the same quest when the
     * visible list changes. It is 0 when no secondary mission is visible, and
     * renderSecondaryQuests resets it to the first visible mission whenever it names one that is
     * not in the list.
     */
    private int selectedSecondaryMissionId;
    // Hidden locally right after a removal request, before the server confirms it
    private int pendingRemovalMissionId = -1;
    // Index of the first secondary mission drawn; the list scrolls a row at a time
    private int listScroll;
    /**
     * A pixel offset into the details card, subtracted from every element's y while the card is
     * drawn.
     */
    private int detailScroll;
    /**
     * Computed at the end of renderMissionDetails from the height of the content just drawn. Any
     * clamp applied before that point uses the previous frame's value.
     */
    private int maximumDetailScroll;
    /**
     * Set only by initEmbedded. While it is false, renderContent draws nothing and contentTopY
     * uses the smaller offset.
     */
    private boolean embedded;
    /**
     * When false, updateWidgets hides every button, so the sub-tabs and action row disappear while
     * another menu tab is showing.
     */
    private boolean embeddedVisible = true;
    private int embeddedX;
    private int embeddedY;
    private int embeddedWidth;
    private int embeddedHeight;
    private Minecraft minecraft;
    private Font font;
    /**
     * The menu screen that receives each button via addQuestWidget. It is also the parent passed
     * to TraitRewardDecisionScreen, so closing that screen can lead back here.
     */
    private CultivationMenuScreen owner;

    /**
     * Must run before any other method. It stores the panel bounds that every layout helper reads,
     * then builds the buttons. The client's font is cached here because drawing and text wrapping
     * use it.
     */
    public void initEmbedded(CultivationMenuScreen parent, Minecraft client, int x, int y, int width, int height) {
        embedded = true;
        embeddedVisible = true;
        embeddedX = x;
        embeddedY = y;
        embeddedWidth = width;
        embeddedHeight = height;
        minecraft = client;
        font = client.f_91062_;
        owner = parent;
        init();
    }

    /**
     * Calls updateWidgets right away, so the buttons hide or return without waiting for the next
     * render or tick.
     */
    public void setEmbeddedVisible(boolean visible) {
        embeddedVisible = visible;
        updateWidgets();
    }

    /**
     * Draws only the panel body. The buttons are drawn by the owning screen, and they are
     * recomputed after each draw so their state follows the snapshot the frame was drawn from.
     */
    public void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!embedded || !embeddedVisible) return;
        if (activeTab == MAIN_TAB) {
            renderActiveMainQuest(graphics, embeddedX, embeddedY);
        } else {
            renderSecondaryQuests(graphics, embeddedX, embeddedY, mouseX, mouseY);
        }
        updateWidgets();
    }

    /**
     * Lays out two sub-tabs side by side along the top and a single action row 30 px above the
     * panel bottom. Several buttons share the same spots in that row; updateWidgets keeps apart
     * the ones that would overlap.
     */
    private void init() {
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int tabGap = 6;
        // Two tabs fill the width less 12 px margins on each side and a 6 px gap between them. For
        // a 520 px panel that gives (520 - 30 - 6) / 2 = 242 px per tab.
        int tabWidth = (panelWidth - 30 - tabGap) / 2;
        // When embedded, the tabs drop 24 px to leave room above them, which matches contentTopY's
        // larger 66 px offset.
        int navigationOffset = embedded ? 24 : 0;
        mainTab = CultivationTabButton.text(
                x + 12,
                y + 10 + navigationOffset,
                tabWidth,
                20,
                Component.m_237115_("cultivation.quest_screen.tab.main"),
                () -> setActiveTab(MAIN_TAB));
        owner.addQuestWidget(mainTab);
        secondaryTab = CultivationTabButton.text(
                x + 12 + tabWidth + tabGap,
                y + 10 + navigationOffset,
                tabWidth,
                20,
                Component.m_237115_("cultivation.quest_screen.tab.secondary"),
                () -> setActiveTab(SECONDARY_TAB));
        owner.addQuestWidget(secondaryTab);

        // Half the width less margins, kept between 82 and 132 px. For 520 px, (520 - 44) / 2 =
        // 238, which is capped to 132, so track sits at x + 124 and claim at x + 264.
        int actionWidth = Math.min(132, Math.max(82, (panelWidth - 44) / 2));
        int actionY = y + panelHeight - 30;
        trackButton = XianxiaButton.builder(
                        Component.m_237115_("cultivation.quest_screen.track"),
                        button -> trackActiveQuest())
                .m_252987_(x + panelWidth / 2 - actionWidth - 4, actionY, actionWidth, 20)
                .m_253136_();
        owner.addQuestWidget(trackButton);
        claimButton = XianxiaButton.builder(
                        Component.m_237115_("cultivation.quest_screen.claim"),
                        button -> claimActiveQuest())
                .m_252987_(x + panelWidth / 2 + 4, actionY, actionWidth, 20)
                .m_253136_();
        owner.addQuestWidget(claimButton);
        // Takes the same spot as claim. updateWidgets shows claim only when there is no manual
        // action and shows start only when there is one, so the two never appear together.
        startButton = XianxiaButton.builder(
                        Component.m_237115_("cultivation.quest_screen.start_trial"),
                        button -> startSelectedObjective())
                .m_252987_(x + panelWidth / 2 + 4, actionY, actionWidth, 20)
                .m_253136_();
        owner.addQuestWidget(startButton);
        // Centered in the row. It is only shown for a completed secondary quest, and in that case
        // track, claim and start are all hidden.
        removeButton = XianxiaButton.builder(
                        Component.m_237115_("cultivation.quest_screen.remove"),
                        button -> removeSelectedSecondaryQuest())
                .m_252987_(x + (panelWidth - actionWidth) / 2, actionY, actionWidth, 20)
                .m_253136_();
        owner.addQuestWidget(removeButton);
        // Up to 170 px wide and centered. It is only shown on the main tab once the final story
        // quest is done.
        int reincarnateWidth = Math.min(170, panelWidth - 40);
        reincarnateButton = XianxiaButton.builder(
                        Component.m_237115_("cultivation.quest_screen.reincarnate"),
                        button -> ModNetwork.requestReincarnation())
                .m_252987_(x + (panelWidth - reincarnateWidth) / 2, actionY, reincarnateWidth, 20)
                .m_253136_();
        owner.addQuestWidget(reincarnateButton);
        updateWidgets();
    }

    /**
     * When the active main index maps to no mission, it shows a completion card instead of
     * details. Otherwise it shows the current main quest's details across nearly the full panel
     * width (panelWidth - 48, so 472 px for a 520 px panel).
     */
    private void renderActiveMainQuest(GuiGraphics graphics, int x, int y) {
        int panelWidth = panelWidth();
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        Mission mission = MissionRegistry.mainAtIndex(data.activeMainQuestIndex()).orElse(null);
        if (mission == null) {
            int cardX = x + 16;
            int cardY = contentTopY(y);
            int cardWidth = panelWidth - 32;
            // Leaves room below the card for the action row, including the reincarnate button that
            // is shown in this state.
            int cardHeight = panelHeight() - 108;
            CultivationUiTheme.drawCard(graphics, cardX, cardY, cardWidth, cardHeight);
            CultivationUiTheme.drawCenteredScaledString(
                    graphics,
                    font,
                    Component.m_237115_("cultivation.quest_screen.main.complete"),
                    x + panelWidth / 2,
                    cardY + 18,
                    cardWidth - 32,
                    -9392764,
                    false);
            // The reincarnation explanation appears only after the last main quest is completed.
            // It matches the condition updateWidgets uses for the reincarnate button.
            if (hasCompletedFinalStory(data)) {
                drawWrapped(graphics, Component.m_237115_("cultivation.quest_screen.reincarnation_explanation"),
                        cardX + 18, cardY + 48, cardWidth - 36, -5391934);
            }
            return;
        }
        MissionStatus status = missionStatus(data, mission.id());
        // Progress above the target is shown as the target. A stored 7 with a target of 5 reads "5
        // / 5", and it fills the bar completely.
        int progress = Math.min(mission.target(), missionProgress(data, mission.id()));
        int contentX = x + 24;
        int contentWidth = panelWidth - 48;
        renderMissionDetails(graphics, mission, status, progress, contentX, contentWidth, x + panelWidth / 2, contentTopY(y));
    }

    /**
     * Draws the visible secondary quests as a column of 22 px rows on the left, with the selected
     * mission's details to their right. When nothing is visible it draws a centered empty message
     * and returns before any list or card.
     */
    private void renderSecondaryQuests(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        List<Mission> visibleMissions = visibleSecondaryMissions(data);
        if (visibleMissions.isEmpty()) {
            CultivationUiTheme.drawCenteredScaledString(
                    graphics,
                    font,
                    Component.m_237115_("cultivation.quest_screen.secondary.empty"),
                    x + panelWidth / 2,
                    y + panelHeight / 2,
                    panelWidth - 48,
                    -5391934,
                    false);
            return;
        }
        // Runs on the first frame of the tab and after the selected mission becomes hidden, for
        // example when it is removed or flagged Removed. It selects the first visible mission and
        // scrolls the list back to the top.
        if (visibleMissions.stream().noneMatch(visibleMission -> visibleMission.id() == selectedSecondaryMissionId)) {
            selectedSecondaryMissionId = visibleMissions.get(0).id();
            listScroll = 0;
        }
        // The list may have shrunk since the last scroll.
        listScroll = Mth.m_14045_(listScroll, 0, maximumListScroll(visibleMissions.size()));
        int listX = x + 16;
        int listY = contentTopY(y);
        int listWidth = secondaryListWidth();
        // The same 40 px bottom band that renderMissionDetails uses for its card, so the list and
        // the card end at the same height.
        int listBottom = y + panelHeight - 40;
        int entryHeight = 22;
        CultivationUiTheme.drawInset(graphics, listX, listY, listWidth, listBottom - listY);
        for (int index = listScroll; index < visibleMissions.size(); index++) {
            int entryY = listY + 4 + (index - listScroll) * entryHeight;
            // This cutoff equals the one in mouseClicked and maximumListScroll (panel bottom minus
            // 42). Entries below it are drawn once the list is scrolled. All must change together.
            if (entryY + entryHeight > listBottom - 2) break;
            Mission mission = visibleMissions.get(index);
            boolean selected = mission.id() == selectedSecondaryMissionId;
            // The hit box stops 2 px short of the next row. The highlight below uses the same box
            // as the click test in mouseClicked, so the highlighted row is the one a click will
            // select.
            boolean hovered = mouseX >= listX + 3 && mouseX < listX + listWidth - 3
                    && mouseY >= entryY && mouseY < entryY + entryHeight - 2;
            if (selected || hovered) {
                graphics.m_280509_(listX + 3, entryY, listX + listWidth - 3, entryY + entryHeight - 2,
                        selected ? -350408643 : CultivationUiTheme.withAlpha(-350408643, 145));
                if (selected) {
                    graphics.m_280509_(listX + 3, entryY, listX + 5, entryY + entryHeight - 2, -2706339);
                }
            }
            drawScaledString(graphics, Component.m_237115_(mission.titleKey()), listX + 8, entryY + 6,
                    listWidth - 16, missionStatus(data, mission.id()) == MissionStatus.COMPLETED
                            ? -9392764 : -5391934);
        }
        // The reset above makes the current selection visible, so the first-entry fallback only
        // guards the lookup.
        Mission selectedMission = visibleMissions.stream()
                .filter(visibleMission -> visibleMission.id() == selectedSecondaryMissionId)
                .findFirst().orElse(visibleMissions.get(0));
        MissionStatus status = missionStatus(data, selectedMission.id());
        int progress = Math.min(selectedMission.target(), missionProgress(data, selectedMission.id()));
        // The details take the remaining width after a 16 px gap. For a 520 px panel, the list is
        // 156 px, contentX is x + 188, and contentWidth is 520 - 18 - 188 = 314.
        int contentX = listX + listWidth + 16;
        int contentWidth = x + panelWidth - 18 - contentX;
        renderMissionDetails(graphics, selectedMission, status, progress, contentX, contentWidth,
                contentX + contentWidth / 2, listY);
    }

    /**
     * Lays out the title, the narrative (main quests only), the objective, the reward, an optional
     * contribution line, progress text and bar, a status badge and an optional manual-action
     * badge. Each item is stacked by advancing currentY by its height. After drawing, it turns the
     * final currentY into the scroll range and draws a scrollbar when the content is taller than
     * the card.
     */
    private void renderMissionDetails(GuiGraphics graphics, Mission mission, MissionStatus status,
                                      int progress, int contentX, int contentWidth, int centerX, int topY) {
        // The card always ends 40 px above the panel bottom, whatever topY is, so the action row
        // below stays clear.
        int cardBottom = panelY() + panelHeight() - 40;
        CultivationUiTheme.drawCard(graphics, contentX - 8, topY, contentWidth + 16,
                cardBottom - topY);
        // Keeps a stale offset from the last frame inside the range measured on that frame, before
        // it shifts the content.
        detailScroll = Mth.m_14045_(detailScroll, 0, maximumDetailScroll);
        graphics.m_280588_(contentX - 7, topY + 3, contentX + contentWidth + 7, cardBottom - 3);
        graphics.m_280168_().m_85836_();
        // Everything drawn until the matching pop below moves up by detailScroll. currentY stays
        // in unshifted coordinates, which is what lets it measure the full content height.
        graphics.m_280168_().m_252880_(0.0F, -detailScroll, 0.0F);

        drawScaledCenteredString(graphics, Component.m_237115_(mission.titleKey()), centerX,
                topY + 12, contentWidth - 8, -2706339);
        int currentY = topY + 35;
        if (mission.type() == MissionType.MAIN) {
            CultivationUiTheme.drawSectionHeader(graphics, font,
                    Component.m_237115_("cultivation.quest_screen.narrative"),
                    contentX, currentY, contentX + contentWidth, -9850944);
            // Every section header takes one font line plus 4 px. Each wrapped block adds its own
            // returned height plus a gap of 5 to 7 px.
            currentY += font.f_92710_ + 4;
            currentY += drawWrapped(graphics, Component.m_237115_(mission.narrativeKey()), contentX,
                    currentY, contentWidth, -5391934) + 7;
        }
        CultivationUiTheme.drawSectionHeader(graphics, font,
                Component.m_237115_("cultivation.quest_screen.objective"),
                contentX, currentY, contentX + contentWidth, -9850944);
        currentY += font.f_92710_ + 4;
        currentY += drawWrapped(graphics,
                Component.m_237115_(MissionPresentation.objectiveKey(mission,
                        ClientCultivationCache.local().missionData())), contentX, currentY, contentWidth,
                -1577745) + 7;
        CultivationUiTheme.drawSectionHeader(graphics, font,
                Component.m_237115_("cultivation.quest_screen.reward"),
                contentX, currentY, contentX + contentWidth, -9850944);
        currentY += font.f_92710_ + 4;
        // Remembered so the accent strip next to the reward text can span exactly the wrapped
        // reward lines.
        int rewardY = currentY;
        currentY += drawWrapped(graphics, Component.m_237115_(rewardKey(mission)), contentX + 6, currentY,
                contentWidth - 12, -1577745) + 5;
        // A strip 2 px wide at the left edge. It runs from 3 px above the first reward line to
        // just above the new currentY, beside the reward text, which is indented 6 px.
        graphics.m_280509_(contentX, rewardY - 3, contentX + 2, currentY - 2, -5665203);
        // A zero or negative contribution adds no line and no height.
        if (mission.sectContributionReward() > 0) {
            currentY += drawWrapped(graphics, Component.m_237110_(
                            "cultivation.quest_screen.contribution_reward", mission.sectContributionReward()),
                    contentX + 6, currentY, contentWidth - 12, -2706339) + 6;
        }
        String progressText = progress + " / " + mission.target();
        Component progressLabel = Component.m_237110_("cultivation.quest_screen.progress", progressText);
        CultivationUiTheme.drawScaledString(graphics, font, progressLabel, contentX, currentY,
                contentWidth, -5391934, false);
        currentY += font.f_92710_ + 4;
        // A target of 0 shows as a full bar rather than dividing by zero. Otherwise 3 of 5 gives
        // 0.6.
        double ratio = mission.target() == 0 ? 1.0D : (double) progress / mission.target();
        CultivationUiTheme.drawProgressBar(graphics, font, contentX, currentY, contentWidth, 8, ratio,
                status == MissionStatus.READY_TO_CLAIM ? -9392764 : -5665203,
                null);
        currentY += 15;
        Component state = Component.m_237115_(statusKey(status));
        CultivationUiTheme.drawBadge(graphics, font,
                Component.m_237110_("cultivation.quest_screen.status", state), contentX, currentY,
                contentWidth, status == MissionStatus.READY_TO_CLAIM ? -9392764
                        : -5665203);
        currentY += 20;
        // The label depends on the state of the manual action: an active trial, an active
        // encounter, or ready to start. When there is no manual action, no badge is drawn and no
        // height is added.
        MissionPresentation.ManualAction manualAction = MissionPresentation.manualAction(mission,
                ClientCultivationCache.local().missionData());
        if (manualAction != MissionPresentation.ManualAction.NONE) {
            Component actionState = Component.m_237115_(manualAction.isActive()
                    ? (manualAction.isTrial() ? "cultivation.quest_screen.trial_active"
                    : "cultivation.quest_screen.encounter_active")
                    : "cultivation.quest_screen.ready_to_start");
            CultivationUiTheme.drawBadge(graphics, font, actionState, contentX, currentY, contentWidth,
                    manualAction.isActive() ? -9850944 : -9392764);
            currentY += 18;
        }

        // The shift and drawing region are undone before the scrollbar is drawn, so the bar stays
        // fixed while the content moves.
        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
        // Overflow is measured against the card bottom less 6 px. Content ending at currentY 330
        // with a card bottom at 290 gives a range of 330 - 284 = 46 px.
        maximumDetailScroll = Math.max(0, currentY - (cardBottom - 6));
        detailScroll = Mth.m_14045_(detailScroll, 0, maximumDetailScroll);
        if (maximumDetailScroll > 0) {
            int trackX = contentX + contentWidth + 3;
            int trackTop = topY + 7;
            int trackHeight = cardBottom - trackTop - 8;
            // The thumb is the track scaled by the visible share, with a minimum of 18 px. For a
            // 209 px track and a range of 46, round(209 * 209 / 255) = 171.
            int thumbHeight = Math.max(18, Math.round(trackHeight * trackHeight / (float) (trackHeight + maximumDetailScroll)));
            // With the numbers above, the thumb moves over 209 - 171 = 38 px. At detailScroll 46
            // it sits at trackTop + 38, so its bottom meets the end of the track.
            int thumbY = trackTop + Math.round((trackHeight - thumbHeight)
                    * (detailScroll / (float) maximumDetailScroll));
            graphics.m_280509_(trackX, trackTop, trackX + 2, trackTop + trackHeight, -350408643);
            graphics.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumbHeight, -5665203);
        }
    }

    /**
     * Recomputes the flags and labels of every button from the current snapshot and selection. It
     * runs every rendered frame, every tick and after each local action, so a change made in one
     * click handler is overwritten as soon as the snapshot disagrees.
     */
    private void updateWidgets() {
        if (embedded && !embeddedVisible) {
            setWidgetVisibility(false);
            return;
        }
        // Shown again: the sub-tab buttons come back; the other buttons are recomputed below.
        setWidgetVisibility(true);
        if (mainTab != null) mainTab.setSelected(activeTab == MAIN_TAB);
        if (secondaryTab != null) secondaryTab.setSelected(activeTab == SECONDARY_TAB);
        if (claimButton == null || startButton == null || trackButton == null || removeButton == null
                || reincarnateButton == null) {
            return;
        }
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        Mission mission = selectedMissionForActiveTab();
        // With no mission selected, the status is treated as LOCKED, so the claim, remove and
        // manual-action checks all come out false.
        MissionStatus status = mission == null ? MissionStatus.LOCKED : missionStatus(data, mission.id());
        // The same test removeSelectedSecondaryQuest repeats before it sends REMOVE. When it
        // holds, only the remove button is left in the action row.
        boolean removableSecondary = activeTab == SECONDARY_TAB && mission != null
                && mission.type() == MissionType.SECONDARY && status == MissionStatus.COMPLETED;
        boolean canClaim = mission != null && status == MissionStatus.READY_TO_CLAIM;
        MissionPresentation.ManualAction manualAction = mission == null
                ? MissionPresentation.ManualAction.NONE
                : MissionPresentation.manualAction(mission, data.missionData());
        boolean hasManualAction = manualAction != MissionPresentation.ManualAction.NONE;
        // Claim is shown for any selected mission without a manual action, but it is clickable
        // only once the status is READY_TO_CLAIM.
        claimButton.f_93624_ = mission != null && !removableSecondary && !hasManualAction;
        claimButton.f_93623_ = canClaim;
        startButton.f_93624_ = hasManualAction && !removableSecondary;
        // Only trials need an elder nearby. Encounters and missions with no manual action count as
        // satisfied.
        boolean elderNearby = !manualAction.isTrial() || hasNearbyUnknownElder();
        startButton.f_93623_ = manualAction.isStartable() && elderNearby;
        startButton.m_93666_(Component.m_237115_(startButtonKey(mission, manualAction)));
        // The tooltip explains why a startable trial is disabled. Passing null removes it in every
        // other case, so it does not linger after an elder comes near.
        startButton.m_257544_(manualAction.isStartable() && !elderNearby
                ? Tooltip.m_257550_(Component.m_237115_("cultivation.quest_screen.elder_required_tooltip"))
                : null);
        // Track is clickable whenever it is shown. Its label switches between track and untrack
        // based on ClientQuestTracker, so one button handles both.
        trackButton.f_93624_ = mission != null && !removableSecondary;
        trackButton.f_93623_ = trackButton.f_93624_;
        trackButton.m_93666_(mission != null && ClientQuestTracker.isTracking(mission.id())
                ? Component.m_237115_("cultivation.quest_screen.untrack")
                : Component.m_237115_("cultivation.quest_screen.track"));
        removeButton.f_93624_ = removableSecondary;
        removeButton.f_93623_ = removableSecondary;
        // Depends only on the story state, not on the selected mission. On the secondary tab it is
        // always hidden.
        boolean canReincarnate = activeTab == MAIN_TAB && hasCompletedFinalStory(data);
        reincarnateButton.f_93624_ = canReincarnate;
        reincarnateButton.f_93623_ = canReincarnate;
    }

    /**
     * Hiding forces every button off. Showing turns the two sub-tabs back on, but each action
     * button only keeps whatever visibility it already had, so it can never turn an action button
     * on by itself.
     */
    private void setWidgetVisibility(boolean visible) {
        if (mainTab != null) mainTab.f_93624_ = visible;
        if (secondaryTab != null) secondaryTab.f_93624_ = visible;
        if (claimButton != null) claimButton.f_93624_ = visible && claimButton.f_93624_;
        if (startButton != null) startButton.f_93624_ = visible && startButton.f_93624_;
        if (trackButton != null) trackButton.f_93624_ = visible && trackButton.f_93624_;
        if (removeButton != null) removeButton.f_93624_ = visible && removeButton.f_93624_;
        if (reincarnateButton != null) reincarnateButton.f_93624_ = visible && reincarnateButton.f_93624_;
    }

    /**
     * Keeps the buttons in step with server updates that arrive between frames.
     */
    public void tick() {
        updateWidgets();
    }

    private void trackActiveQuest() {
        Mission mission = selectedMissionForActiveTab();
        if (mission == null) return;
        ClientQuestTracker.toggle(mission);
        updateWidgets();
    }

    /**
     * Checks the status again before acting, since the button may have been enabled from an older
     * snapshot. A mission with a trait reward opens a decision screen instead of claiming
     * directly. Any other mission sends CLAIM at once.
     */
    private void claimActiveQuest() {
        Mission mission = selectedMissionForActiveTab();
        if (mission == null || missionStatus(ClientCultivationCache.local(), mission.id())
                != MissionStatus.READY_TO_CLAIM) {
            return;
        }
        // A mission without a trait reward falls back to PendingReward.NONE, which sends it down
        // the direct CLAIM path.
        PendingReward reward = mission.traitReward().orElse(PendingReward.NONE);
        if (!reward.isEmpty()) {
            minecraft.m_91152_(new TraitRewardDecisionScreen(
                    navigationParent(), mission.id(), reward.rewardId()));
            return;
        }
        ModNetwork.sendMissionAction(mission.id(),
                ServerboundMissionActionPacket.Action.CLAIM);
    }

    /**
     * Applies the same startable and nearby-elder checks that enable the button. Sending START is
     * skipped when the click no longer fits the current snapshot.
     */
    private void startSelectedObjective() {
        Mission mission = selectedMissionForActiveTab();
        if (mission == null) return;
        MissionPresentation.ManualAction action = MissionPresentation.manualAction(mission,
                ClientCultivationCache.local().missionData());
        // The && binds tighter than ||, so this returns when the action is not startable, or when
        // it is a trial with no elder in range.
        if (!action.isStartable() || action.isTrial() && !hasNearbyUnknownElder()) return;
        ModNetwork.sendMissionAction(mission.id(),
                ServerboundMissionActionPacket.Action.START);
        // Disables the button only until the next updateWidgets call, from render or tick,
        // recomputes it from the snapshot.
        startButton.f_93623_ = false;
    }

    /**
     * Needs both the client player and the level. It looks for AnciaoDesconhecidoEntity instances
     * that match the given predicate within the player's bounding box widened by 16 on each side.
     * With either the player or the level missing, it returns false.
     */
    private boolean hasNearbyUnknownElder() {
        return minecraft != null && minecraft.f_91074_ != null && minecraft.f_91073_ != null
                && !minecraft.f_91073_.m_6443_(AnciaoDesconhecidoEntity.class,
                minecraft.f_91074_.m_20191_().m_82400_(16.0D), entity -> entity.m_6084_()).isEmpty();
    }

    /**
     * An active action shows its running label. Otherwise, a mission whose tag holds a retry flag
     * gets the try-again label before the usual start label. A null mission skips the tag lookup,
     * and a mission with no manual action gets the encounter label, though the button is hidden
     * then.
     */
    private static String startButtonKey(Mission mission, MissionPresentation.ManualAction action) {
        if (action.isActive()) {
            return action.isTrial()
                    ? "cultivation.quest_screen.trial_active"
                    : "cultivation.quest_screen.encounter_active";
        }
        // A null mission gives a view over null, whose retryPending is false. That lets the key be
        // chosen even with nothing selected.
        CompoundTagView entry = new CompoundTagView(mission == null ? null
                : ClientCultivationCache.local().missionData().m_128469_("Mission_" + mission.id()));
        if (entry.retryPending()) {
            return "cultivation.quest_screen.try_again";
        }
        return action.isTrial()
                ? "cultivation.quest_screen.start_trial"
                : "cultivation.quest_screen.start_encounter";
    }

    /**
     * Wraps a mission tag that may be null. retryPending is true when any of its four
     * retry-related boolean flags is set.
     */
    private record CompoundTagView(CompoundTag tag) {
        private boolean retryPending() {
            return tag != null && (tag.m_128471_("RetryPending")
                    || tag.m_128471_("DeathResetPending")
                    || tag.m_128471_("SpeedRetryPending")
                    || tag.m_128471_("EncounterRetry"));
        }
    }

    /**
     * Guards the same conditions as removableSecondary. The mission stops being tracked and is
     * hidden locally at once through pendingRemovalMissionId. The selection moves to the first
     * remaining mission, and the list scrolls back to the top.
     */
    private void removeSelectedSecondaryQuest() {
        Mission mission = selectedMissionForActiveTab();
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        if (activeTab != SECONDARY_TAB || mission == null
                || mission.type() != MissionType.SECONDARY
                || missionStatus(data, mission.id()) != MissionStatus.COMPLETED) {
            return;
        }
        int removedMissionId = mission.id();
        ClientQuestTracker.clearIfTracking(removedMissionId);
        // Must be set before the remaining list is built below, so that the list already leaves
        // out the mission being removed.
        pendingRemovalMissionId = removedMissionId;
        ModNetwork.sendMissionAction(removedMissionId,
                ServerboundMissionActionPacket.Action.REMOVE);
        // Uses the data read before the request was sent. The pending id, not a server reply, is
        // what hides the removed mission here.
        List<Mission> remainingMissions = visibleSecondaryMissions(data);
        selectedSecondaryMissionId = remainingMissions.isEmpty() ? 0 : remainingMissions.get(0).id();
        listScroll = 0;
        updateWidgets();
    }

    /**
     * Switching tabs resets both scroll positions, so an offset from one tab's content is never
     * applied to the other. The main tab keeps the last secondary selection, but the secondary tab
     * always starts on its first visible mission, or on 0 when there is none.
     */
    private void setActiveTab(int tab) {
        activeTab = tab;
        detailScroll = 0;
        maximumDetailScroll = 0;
        listScroll = 0;
        if (activeTab == SECONDARY_TAB) {
            List<Mission> visibleMissions = visibleSecondaryMissions(ClientCultivationCache.local());
            if (!visibleMissions.isEmpty()) {
                selectedSecondaryMissionId = visibleMissions.get(0).id();
            } else {
                selectedSecondaryMissionId = 0;
            }
        }
        updateWidgets();
    }

    /**
     * Handles only left clicks on the secondary tab. It walks the same rows as
     * renderSecondaryQuests and selects the row under the pointer. Choosing a new mission resets
     * the detail scroll. It returns false when no row was hit, so the caller can pass the click
     * on.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (activeTab != SECONDARY_TAB || button != 0) return false;
        int x = panelX();
        int y = panelY();
        int listX = x + 16;
        int listY = contentTopY(y);
        int listWidth = secondaryListWidth();
        int entryHeight = 22;
        List<Mission> visibleMissions = visibleSecondaryMissions(ClientCultivationCache.local());
        for (int index = listScroll; index < visibleMissions.size(); index++) {
            int entryY = listY + 4 + (index - listScroll) * entryHeight;
            // y + panelHeight - 42 is the same value as listBottom - 2 in the render loop, so a
            // click can never reach a row that is not drawn.
            if (entryY + entryHeight > y + panelHeight() - 42) break;
            if (mouseX >= listX + 3 && mouseX < listX + listWidth - 3
                    && mouseY >= entryY && mouseY < entryY + entryHeight - 2) {
                selectedSecondaryMissionId = visibleMissions.get(index).id();
                detailScroll = 0;
                maximumDetailScroll = 0;
                updateWidgets();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it used the wheel. It returns false when the pointer is outside both
     * regions, or when the details fit without scrolling.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int listX = panelX() + 16;
        int listY = contentTopY(panelY());
        int listWidth = secondaryListWidth();
        // Over the secondary list, a positive delta scrolls it up a row; elsewhere the detail card
        // scrolls.
        if (activeTab == SECONDARY_TAB && mouseX >= listX && mouseX < listX + listWidth
                && mouseY >= listY && mouseY < panelY() + panelHeight() - 40) {
            // Only the sign of delta is used, so one wheel step moves one row regardless of its
            // size.
            listScroll = Mth.m_14045_(listScroll - (int) Math.signum(delta), 0,
                    maximumListScroll(visibleSecondaryMissions(ClientCultivationCache.local()).size()));
            return true;
        }
        // The detail region spans the full panel width, from 56 px below the panel top to 34 px
        // above the bottom. On the secondary tab, a pointer over the list is handled above before
        // this check.
        if (maximumDetailScroll <= 0 || mouseX < panelX() || mouseX >= panelX() + panelWidth()
                || mouseY < panelY() + 56 || mouseY >= panelY() + panelHeight() - 34) {
            return false;
        }
        // Moves 18 px per wheel step.
        detailScroll = Mth.m_14045_(detailScroll - (int) Math.signum(delta) * 18,
                0, maximumDetailScroll);
        return true;
    }

    /**
     * A third of the panel, kept between 112 and 156 px. A 520 px panel gives 173, which is capped
     * to 156; a 300 px panel gives 100, which is raised to 112.
     */
    private int secondaryListWidth() {
        return Math.min(156, Math.max(112, panelWidth() / 3));
    }

    /** Missions past the rows that fit above the list's cutoff, so the last one can reach the bottom row. */
    private int maximumListScroll(int missionCount) {
        // contentTopY(0) gives just the top offset. With the 66 px embedded offset and a 330 px
        // panel, (330 - 42 - 70) / 22 = 9 rows, so 12 missions allow a scroll of 3.
        int rows = (panelHeight() - 42 - (contentTopY(0) + 4)) / 22;
        return Math.max(0, missionCount - rows);
    }

    /**
     * Draws the wrapped lines one font line plus 2 px apart and returns the height they took. That
     * height is what renderMissionDetails adds to currentY to place the next item.
     */
    private int drawWrapped(GuiGraphics graphics, Component component, int x, int y, int maxWidth, int color) {
        List<FormattedCharSequence> lines = font.m_92923_(component, maxWidth);
        int lineY = y;
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(font, line, x, lineY, color, false);
            lineY += font.f_92710_ + 2;
        }
        // n lines take n font lines plus 2 px between each pair. If font.f_92710_ is 9, three
        // lines take 27 + 4 = 31. Text that wraps to no lines still reserves one line.
        return lines.isEmpty() ? font.f_92710_
                : lines.size() * font.f_92710_ + Math.max(0, lines.size() - 1) * 2;
    }

    /**
     * Shrinks text that is too wide to fit instead of cutting it off. Text that fits is drawn at
     * full size. Scaling comes after the move to (x, y), so the left edge stays at x.
     */
    private void drawScaledString(GuiGraphics graphics, Component component, int x, int y,
                                  int maximumWidth, int color) {
        int textWidth = font.m_92852_(component);
        // A 200 px label in a 140 px slot gets a scale of 0.7. The font's line height shrinks by
        // the same factor.
        float scale = textWidth > maximumWidth ? maximumWidth / (float) textWidth : 1.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(font, component, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Centers a label on centerX. It shrinks the same way as drawScaledString when the label is
     * too wide.
     */
    private void drawScaledCenteredString(GuiGraphics graphics, Component component, int centerX, int y,
                                          int maximumWidth, int color) {
        int textWidth = font.m_92852_(component);
        float scale = textWidth > maximumWidth ? maximumWidth / (float) textWidth : 1.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // The offset is half of the unscaled width and is applied after scaling. The scaled text
        // therefore stays centered on centerX.
        graphics.m_280614_(font, component, -textWidth / 2, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Reads the mission's "Status" string as a MissionStatus name. Any value that is not one of
     * the enum's names is treated as LOCKED.
     */
    private static MissionStatus missionStatus(ClientCultivationCache.CultivationSnapshot data, int id) {
        try {
            return MissionStatus.valueOf(data.missionData().m_128469_("Mission_" + id)
                    .m_128461_("Status"));
        } catch (IllegalArgumentException ignored) {
            return MissionStatus.LOCKED;
        }
    }

    /**
     * Keeps registry order and leaves out missions that are locked, flagged Removed by the server,
     * or awaiting a local removal. The list, mouse and button code all use this filter, so their
     * indexes match each other.
     */
    private List<Mission> visibleSecondaryMissions(
            ClientCultivationCache.CultivationSnapshot data) {
        return MissionRegistry.SECONDARY_QUESTS.stream()
                .filter(mission -> missionStatus(data, mission.id()) != MissionStatus.LOCKED)
                .filter(mission -> !missionRemoved(data, mission.id()))
                .filter(mission -> mission.id() != pendingRemovalMissionId)
                .toList();
    }

    /**
     * Read from the mission's own tag, so a mission counts as removed only once the server's data
     * sets the flag.
     */
    private static boolean missionRemoved(
            ClientCultivationCache.CultivationSnapshot data, int id) {
        return data.missionData().m_128469_("Mission_" + id).m_128471_("Removed");
    }

    /**
     * True only when the main index has moved past the last main quest and that quest is
     * COMPLETED. MAIN_QUESTS must hold at least one mission.
     */
    private static boolean hasCompletedFinalStory(ClientCultivationCache.CultivationSnapshot data) {
        Mission finalMission = MissionRegistry.MAIN_QUESTS.get(MissionRegistry.MAIN_QUESTS.size() - 1);
        return data.activeMainQuestIndex() >= MissionRegistry.MAIN_QUESTS.size()
                && missionStatus(data, finalMission.id()) == MissionStatus.COMPLETED;
    }

    /**
     * On the main tab, returns the current main quest by index, or null when the index maps to
     * none. On the secondary tab, returns the selected mission only if it is still visible, so a
     * hidden or 0 selection gives null.
     */
    private Mission selectedMissionForActiveTab() {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        if (activeTab == MAIN_TAB) {
            return MissionRegistry.mainAtIndex(data.activeMainQuestIndex()).orElse(null);
        }
        return visibleSecondaryMissions(data).stream()
                .filter(mission -> mission.id() == selectedSecondaryMissionId)
                .findFirst()
                .orElse(null);
    }

    /**
     * A stored negative progress value is shown as 0.
     */
    private static int missionProgress(ClientCultivationCache.CultivationSnapshot data, int id) {
        return Math.max(0, data.missionData().m_128469_("Mission_" + id).m_128451_("Progress"));
    }

    /**
     * Turns the description key into the reward key, so "x.description" becomes "x.reward". Every
     * occurrence of ".description" is replaced.
     */
    private static String rewardKey(Mission mission) {
        return mission.descriptionKey().replace(".description", ".reward");
    }

    /**
     * The lowercase enum name finishes the key, so READY_TO_CLAIM becomes
     * "...status.ready_to_claim". Locale.ROOT keeps that case mapping the same under every default
     * locale.
     */
    private static String statusKey(MissionStatus status) {
        return "cultivation.menu.missions.status." + status.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The panel bounds are always the ones from initEmbedded, so every layout helper is tied to
     * the embedded panel.
     */
    private int panelWidth() { return embeddedWidth; }
    private int panelHeight() { return embeddedHeight; }
    private int panelX() { return embeddedX; }
    private int panelY() { return embeddedY; }
    /**
     * The panel top plus the space for the navigation and the sub-tab row. Both the list and the
     * details card start here.
     */
    private int contentTopY(int panelY) { return panelY + (embedded ? 66 : 62); }
    private CultivationMenuScreen navigationParent() { return owner; }
}
