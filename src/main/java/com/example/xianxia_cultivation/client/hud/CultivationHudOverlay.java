/*
 * Draws the cultivator HUD in the top-left corner: a vitals panel with the player's avatar, health
 * and qi bars and a realm strip, then a tracked-mission box under it, then Dao-gain notifications
 * under whatever was drawn last, and optionally a keybind helper near the bottom. render is the
 * only public method and returns early behind blocking screens, the debug overlay or spectator
 * mode, or when the cached snapshot says the player is not a cultivator. The quest box returns the
 * next free y, so notifications stack directly under it, or under the vitals panel when no mission
 * is shown. Mission status and progress are read from the snapshot's mission NBT, one compound per
 * mission under "Mission_<id>".
 */
package com.example.xianxia_cultivation.client.hud;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientKeyMappings;
import com.example.xianxia_cultivation.client.ClientQuestTracker;
import com.example.xianxia_cultivation.client.screen.NPCDialogueScreen;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionPresentation;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.mission.MissionType;

import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Holds no state of its own; every value is read from the client, the cultivation cache and the
 * quest tracker on each call, so the overlay can be redrawn every frame.
 */
public final class CultivationHudOverlay {
    private static final ResourceLocation HEALTH_ICON = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation", "textures/gui/health_icon.png");
    private static final ResourceLocation QI_ICON = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation", "textures/gui/qi_icon.png");

    private static final int PANEL_X = 8;
    private static final int PANEL_Y = 8;
    private static final int PANEL_WIDTH = 220;
    private static final int MAIN_PANEL_HEIGHT = 52;
    private static final int REALM_GAP = 3;
    private static final int REALM_HEIGHT = 15;
    /**
     * Total vitals height is 52 + 3 + 15 = 70, so the quest box starts at 8 + 70 + 6 = 84.
     */
    private static final int PANEL_HEIGHT = MAIN_PANEL_HEIGHT + REALM_GAP + REALM_HEIGHT;
    private static final int AVATAR_SIZE = 42;
    /**
     * Metric rows start 55 px into the panel, past the 42 px avatar drawn at x+7, which ends at
     * x+49.
     */
    private static final int METRIC_X_OFFSET = 55;
    private static final int METRIC_WIDTH = 158;
    private static final int BAR_HEIGHT = 5;
    private static final int HEALTH_FILL = -3652533;

    private static final int QUEST_PADDING = 4;
    private static final int QUEST_LINE_SPACING = 1;
    private static final int QUEST_SECTION_SPACING = 3;
    private static final int QUEST_BACKGROUND = -653717481;
    private static final int QUEST_BORDER = -1336710278;
    private static final int QUEST_OBJECTIVE = -5391934;

    /**
     * A two-column keybind panel is 2 * 124 + 8 = 256 px wide.
     */
    private static final int KEY_ROW_HEIGHT = 15;
    private static final int KEY_COLUMN_WIDTH = 124;

    private CultivationHudOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        var minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || shouldHideHud(minecraft, player)) {
            return;
        }

        // The snapshot is the client's cached copy of cultivation state; players who are not
        // cultivators see none of this HUD.
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        if (!data.isCultivator()) {
            return;
        }

        // Convert raw window mouse coordinates into GUI-scaled coordinates
        float mouseX = (float) (minecraft.f_91067_.m_91589_() * screenWidth
                / Math.max(1, minecraft.m_91268_().m_85443_()));
        // Math.max(1, ...) keeps a zero-size window from dividing by zero; e.g. a raw x of 960 in
        // a 1920 px window with a 480 px scaled width gives 240.
        float mouseY = (float) (minecraft.f_91067_.m_91594_() * screenHeight
                / Math.max(1, minecraft.m_91268_().m_85444_()));

        // The mouse position only steers the avatar's gaze toward the cursor.
        renderVitalsPanel(graphics, minecraft.f_91062_, player, data, mouseX, mouseY);
        // The quest box sits 6 px under the vitals panel; the returned y is where notifications
        // may start, unchanged when no box is drawn.
        int notificationY = renderQuestOverlay(graphics, minecraft.f_91062_, data,
                PANEL_X, PANEL_Y + PANEL_HEIGHT + 6);
        ClientDaoGainNotification.render(graphics, minecraft.f_91062_, PANEL_X + 4,
                notificationY);

        // The keybind helper is opt-in through the client config and is drawn last, over anything
        // it overlaps.
        if (ClientConfig.showKeybindHUD) {
            renderKeybindHelper(graphics, minecraft.f_91062_, screenHeight);
        }
    }

    /**
     * Hides the HUD behind NPC dialogue, chat and any screen that pauses the game, while the debug
     * overlay is shown, and for spectators; other open screens, such as the inventory, leave it
     * visible.
     */
    private static boolean shouldHideHud(Minecraft minecraft, Player player) {
        return minecraft.f_91080_ instanceof NPCDialogueScreen
                || minecraft.f_91080_ instanceof ChatScreen
                || (minecraft.f_91080_ != null && minecraft.f_91080_.m_7043_())
                || minecraft.f_91066_.f_92063_
                || player.m_5833_();
    }

    /**
     * Draws the 220x52 main panel over a drop shadow offset by (2,3), then the avatar, two metric
     * rows 21 px apart, and a separate 15 px realm strip 3 px below.
     */
    private static void renderVitalsPanel(GuiGraphics graphics, Font font, LocalPlayer player,
                                          ClientCultivationCache.CultivationSnapshot data, float mouseX, float mouseY) {
        int x = PANEL_X;
        int y = PANEL_Y;

        // The shadow goes first so the panel fill painted next covers all of it except its right
        // and bottom edges.
        graphics.m_280509_(x + 2, y + 3, x + PANEL_WIDTH + 2, y + MAIN_PANEL_HEIGHT + 3, -1509949440);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + MAIN_PANEL_HEIGHT, -401531865);
        CultivationUiTheme.drawBorder(graphics, x, y, PANEL_WIDTH, MAIN_PANEL_HEIGHT, -11310214);

        renderAvatar(graphics, player, x + 7, y + 6, mouseX, mouseY);

        int metricX = x + METRIC_X_OFFSET;
        int rowY = y + 5;
        renderMetric(
                graphics,
                font,
                metricX,
                rowY,
                HEALTH_ICON,
                Component.m_237115_("cultivation.hud.health"),
                formatHealth(player.m_21223_()) + " / " + formatHealth(player.m_21233_()),
                player.m_21223_(),
                player.m_21233_(),
                HEALTH_FILL);

        rowY += 21;
        // The qi divisor is floored at 1 so a max qi of 0 gives an empty bar instead of a division
        // by zero; the bar color follows the player's aura color.
        renderMetric(
                graphics,
                font,
                metricX,
                rowY,
                QI_ICON,
                Component.m_237115_("cultivation.hud.qi"),
                data.qi() + " / " + data.maxQi(),
                data.qi(),
                Math.max(1, data.maxQi()),
                CultivationUiTheme.qiColor(data.auraColorRgb()));

        int realmY = y + MAIN_PANEL_HEIGHT + REALM_GAP;
        graphics.m_280509_(x, realmY, x + PANEL_WIDTH, realmY + REALM_HEIGHT, -401531865);
        // A 2 px accent stripe marks the left edge of the realm strip.
        graphics.m_280509_(x, realmY, x + 2, realmY + REALM_HEIGHT, -2706339);
        CultivationUiTheme.drawBorder(graphics, x, realmY, PANEL_WIDTH, REALM_HEIGHT, -2142016646);
        // Realm text is shrunk to fit 208 px (220 - 12) instead of wrapping.
        drawScaledString(graphics, font,
                Component.m_237110_("cultivation.hud.realm_badge", realmLabel(data)),
                x + 7, realmY + 3, PANEL_WIDTH - 12, -1577745);
    }

    /**
     * Draws the framed avatar box with corner accents, then the live player model clipped to the
     * box interior.
     */
    private static void renderAvatar(GuiGraphics graphics, LocalPlayer player, int x, int y, float mouseX, float mouseY) {
        graphics.m_280509_(x, y, x + AVATAR_SIZE, y + AVATAR_SIZE, -652794576);
        CultivationUiTheme.drawBorder(graphics, x, y, AVATAR_SIZE, AVATAR_SIZE, -11310214);
        // Corner accents: top-left and bottom-right
        graphics.m_280509_(x + 2, y + 2, x + 12, y + 3, -5665203);
        graphics.m_280509_(x + 2, y + 2, x + 3, y + 12, -5665203);
        graphics.m_280509_(x + AVATAR_SIZE - 12, y + AVATAR_SIZE - 3,
                x + AVATAR_SIZE - 2, y + AVATAR_SIZE - 2, -5665203);
        graphics.m_280509_(x + AVATAR_SIZE - 3, y + AVATAR_SIZE - 12,
                x + AVATAR_SIZE - 2, y + AVATAR_SIZE - 2, -5665203);

        // The model is anchored 17 px below the box's bottom edge, so the scissor rectangle crops
        // its lower part.
        int entityX = x + AVATAR_SIZE / 2;
        int entityY = y + AVATAR_SIZE + 17;
        // Gaze offsets are clamped to ±35 horizontally and ±30 vertically; e.g. a cursor 100 px
        // right of the model's center gives -100, clamped to -35.
        float lookX = Mth.m_14036_((float) entityX - mouseX, -35.0F, 35.0F);
        float lookY = Mth.m_14036_(y + 18.9F - mouseY, -30.0F, 30.0F);
        // The scissor keeps the model inside the 1 px border; the finally block pops the pose and
        // disables the scissor even if model rendering throws, so later HUD elements are not
        // clipped.
        graphics.m_280588_(x + 1, y + 1, x + AVATAR_SIZE - 1, y + AVATAR_SIZE - 1);
        graphics.m_280168_().m_85836_();
        try {
            InventoryScreen.m_274545_(
                    graphics, entityX, entityY, 28, lookX, lookY, player);
        } finally {
            graphics.m_280168_().m_85849_();
            graphics.m_280618_();
        }
    }

    /**
     * Draws one metric row: a 9 px icon, the label on the left, the value right-aligned, and a 5
     * px bar 12 px below the text.
     */
    private static void renderMetric(GuiGraphics graphics, Font font, int x, int y, ResourceLocation icon,
                                     Component label, String value, float current, float max, int fill) {
        graphics.m_280411_(icon, x, y, 9, 9, 0.0F, 0.0F, 16, 16, 16, 16);

        Component valueText = Component.m_237113_(value);
        // The value may use at most max(44, 158 - 74) = 84 px.
        int valueMaxWidth = Math.max(44, METRIC_WIDTH - 74);
        int renderedValueWidth = Math.min(font.m_92852_(valueText), valueMaxWidth);
        // The label gets the width the value leaves, at least 22 px; e.g. a 40 px value leaves 158
        // - 40 - 17 = 101 px.
        CultivationUiTheme.drawScaledString(graphics, font, label, x + 12, y,
                Math.max(22, METRIC_WIDTH - renderedValueWidth - 17),
                -5391934, true);
        CultivationUiTheme.drawRightAlignedScaledString(graphics, font, valueText, x + METRIC_WIDTH, y,
                valueMaxWidth, -1577745, true);

        int barY = y + 12;
        graphics.m_280509_(x, barY, x + METRIC_WIDTH, barY + BAR_HEIGHT, -502854639);
        CultivationUiTheme.drawBorder(graphics, x, barY, METRIC_WIDTH, BAR_HEIGHT, 1079208826);
        // The fill ratio is clamped to [0,1] with the divisor floored at 1; e.g. 15 of 20 health
        // gives round(156 * 0.75) = 117 px.
        int fillWidth = Math.round((METRIC_WIDTH - 2) * Math.min(1.0F, Math.max(0.0F, current / Math.max(1.0F, max))));
        graphics.m_280509_(x + 1, barY + 1, x + 1 + fillWidth, barY + BAR_HEIGHT - 1, fill);
        // A lighter 1 px highlight runs along the top of the fill and is skipped when the bar is
        // empty.
        if (fillWidth > 0) {
            graphics.m_280509_(x + 1, barY + 1, x + 1 + fillWidth, barY + 2,
                    CultivationUiTheme.blend(fill, 0xFFFFFFFF, 0.26F));
        }
    }

    /**
     * Draws shadowed text scaled down uniformly when wider than maximumWidth; e.g. 260 px of text
     * in 208 px gets scale 0.8. Text that fits is never enlarged.
     */
    private static void drawScaledString(GuiGraphics graphics, Font font, Component text, int x, int y,
                                         int maximumWidth, int color) {
        int textWidth = font.m_92852_(text);
        float scale = textWidth > maximumWidth ? (float) maximumWidth / textWidth : 1.0F;
        graphics.m_280168_().m_85836_();
        // Translating before scaling keeps the text's top-left at (x, y) while only its size
        // shrinks.
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(font, text, 0, 0, color, true);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Draws the tracked mission box and returns the y for the next element, 4 px under the box, or
     * y itself when nothing is drawn.
     */
    private static int renderQuestOverlay(GuiGraphics graphics, Font font,
                                          ClientCultivationCache.CultivationSnapshot data, int x, int y) {
        OptionalInt trackedId = ClientQuestTracker.trackedMissionId();
        if (trackedId.isEmpty()) {
            return y;
        }

        // An id that is no longer in the registry is cleared from the tracker, and nothing is
        // drawn.
        Mission mission = MissionRegistry.byId(trackedId.getAsInt()).orElse(null);
        if (mission == null) {
            ClientQuestTracker.clearIfTracking(trackedId.getAsInt());
            return y;
        }

        MissionStatus status = missionStatus(data, mission.id());
        // A missing mission compound reads as empty, so Removed defaults to false.
        boolean removed = data.missionData().m_128469_("Mission_" + mission.id()).m_128471_("Removed");
        // Locked, completed or removed missions stop being tracked; any other status stays on
        // screen.
        if (removed || status == MissionStatus.LOCKED || status == MissionStatus.COMPLETED) {
            ClientQuestTracker.clearIfTracking(mission.id());
            return y;
        }

        Component title = Component.m_237110_(
                mission.type() == MissionType.MAIN
                        ? "cultivation.quest_tracker.main"
                        : "cultivation.quest_tracker.secondary",
                Component.m_237115_(mission.titleKey()));
        // Progress is capped at the target, e.g. 7 of 5 shows as 5 of 5.
        int progress = Math.min(mission.target(), missionProgress(data, mission.id()));
        Component progressText = Component.m_237110_(
                "cultivation.quest_tracker.progress_compact",
                progress,
                mission.target());
        Component objectiveText = Component.m_237110_(
                "cultivation.quest_tracker.objective_bullet",
                getShortObjectiveText(mission, data));

        int maximumContentWidth = 212;
        int progressWidth = font.m_92852_(progressText);
        // The title wraps in the width left beside the counter with a 6 px gap, but never below 48
        // px; e.g. a 30 px counter leaves 212 - 30 - 6 = 176 px.
        int titleWidth = Math.max(48, maximumContentWidth - progressWidth - 6);
        List<FormattedCharSequence> titleLines = font.m_92923_(title, titleWidth);
        List<FormattedCharSequence> objectiveLines = font.m_92923_(objectiveText, maximumContentWidth);

        // The first title line shares its row with the progress counter
        int contentWidth = progressWidth;
        // Content width is the widest line, with the counter counted on the first title row;
        // starting from progressWidth covers an empty title.
        for (int index = 0; index < titleLines.size(); index++) {
            int lineWidth = font.m_92724_(titleLines.get(index));
            contentWidth = Math.max(contentWidth, index == 0
                    ? lineWidth + 6 + progressWidth
                    : lineWidth);
        }
        for (FormattedCharSequence line : objectiveLines) {
            contentWidth = Math.max(contentWidth, font.m_92724_(line));
        }

        // Adds 4 px padding on each side and caps the box at 220 px, the vitals panel's width.
        int boxWidth = Math.min(220, contentWidth + QUEST_PADDING * 2);
        int titleHeight = blockHeight(font, titleLines);
        int objectiveHeight = blockHeight(font, objectiveLines);
        // E.g. one title line and two objective lines in a 9 px font give 8 + 9 + 3 + (18 + 1) =
        // 39 px.
        int boxHeight = QUEST_PADDING * 2 + titleHeight + QUEST_SECTION_SPACING + objectiveHeight;

        // The border color fills the whole box, then the background is inset 1 px, leaving a 1 px
        // frame.
        graphics.m_280509_(x, y, x + boxWidth, y + boxHeight, QUEST_BORDER);
        graphics.m_280509_(x + 1, y + 1, x + boxWidth - 1, y + boxHeight - 1, QUEST_BACKGROUND);

        int textX = x + QUEST_PADDING;
        int currentY = y + QUEST_PADDING;
        for (FormattedCharSequence line : titleLines) {
            graphics.m_280649_(font, line, textX, currentY, -1577745, true);
            currentY += font.f_92710_ + QUEST_LINE_SPACING;
        }
        // The counter is right-aligned on the first title row and changes color when the mission
        // is ready to claim.
        graphics.m_280614_(font, progressText,
                x + boxWidth - QUEST_PADDING - progressWidth, y + QUEST_PADDING,
                status == MissionStatus.READY_TO_CLAIM ? -9392764 : -1577745,
                true);

        // The objective starts after the full title block height, which matches where the title
        // loop left off.
        currentY = y + QUEST_PADDING + titleHeight + QUEST_SECTION_SPACING;
        for (FormattedCharSequence line : objectiveLines) {
            graphics.m_280649_(font, line, textX, currentY, QUEST_OBJECTIVE, true);
            currentY += font.f_92710_ + QUEST_LINE_SPACING;
        }
        return y + boxHeight + 4;
    }

    /**
     * Height of wrapped lines with 1 px between them; e.g. 3 lines at 9 px give 27 + 2 = 29. An
     * empty list still reserves one line so the box keeps a minimum height.
     */
    private static int blockHeight(Font font, List<FormattedCharSequence> lines) {
        if (lines.isEmpty()) {
            return font.f_92710_;
        }
        return lines.size() * font.f_92710_ + (lines.size() - 1) * QUEST_LINE_SPACING;
    }

    /**
     * Swaps known mission descriptions for shorter tracker objectives; mission id 113 takes its
     * key from MissionPresentation based on the mission data, and any other description falls back
     * to its full key.
     */
    private static Component getShortObjectiveText(Mission mission, ClientCultivationCache.CultivationSnapshot data) {
        if (mission.id() == 113) {
            return Component.m_237115_(
                    MissionPresentation.objectiveKey(mission, data.missionData()));
        }
        return Component.m_237115_(switch (mission.descriptionKey()) {
            case "mission.xianxia_cultivation.reach_foundation.description",
                    "mission.xianxia_cultivation.foundation_breakthrough.description" ->
                    "cultivation.quest_tracker.objective.advance_realm";
            case "mission.xianxia_cultivation.rival_cultivators.description" ->
                    "cultivation.quest_tracker.objective.defeat_rivals";
            case "mission.xianxia_cultivation.qi_condensation_peak.description" ->
                    "cultivation.quest_tracker.objective.complete_peak_trials";
            case "mission.xianxia_cultivation.nether_reversal.description" ->
                    "cultivation.quest_tracker.objective.reflect_ghast_fireball";
            case "mission.xianxia_cultivation.core_dominion.description" ->
                    "cultivation.quest_tracker.objective.core_dominion";
            case "mission.xianxia_cultivation.refining_fist.description" ->
                    "cultivation.quest_tracker.objective.flawless_cultivators";
            default -> mission.descriptionKey();
        });
    }

    /**
     * Lays out the HUD key bindings in one column, or two when the GUI-scaled width is at least
     * 450, filled column by column; e.g. 11 mappings in two columns give 6 rows, with indices 0-5
     * on the left and 6-10 on the right.
     */
    private static void renderKeybindHelper(GuiGraphics graphics, Font font, int screenHeight) {
        KeyMapping[] mappings = ClientKeyMappings.hudKeyMappings();
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        boolean twoColumns = screenWidth >= 450;
        int columns = twoColumns ? 2 : 1;
        int rows = (mappings.length + columns - 1) / columns;
        int panelWidth = columns * KEY_COLUMN_WIDTH + 8;
        int panelHeight = rows * KEY_ROW_HEIGHT + 7;
        int panelX = 5;
        // The panel sits 5 px above the bottom edge but never starts above y=82, below the 78 px
        // vitals panel; on short screens it can therefore run past the bottom.
        int panelY = Math.max(82, screenHeight - panelHeight - 5);

        graphics.m_280509_(panelX, panelY, panelX + panelWidth, panelY + panelHeight, -2113467117);
        CultivationUiTheme.drawBorder(graphics, panelX, panelY, panelWidth, panelHeight, 1079208826);

        for (int index = 0; index < mappings.length; index++) {
            KeyMapping mapping = mappings[index];
            int column = twoColumns ? index / rows : 0;
            int row = twoColumns ? index % rows : index;
            int x = panelX + 4 + column * KEY_COLUMN_WIDTH;
            int y = panelY + 4 + row * KEY_ROW_HEIGHT;
            Component key = mapping.m_90863_();
            // Keycap width is the key name plus 10 px, clamped to 22-38 px; the action label
            // shrinks to fit the rest of the column.
            int keyWidth = Mth.m_14045_(font.m_92852_(key) + 10, 22, 38);
            // The final argument tells the keycap whether the key is currently held down.
            CultivationUiTheme.drawKeycap(graphics, font, key, x, y, keyWidth, 12, mapping.m_90857_());
            CultivationUiTheme.drawScaledString(graphics, font, keybindAction(mapping),
                    x + keyWidth + 5, y + 2, KEY_COLUMN_WIDTH - keyWidth - 9,
                    CultivationUiTheme.withAlpha(-5391934, 210), true);
        }
    }

    /**
     * Matches by identity against the known mappings and returns each one's label key; any other
     * mapping gets a generic unknown label.
     */
    private static Component keybindAction(KeyMapping mapping) {
        if (mapping == ClientKeyMappings.GATHER_QI) {
            return Component.m_237115_("key.xianxia_cultivation.gather_qi");
        }
        if (mapping == ClientKeyMappings.BREAKTHROUGH) {
            return Component.m_237115_("key.xianxia_cultivation.breakthrough");
        }
        if (mapping == ClientKeyMappings.CULTIVATION_MENU) {
            return Component.m_237115_("key.xianxia_cultivation.cultivation_menu");
        }
        if (mapping == ClientKeyMappings.SKILLS_MENU) {
            return Component.m_237115_("key.xianxia_cultivation.skills_menu");
        }
        if (mapping == ClientKeyMappings.SECT_MENU) {
            return Component.m_237115_("key.xianxia_cultivation.sect_menu");
        }
        if (mapping == ClientKeyMappings.POWER_MENU) {
            return Component.m_237115_("key.cultivatorasc.power_menu");
        }
        if (mapping == ClientKeyMappings.REALM_SUPPRESSION) {
            return Component.m_237115_("key.xianxia_cultivation.realm_suppression");
        }
        if (mapping == ClientKeyMappings.GUIDE_MENU) {
            return Component.m_237115_("key.xianxia_cultivation.guide_menu");
        }
        if (mapping == ClientKeyMappings.SWORD_FLIGHT) {
            return Component.m_237115_("key.xianxia_cultivation.sword_flight");
        }
        if (mapping == ClientKeyMappings.AURA_SUPPRESSION) {
            return Component.m_237115_("key.xianxia_cultivation.aura_suppression");
        }
        if (mapping == ClientKeyMappings.TARGET_LOCK) {
            return Component.m_237115_("key.xianxia_cultivation.target_lock");
        }
        return Component.m_237115_("cultivation.hud.keybind.unknown");
    }

    /**
     * Realms with named stages show a stage word; the others show the numeric stage.
     */
    private static Component realmLabel(ClientCultivationCache.CultivationSnapshot data) {
        if (data.displayRealm().hasNamedStages()) {
            return Component.m_237110_("cultivation.realm_display.foundation",
                    realmName(data.displayRealm()), namedStage(data.displayStage()));
        }
        return Component.m_237110_("cultivation.realm_display.stage",
                realmName(data.displayRealm()), data.displayStage());
    }

    private static Component realmName(CultivationRealm realm) {
        return Component.m_237115_(realm.getTranslationKey());
    }

    /**
     * Stages 1-4 map to early through peak; any other value, including 0, shows early.
     */
    private static Component namedStage(int stage) {
        return Component.m_237115_(switch (stage) {
            case 1 -> "cultivation.foundation_stage.early";
            case 2 -> "cultivation.foundation_stage.mid";
            case 3 -> "cultivation.foundation_stage.late";
            case 4 -> "cultivation.foundation_stage.peak";
            default -> "cultivation.foundation_stage.early";
        });
    }

    /**
     * A missing compound or Status string reads as empty, which valueOf rejects, so absent or
     * unknown statuses count as LOCKED.
     */
    private static MissionStatus missionStatus(ClientCultivationCache.CultivationSnapshot data, int missionId) {
        try {
            return MissionStatus.valueOf(data.missionData()
                    .m_128469_("Mission_" + missionId)
                    .m_128461_("Status"));
        } catch (IllegalArgumentException ignored) {
            return MissionStatus.LOCKED;
        }
    }

    /**
     * A missing Progress reads as 0, and negative values are clamped to 0.
     */
    private static int missionProgress(ClientCultivationCache.CultivationSnapshot data, int missionId) {
        return Math.max(0, data.missionData()
                .m_128469_("Mission_" + missionId)
                .m_128451_("Progress"));
    }

    /**
     * Whole values print without decimals and others with one decimal in the root locale, so the
     * separator is always a dot; e.g. 20.0 gives "20" and 7.5 gives "7.5".
     */
    private static String formatHealth(float value) {
        return value == Math.round(value)
                ? Integer.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }
}
