/*
 * Draws a tabbed cultivation menu over a dimmed background. m_7856_ builds six tab buttons, two
 * embedded tab objects (SkillsTab and QuestTab), two settings buttons and two constitution-tab
 * buttons. Each frame, m_88315_ draws the panel, branches on activeTab to one content renderer,
 * re-syncs button flags, lets the superclass draw widgets, then draws constitution tooltips on
 * top. activeTab is the shared state; setActiveTab and updateTabButtons push it to the tab buttons
 * and embedded tabs, and non-cultivators are kept to Skills, Quests and Settings. Player data
 * comes from the ClientCultivationCache and ClientSectCache snapshots, and all geometry is
 * recomputed from the current screen size through the panel helpers.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.CultivationTabButton;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.CultivationCombatMath;
import com.example.xianxia_cultivation.common.CustomDefenseSystem;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds no cached layout: every position is derived on demand from f_96543_ and f_96544_ through
 * panelWidth and panelHeight, so init-time and render-time geometry agree as long as both use the
 * same helpers.
 */
public class CultivationMenuScreen extends Screen {
    /**
     * Icon textures for the four stat rows of the Status tab, drawn through drawStatLine.
     */
    private static final ResourceLocation HEALTH_ICON = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/health_icon.png");
    private static final ResourceLocation ATTACK_ICON = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/attack_icon.png");
    private static final ResourceLocation DEFENSE_ICON = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/defense_icon.png");
    private static final ResourceLocation SPEED_ICON = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/speed_icon.png");
    /**
     * Tab icon textures; each is handed to CultivationTabButton.icon together with TAB_ICON_SIZE
     * and TAB_ICON_TEXTURE_SIZE.
     */
    private static final ResourceLocation TAB_STATUS = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/tab_status.png");
    private static final ResourceLocation TAB_TALENTS = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/tab_talents.png");
    private static final ResourceLocation TAB_CONSTITUTION = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/tab_constitution.png");
    private static final ResourceLocation TAB_SKILLS = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/tab_skills.png");
    private static final ResourceLocation TAB_QUESTS = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/tab_quests.png");
    private static final ResourceLocation TAB_SETTINGS = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/tab_settings.png");

    /**
     * Tab indices double as horizontal slot numbers (x = start + index * stride), and m_7856_
     * relies on their order through the test activeTab < TAB_QUESTS_INDEX, so they must stay 0 to
     * 5 in this order.
     */
    private static final int TAB_STATUS_INDEX = 0;
    private static final int TAB_TALENTS_TRAITS_INDEX = 1;
    private static final int TAB_CONSTITUTION_INDEX = 2;
    /**
     * Public so the skillsTab() factory and outside callers can open the menu straight on Skills.
     */
    public static final int TAB_SKILLS_INDEX = 3;
    private static final int TAB_QUESTS_INDEX = 4;
    private static final int TAB_SETTINGS_INDEX = 5;
    /**
     * Preferred panel size in GUI pixels; responsiveWidth and responsiveHeight receive it together
     * with PANEL_MARGIN and the screen size.
     */
    private static final int PREFERRED_PANEL_WIDTH = 584;
    private static final int PREFERRED_PANEL_HEIGHT = 334;
    private static final int PANEL_MARGIN = 10;
    private static final int TAB_WIDTH = 26;
    private static final int TAB_HEIGHT = 22;
    private static final int TAB_GAP = 4;
    private static final int TAB_ICON_SIZE = 16;
    private static final int TAB_ICON_TEXTURE_SIZE = 64;
    private static final int SETTINGS_BUTTON_HEIGHT = 20;
    /**
     * ARGB colours with full alpha, shared by text, headers and badges across all tabs.
     */
    private static final int GOLD = 0xFFD6B45D;
    private static final int CYAN = 0xFF69AFC0;
    private static final int WHITE = 0xFFE7ECEF;
    private static final int MUTED = 0xFFADB9C2;
    private static final int BORDER = 0xFF536B7A;
    /**
     * Visual range of the alignment bar; karma outside it is pinned to the bar ends, while the
     * printed number stays raw.
     */
    private static final int KARMA_VISUAL_MIN = -1000;
    private static final int KARMA_VISUAL_MAX = 1000;

    /**
     * Index of the tab being shown. It is set by the constructor, possibly redirected in m_7856_,
     * and afterwards changed only through setActiveTab.
     */
    private int activeTab;
    private CultivationTabButton statusTabButton;
    private CultivationTabButton talentsTraitsTabButton;
    private CultivationTabButton constitutionTabButton;
    private CultivationTabButton skillsTabButton;
    private CultivationTabButton questsTabButton;
    private CultivationTabButton settingsTabButton;
    /**
     * Embedded tab objects are created in m_7856_, so they are null before init; every use below
     * checks for null first.
     */
    private SkillsTab skillsTab;
    private QuestTab questTab;
    private Button keybindHudButton;
    private Button customParticlesButton;
    /**
     * Constitution-tab buttons whose visibility follows the active tab while their f_93623_ flag
     * is held false by updateConstitutionButtons.
     */
    private Button evolveRaceButton;
    private Button reconstructBodyButton;

    /**
     * Hover rectangles rewritten by renderConstitutionTab on every frame it runs and read by
     * renderConstitutionTooltips in the same frame. They start EMPTY, which matches nothing, so no
     * tooltip shows before the Constitution tab has been drawn.
     */
    private HoverRegion raceHoverRegion = HoverRegion.EMPTY;
    private HoverRegion transformationHoverRegion = HoverRegion.EMPTY;
    private HoverRegion constitutionHoverRegion = HoverRegion.EMPTY;

    /**
     * Opens on the Status tab; m_7856_ may still redirect a non-cultivator to Quests.
     */
    public CultivationMenuScreen() {
        this(TAB_STATUS_INDEX);
    }

    /**
     * The requested tab passes through Mth.m_14045_ with the Status and Settings indices before
     * being stored; the cultivator check is not made here but later in m_7856_.
     */
    public CultivationMenuScreen(int initialTab) {
        super(Component.m_237115_("cultivation.screen.menu.title"));
        this.activeTab = Mth.m_14045_(initialTab, TAB_STATUS_INDEX, TAB_SETTINGS_INDEX);
    }

    /** Opens the cultivation menu directly on the Skills tab. */
    public static CultivationMenuScreen skillsTab() {
        return new CultivationMenuScreen(TAB_SKILLS_INDEX);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    protected void m_7856_() {
        // Redirects a non-cultivator away from a tab they cannot use. For example, an initial tab
        // of 2 (Constitution) is below 4 and not 3, so it becomes 4 (Quests); Skills (3) and
        // Settings (5) are left alone.
        boolean cultivator = this.isLocalCultivator();
        if (!cultivator && this.activeTab < TAB_QUESTS_INDEX && this.activeTab != TAB_SKILLS_INDEX) {
            this.activeTab = TAB_QUESTS_INDEX;
        }
        int panelX = this.panelX();
        int panelY = this.panelY();
        // Tab row sits 8 px below the panel top and starts 12 px in. Slots are TAB_WIDTH + TAB_GAP
        // = 30 px apart, so the Settings tab (index 5) starts at panelX + 162.
        int tabY = panelY + 8;
        int tabStartX = panelX + 12;
        int tabStride = TAB_WIDTH + TAB_GAP;
        // Each tab's press handler goes through setActiveTab, which silently ignores tabs a
        // non-cultivator may not open.
        this.statusTabButton = this.m_142416_(CultivationTabButton.icon(
            tabStartX,
            tabY,
            TAB_WIDTH,
            TAB_HEIGHT,
            Component.m_237115_("cultivation.menu.tab.status"),
            TAB_STATUS,
            TAB_ICON_SIZE,
            TAB_ICON_TEXTURE_SIZE,
            () -> setActiveTab(TAB_STATUS_INDEX)
        ));
        this.talentsTraitsTabButton = this.m_142416_(CultivationTabButton.icon(
            tabStartX + tabStride,
            tabY,
            TAB_WIDTH,
            TAB_HEIGHT,
            Component.m_237115_("cultivation.menu.tab.talents_traits"),
            TAB_TALENTS,
            TAB_ICON_SIZE,
            TAB_ICON_TEXTURE_SIZE,
            () -> setActiveTab(TAB_TALENTS_TRAITS_INDEX)
        ));
        this.constitutionTabButton = this.m_142416_(CultivationTabButton.icon(
            tabStartX + tabStride * 2,
            tabY,
            TAB_WIDTH,
            TAB_HEIGHT,
            Component.m_237115_("cultivation.menu.tab.constitution"),
            TAB_CONSTITUTION,
            TAB_ICON_SIZE,
            TAB_ICON_TEXTURE_SIZE,
            () -> setActiveTab(TAB_CONSTITUTION_INDEX)
        ));
        this.skillsTabButton = this.m_142416_(CultivationTabButton.icon(
            tabStartX + tabStride * TAB_SKILLS_INDEX,
            tabY,
            TAB_WIDTH,
            TAB_HEIGHT,
            Component.m_237115_("cultivation.menu.tab.skills"),
            TAB_SKILLS,
            TAB_ICON_SIZE,
            TAB_ICON_TEXTURE_SIZE,
            () -> setActiveTab(TAB_SKILLS_INDEX)
        ));
        this.questsTabButton = this.m_142416_(CultivationTabButton.icon(
            tabStartX + tabStride * TAB_QUESTS_INDEX,
            tabY,
            TAB_WIDTH,
            TAB_HEIGHT,
            Component.m_237115_("cultivation.menu.tab.missions"),
            TAB_QUESTS,
            TAB_ICON_SIZE,
            TAB_ICON_TEXTURE_SIZE,
            () -> setActiveTab(TAB_QUESTS_INDEX)
        ));
        this.settingsTabButton = this.m_142416_(CultivationTabButton.icon(
            tabStartX + tabStride * TAB_SETTINGS_INDEX,
            tabY,
            TAB_WIDTH,
            TAB_HEIGHT,
            Component.m_237115_("cultivation.menu.tab.settings"),
            TAB_SETTINGS,
            TAB_ICON_SIZE,
            TAB_ICON_TEXTURE_SIZE,
            () -> setActiveTab(TAB_SETTINGS_INDEX)
        ));

        // Both embedded tabs receive this screen, its Minecraft instance and the full panel
        // bounds, and lay themselves out inside the same panel. addSkillWidget and addQuestWidget
        // give them access to m_142416_.
        this.skillsTab = new SkillsTab();
        this.skillsTab.initEmbedded(
            this,
            this.f_96541_,
            panelX,
            panelY,
            this.panelWidth(),
            this.panelHeight()
        );
        this.questTab = new QuestTab();
        this.questTab.initEmbedded(
            this,
            this.f_96541_,
            panelX,
            panelY,
            this.panelWidth(),
            this.panelHeight()
        );

        // Toggles the static ClientConfig.showKeybindHUD and immediately relabels the button. The
        // Y offset of 18 px below the first setting row must match the one reapplied in
        // updateSettingsButton.
        this.keybindHudButton = this.m_142416_(
            XianxiaButton.builder(keybindHudButtonText(), button -> {
                ClientConfig.showKeybindHUD = !ClientConfig.showKeybindHUD;
                button.m_93666_(keybindHudButtonText());
            }).m_252987_(this.settingsButtonX(), this.settingsFirstRowY() + 18, this.settingsButtonWidth(), SETTINGS_BUTTON_HEIGHT).m_253136_()
        );
        // Advances ClientConfig to its next particle mode and relabels the button from the new
        // mode's translation key.
        this.customParticlesButton = this.m_142416_(
            XianxiaButton.builder(customParticlesButtonText(), button -> {
                ClientConfig.cycleCustomParticleMode();
                button.m_93666_(customParticlesButtonText());
            }).m_252987_(this.settingsButtonX(), this.settingsSecondRowY() + 18, this.settingsButtonWidth(), SETTINGS_BUTTON_HEIGHT).m_253136_()
        );

        // Reuses the same card geometry as renderConstitutionTab, so each button sits 10 px inside
        // its card and 34 px above the panel bottom, 20 px narrower than the card.
        int padding = this.contentPadding();
        int gap = this.cardGap();
        int boxWidth = this.cardWidth();
        int leftX = panelX + padding;
        int rightX = leftX + boxWidth + gap;
        this.evolveRaceButton = this.m_142416_(
            XianxiaButton.builder(Component.m_237115_("cultivation.menu.constitution.evolve_unavailable"), button -> {
            }).m_252987_(leftX + 10, panelY + this.panelHeight() - 34, boxWidth - 20, SETTINGS_BUTTON_HEIGHT).m_253136_()
        );
        this.reconstructBodyButton = this.m_142416_(
            XianxiaButton.builder(Component.m_237115_("cultivation.menu.constitution.reconstruct_unavailable"), button -> {
            }).m_252987_(rightX + 10, panelY + this.panelHeight() - 34, boxWidth - 20, SETTINGS_BUTTON_HEIGHT).m_253136_()
        );

        // Brings the selection highlight, active flags and embedded-tab visibility in line with
        // activeTab, including any redirect made at the top of this method.
        this.updateTabButtons();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is dimmed even when there is no local player; in that case the early
        // return below skips the panel, the widgets and the tooltips.
        CultivationUiTheme.dimBackground(graphics, this.f_96543_, this.f_96544_);
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null) {
            return;
        }

        int panelX = this.panelX();
        int panelY = this.panelY();
        this.renderFrame(graphics, panelX, panelY);

        // One snapshot is fetched per frame and shared by the content renderer and the tooltip
        // pass, so both read the same values.
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        if (this.activeTab == TAB_STATUS_INDEX) {
            // Only the Status tab draws the left model column; the other tabs use the full panel
            // width.
            this.renderLeftModelPanel(graphics, panelX, panelY);
            this.renderPlayerModel(graphics, player, panelX, panelY, mouseX, mouseY);
            this.renderStatusTab(graphics, player, data, panelX, panelY);
        } else if (this.activeTab == TAB_TALENTS_TRAITS_INDEX) {
            this.renderTalentsTraitsTab(graphics, data, panelX, panelY);
        } else if (this.activeTab == TAB_CONSTITUTION_INDEX) {
            this.renderConstitutionTab(graphics, data, panelX, panelY);
        } else if (this.activeTab == TAB_SKILLS_INDEX) {
            this.skillsTab.renderContent(graphics, mouseX, mouseY, partialTick);
        } else if (this.activeTab == TAB_QUESTS_INDEX) {
            this.questTab.renderContent(graphics, mouseX, mouseY, partialTick);
        } else {
            this.renderSettingsTab(graphics, panelX, panelY);
        }
        // Button flags are refreshed before super.m_88315_ draws the widgets, so a tab switch is
        // reflected in the same frame.
        this.updateSettingsButton();
        this.updateConstitutionButtons();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after the superclass pass so they appear above the buttons.
        this.renderConstitutionTooltips(graphics, data, mouseX, mouseY);
    }

    private void renderFrame(GuiGraphics graphics, int x, int y) {
        CultivationUiTheme.drawPanel(graphics, x, y, this.panelWidth(), this.panelHeight());
    }

    private void renderLeftModelPanel(GuiGraphics graphics, int panelX, int panelY) {
        int leftWidth = this.leftColumnWidth();
        // Inset starts 40 px below the panel top, clearing the tab row that spans from +8 to +30.
        CultivationUiTheme.drawInset(graphics, panelX + 12, panelY + 40, leftWidth - 16, this.panelHeight() - 52);
    }

    private void renderPlayerModel(GuiGraphics graphics, Player player, int panelX, int panelY, int mouseX, int mouseY) {
        // Model stands at the horizontal centre of the left column, 25 px above the panel bottom.
        int modelX = panelX + this.leftColumnWidth() / 2;
        int modelY = panelY + this.panelHeight() - 25;
        // The scale input is (panelHeight - 70) / 3 bounded by 38 and 54 through Mth.m_14045_;
        // with the preferred height of 334 the input is 88.
        int scale = Mth.m_14045_((this.panelHeight() - 70) / 3, 38, 54);
        // Look offsets run from the model towards the cursor, vertically measured from a point 48%
        // down the panel, so the model turns to follow the mouse.
        float lookX = modelX - mouseX;
        float lookY = panelY + this.panelHeight() * 0.48F - mouseY;
        // Dark strip under the model's feet, at most 96 px wide or two thirds of the column.
        graphics.m_280509_(
            modelX - Math.min(48, this.leftColumnWidth() / 3),
            modelY - 5,
            modelX + Math.min(48, this.leftColumnWidth() / 3),
            modelY + 4,
            0x65000000
        );
        // m_280588_ is paired with m_280618_ in the finally block, so the pairing holds even if
        // the entity render throws.
        graphics.m_280588_(panelX + 13, panelY + 62, panelX + this.leftColumnWidth() - 5, panelY + this.panelHeight() - 12);
        try {
            InventoryScreen.m_274545_(graphics, modelX, modelY, scale, lookX, lookY, player);
        } finally {
            graphics.m_280618_();
        }
    }

    private void renderStatusTab(GuiGraphics graphics, Player player, ClientCultivationCache.CultivationSnapshot data, int panelX, int panelY) {
        // The left column holds name, reincarnations and realm badge under the model; the right
        // column holds the data rows and stat lines.
        int leftTextX = panelX + 20;
        int leftTextRight = panelX + this.leftColumnWidth() - 10;
        int contentX = panelX + this.leftColumnWidth() + 15;
        int right = panelX + this.panelWidth() - 15;
        int y = panelY + 45;
        // Rows are packed to 10 px on panels shorter than 290 px so that all sections still fit.
        int line = this.panelHeight() < 290 ? 10 : 12;
        int maxTextWidth = right - contentX;

        // Falls back to the player's m_7755_ text only when both name parts are blank. Otherwise
        // the parts are joined and trimmed, so a first name "Lin" with an empty surname shows
        // "Lin" with no trailing space.
        String displayName = data.firstName().isBlank() && data.surname().isBlank()
            ? player.m_7755_().getString()
            : (data.firstName() + " " + data.surname()).trim();
        this.drawScaledString(graphics, displayName, leftTextX, y, leftTextRight - leftTextX, GOLD);
        int leftY = y + 13;
        this.drawScaledString(graphics, Component.m_237110_("cultivation.menu.reincarnations", data.reincarnationCount()), leftTextX, leftY, leftTextRight - leftTextX, MUTED);
        leftY += 14;
        CultivationUiTheme.drawBadge(
            graphics,
            this.f_96547_,
            Component.m_237110_("cultivation.hud.realm_badge", realmText(data)),
            leftTextX,
            leftY,
            leftTextRight - leftTextX,
            GOLD
        );

        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.section.cultivation"), contentX, y, right, CYAN);
        y += line;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.realm"), realmText(data), contentX, right, y, WHITE);
        y += line;
        this.drawDataRow(
            graphics,
            Component.m_237115_("cultivation.ui.label.qi"),
            Component.m_237113_(data.qi() + " / " + data.maxQi()),
            contentX,
            right,
            y,
            CultivationUiTheme.qiColor(data.auraColorRgb())
        );
        y += line;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.qi_regen"), Component.m_237113_(format(data.qiRegen())), contentX, right, y, WHITE);
        y += line;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.dao"), Component.m_237113_(format(data.daoComprehension())), contentX, right, y, WHITE);
        y += line;
        // The fill ratio divides by at least 1, so a max qi of 0 yields 0 instead of a division by
        // zero.
        CultivationUiTheme.drawProgressBar(graphics, this.f_96547_, contentX, y, maxTextWidth, 7, (double) data.qi() / Math.max(1, data.maxQi()), CultivationUiTheme.qiColor(data.auraColorRgb()), null);
        y += 12;

        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.section.combat_attributes"), contentX, y, right, CYAN);
        y += line + 1;
        this.drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.max_health_label"), format(player.m_21233_()), HEALTH_ICON);
        y += line;
        // Attack damage is rebuilt from the snapshot by totalAttackDamage rather than read
        // straight from the attribute.
        this.drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.attack_damage_label"), format(totalAttackDamage(player, data)), ATTACK_ICON);
        y += line;
        // Flat defense is the snapshot bonus plus the mission bonus plus the sect bonus (2.0 or
        // 0.0); the multiplier comes from displayDefenseMultiplier.
        // CustomDefenseSystem.totalDefense combines both with the player.
        this.drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.defense_label"), format(CustomDefenseSystem.totalDefense(
            player,
            data.defenseBonus() + data.missionDefenseBonus() + sectDefenseDisplayBonus(),
            displayDefenseMultiplier(data)
        )), DEFENSE_ICON);
        y += line;
        // Movement speed is the plain attribute value with no cultivation rebuild.
        this.drawStatLine(graphics, contentX, right, y, Component.m_237115_("cultivation.menu.movement_speed_label"), format(attributeValue(player, Attributes.f_22279_)), SPEED_ICON);
        y += line + 3;
        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.ui.section.alignment"), contentX, y, right, GOLD);
        y += line;
        this.renderAlignmentBar(graphics, contentX, right, y, data.playerKarma());
    }

    private void renderAlignmentBar(GuiGraphics graphics, int x, int right, int y, int playerKarma) {
        // The clamped value only positions the marker; the title and the printed number below use
        // the raw karma.
        int clampedKarma = Math.max(KARMA_VISUAL_MIN, Math.min(KARMA_VISUAL_MAX, playerKarma));
        Component title;
        int titleColor;
        // Thresholds are inclusive: -300 or lower is demonic, 300 or higher is orthodox, anything
        // between is neutral. For example, karma 1500 reads orthodox with "1500" printed and the
        // marker pinned at the right end.
        if (playerKarma <= -300) {
            title = Component.m_237115_("cultivation.karma.title.demonic");
            titleColor = 0xFFFF5B5B;
        } else if (playerKarma >= 300) {
            title = Component.m_237115_("cultivation.karma.title.orthodox");
            titleColor = GOLD;
        } else {
            title = Component.m_237115_("cultivation.karma.title.neutral");
            titleColor = MUTED;
        }
        this.drawScaledString(graphics, Component.m_237110_("cultivation.menu.alignment", title, playerKarma), x, y, right - x, titleColor);

        // The bar is 7 px tall with a 2 px inset track: the left half is tinted red, the right
        // half gold, and a 1 px light divider sits at the midpoint.
        int barY = y + 11;
        int barWidth = right - x;
        int barHeight = 7;
        int innerX = x + 2;
        int innerY = barY + 2;
        // At least 1 px of track is kept, so very narrow rows still produce a non-negative marker
        // range.
        int innerWidth = Math.max(1, barWidth - 4);
        int innerHeight = barHeight - 4;
        int innerMiddle = innerX + innerWidth / 2;
        graphics.m_280509_(x, barY, right, barY + barHeight, 0xE2070C11);
        CultivationUiTheme.drawBorder(graphics, x, barY, barWidth, barHeight, 0x80536B7A);
        graphics.m_280509_(innerX, innerY, innerMiddle, innerY + innerHeight, 0xFF713849);
        graphics.m_280509_(innerMiddle, innerY, innerX + innerWidth, innerY + innerHeight, 0xFFB7984F);
        graphics.m_280509_(innerMiddle, innerY, innerMiddle + 1, innerY + innerHeight, 0xFFE8F2FF);
        // Maps -1000..1000 onto 0..1. For karma 0 with a 200 px track, normalized is 0.5 and
        // markerX = innerX + round(0.5 * 199) = innerX + 100.
        float normalized = (clampedKarma - KARMA_VISUAL_MIN) / (float) (KARMA_VISUAL_MAX - KARMA_VISUAL_MIN);
        int markerX = innerX + Math.round(normalized * (innerWidth - 1));
        // A dark 3 px backing is clamped to the track edges and overhangs the bar by 2 px; the
        // white 1 px line overhangs by 1 px.
        int markerLeft = Math.max(innerX, markerX - 1);
        int markerRight = Math.min(innerX + innerWidth, markerX + 2);
        graphics.m_280509_(markerLeft, barY - 2, markerRight, barY + barHeight + 2, 0xFF05070A);
        graphics.m_280509_(markerX, barY - 1, markerX + 1, barY + barHeight + 1, 0xFFFFFFFF);
    }

    private void renderTalentsTraitsTab(GuiGraphics graphics, ClientCultivationCache.CultivationSnapshot data, int panelX, int panelY) {
        // Same two-card layout as the Constitution tab and the constitution buttons: cards start
        // 67 px below the panel top and end 13 px above its bottom.
        int padding = this.contentPadding();
        int gap = this.cardGap();
        int boxY = panelY + 67;
        int boxHeight = this.panelHeight() - 80;
        int boxWidth = this.cardWidth();
        int leftX = panelX + padding;
        int rightX = leftX + boxWidth + gap;

        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.section.genetics"), panelX + padding, panelY + 45, panelX + this.panelWidth() - padding, GOLD);
        drawInfoBox(graphics, leftX, boxY, boxWidth, boxHeight);
        drawInfoBox(graphics, rightX, boxY, boxWidth, boxHeight);

        // Inner padding is boxWidth / 18 kept between 7 and 11. At the preferred width each card
        // is 271 px wide, 271 / 18 = 15, so the padding is 11; a 100 px card gives 5, raised to 7.
        int innerPad = Math.min(11, Math.max(7, boxWidth / 18));
        int leftTextX = leftX + innerPad;
        int rightTextX = rightX + innerPad;
        int maxText = boxWidth - innerPad * 2;
        int y = boxY + 10;
        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.talent_title"), leftTextX, y, leftTextX + maxText, CYAN);
        y += 15;
        CultivationUiTheme.drawBadge(graphics, this.f_96547_, talentName(data.talent()), leftTextX, y, maxText, talentColor(data.talent()));
        y += 19;
        // Tier is shown as a bare integer; the badge and quality colours come from talentColor
        // based on the same tier.
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.tier"), Component.m_237113_(Integer.toString(data.talent().getTier())), leftTextX, leftTextX + maxText, y, WHITE);
        y += 12;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.quality"), talentQuality(data.talent()), leftTextX, leftTextX + maxText, y, talentColor(data.talent()));
        y += 12;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.main_multiplier"), multiplier(data.talent().getMainMultiplier()), leftTextX, leftTextX + maxText, y, WHITE);
        y += 12;
        // Qi regeneration uses two decimals, while the other multipliers are rounded to one.
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.qi_regeneration"), multiplierTwoDecimals(data.talent().getQiRegenMultiplier()), leftTextX, leftTextX + maxText, y, WHITE);

        y = boxY + 10;
        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.traits_title"), rightTextX, y, rightTextX + maxText, CYAN);
        y += 15;
        CultivationUiTheme.drawBadge(graphics, this.f_96547_, traitName(data.trait()), rightTextX, y, maxText, traitColor(data.trait()));
        y += 19;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.qi"), multiplier(data.trait().getQiMultiplier()), rightTextX, rightTextX + maxText, y, WHITE);
        y += 12;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.damage"), multiplier(data.trait().getDamageMultiplier()), rightTextX, rightTextX + maxText, y, WHITE);
        y += 12;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.health"), multiplier(data.trait().getMaxHealthMultiplier()), rightTextX, rightTextX + maxText, y, WHITE);
        y += 12;
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.defense"), multiplier(data.trait().getDefenseMultiplier()), rightTextX, rightTextX + maxText, y, WHITE);
        y += 15;
        this.drawScaledString(graphics, Component.m_237115_("cultivation.menu.passives"), rightTextX, y, maxText, GOLD);
        y += 12;
        // Passive lines come from traitPassiveLines and stack 11 px apart below the "passives"
        // heading.
        for (Component passive : traitPassiveLines(data.trait())) {
            this.drawScaledString(graphics, passive, rightTextX, y, maxText, MUTED);
            y += 11;
        }
    }

    private void renderSettingsTab(GuiGraphics graphics, int panelX, int panelY) {
        // Setting rows span the full content width; their buttons are separate widgets, placed by
        // updateSettingsButton to overlap each card's right side.
        int contentX = panelX + this.contentPadding();
        int right = panelX + this.panelWidth() - this.contentPadding();
        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.settings.title"), contentX, panelY + 45, right, GOLD);

        this.renderSettingRow(
            graphics,
            contentX,
            this.settingsFirstRowY(),
            right - contentX,
            Component.m_237115_("cultivation.ui.settings.interface"),
            Component.m_237115_("cultivation.ui.settings.key_guide"),
            Component.m_237115_("cultivation.menu.settings.keybind_hud_description")
        );

        this.renderSettingRow(
            graphics,
            contentX,
            this.settingsSecondRowY(),
            right - contentX,
            Component.m_237115_("cultivation.ui.settings.particles"),
            Component.m_237115_("cultivation.ui.settings.custom_particles"),
            Component.m_237115_("cultivation.menu.settings.custom_particles_description")
        );
    }

    /**
     * Two cards: race and transformations on the left, body constitution on the right. The hover
     * rectangles recorded here are used by renderConstitutionTooltips later in the same frame.
     */
    private void renderConstitutionTab(GuiGraphics graphics, ClientCultivationCache.CultivationSnapshot data, int panelX, int panelY) {
        int padding = this.contentPadding();
        int gap = this.cardGap();
        int boxY = panelY + 67;
        int boxHeight = this.panelHeight() - 80;
        int boxWidth = this.cardWidth();
        int leftX = panelX + padding;
        int rightX = leftX + boxWidth + gap;
        int innerPadding = Math.min(11, Math.max(7, boxWidth / 18));
        int maxTextWidth = boxWidth - innerPadding * 2;

        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.constitution.title"), panelX + padding, panelY + 45, panelX + this.panelWidth() - padding, GOLD);
        drawInfoBox(graphics, leftX, boxY, boxWidth, boxHeight);
        drawInfoBox(graphics, rightX, boxY, boxWidth, boxHeight);

        int leftTextX = leftX + innerPadding;
        int y = boxY + 10;
        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.constitution.race_section"), leftTextX, y, leftTextX + maxTextWidth, CYAN);
        y += 16;
        Component raceName = Component.m_237115_(data.race().getTranslationKey());
        // Dragons get a gold race badge; every other race gets cyan.
        CultivationUiTheme.drawBadge(graphics, this.f_96547_, raceName, leftTextX, y, maxTextWidth, data.race() == PlayerRace.DRAGON ? GOLD : CYAN);
        // Race hover area covers the 14 px tall badge across the full text width.
        this.raceHoverRegion = new HoverRegion(leftTextX, y, maxTextWidth, 14);
        y += 20;

        this.drawScaledString(graphics, Component.m_237115_("cultivation.menu.constitution.transformations"), leftTextX, y, maxTextWidth, GOLD);
        y += 14;
        // The transformation block, and with it its hover region, exists only for dragons; other
        // races get a single muted line and an EMPTY region, so no transformation tooltip can
        // appear for them.
        if (data.race() == PlayerRace.DRAGON) {
            this.drawScaledString(
                graphics,
                Component.m_237115_("cultivation.menu.constitution.partial_dragon_transformation"),
                leftTextX,
                y,
                maxTextWidth,
                data.partialDragonTransformationActive() ? GOLD : WHITE
            );
            y += 13;
            this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.mastery"), Component.m_237113_(data.partialDragonTransformationMasteryLevel() + " / 5"), leftTextX, leftTextX + maxTextWidth, y, MUTED);
            y += 11;
            // Mastery is shown out of 5, so level 3 fills 0.6 of the bar.
            CultivationUiTheme.drawProgressBar(graphics, this.f_96547_, leftTextX, y, maxTextWidth, 7, data.partialDragonTransformationMasteryLevel() / 5.0, GOLD, null);
            y += 12;
            this.drawDataRow(
                graphics,
                Component.m_237115_("cultivation.ui.label.state"),
                Component.m_237115_(data.partialDragonTransformationActive() ? "cultivation.ui.value.active" : "cultivation.ui.value.inactive"),
                leftTextX,
                leftTextX + maxTextWidth,
                y,
                data.partialDragonTransformationActive() ? 0xFF70AD84 : MUTED
            );
            // The region top is 37 px above the state row, which is 1 px above the transformation
            // name drawn 36 px higher, and its 50 px height runs past the state row.
            this.transformationHoverRegion = new HoverRegion(leftTextX, y - 37, maxTextWidth, 50);
        } else {
            this.drawScaledString(graphics, Component.m_237115_("cultivation.menu.constitution.no_transformations"), leftTextX, y, maxTextWidth, MUTED);
            this.transformationHoverRegion = HoverRegion.EMPTY;
        }

        int rightTextX = rightX + innerPadding;
        y = boxY + 10;
        CultivationUiTheme.drawSectionHeader(graphics, this.f_96547_, Component.m_237115_("cultivation.menu.constitution.body_section"), rightTextX, y, rightTextX + maxTextWidth, CYAN);
        y += 16;
        Component constitutionName = Component.m_237115_(data.constitution().getTranslationKey());
        CultivationUiTheme.drawBadge(graphics, this.f_96547_, constitutionName, rightTextX, y, maxTextWidth, GOLD);
        y += 19;
        // Constitution mastery is shown out of 3; level 2 fills about 0.67 of the bar.
        this.drawDataRow(graphics, Component.m_237115_("cultivation.ui.label.mastery"), Component.m_237113_(data.constitutionMasteryLevel() + " / 3"), rightTextX, rightTextX + maxTextWidth, y, MUTED);
        y += 11;
        CultivationUiTheme.drawProgressBar(graphics, this.f_96547_, rightTextX, y, maxTextWidth, 7, data.constitutionMasteryLevel() / 3.0, CYAN, null);
        y += 12;
        this.drawDataRow(
            graphics,
            Component.m_237115_("cultivation.ui.label.state"),
            Component.m_237115_(data.constitutionAwakened() ? "cultivation.ui.value.awakened" : "cultivation.ui.value.dormant"),
            rightTextX,
            rightTextX + maxTextWidth,
            y,
            data.constitutionAwakened() ? 0xFF70AD84 : MUTED
        );
        // Same 37 px lift and 50 px height as the transformation region, measured from the
        // constitution state row.
        this.constitutionHoverRegion = new HoverRegion(rightTextX, y - 37, maxTextWidth, 50);
        y += 15;
        // The form state row only appears once the constitution is awakened, which pushes the
        // description down by 15 px.
        if (data.constitutionAwakened()) {
            this.drawDataRow(
                graphics,
                Component.m_237115_("cultivation.menu.constitution.form_state"),
                Component.m_237115_(data.constitutionActive() ? "cultivation.ui.value.active" : "cultivation.ui.value.inactive"),
                rightTextX,
                rightTextX + maxTextWidth,
                y,
                data.constitutionActive() ? 0xFF70AD84 : MUTED
            );
            y += 15;
        }
        // The description wraps inside the card and stops 40 px above the panel bottom, leaving
        // room for the constitution buttons.
        this.drawWrappedUntil(graphics, Component.m_237115_(data.constitution().getDescriptionTranslationKey()), rightTextX, y, maxTextWidth, panelY + this.panelHeight() - 40, MUTED);
    }

    private void renderConstitutionTooltips(GuiGraphics graphics, ClientCultivationCache.CultivationSnapshot data, int mouseX, int mouseY) {
        // Tooltips only apply on the Constitution tab; the hover fields keep their last values on
        // other tabs, so this guard is what keeps them from firing there.
        if (this.activeTab != TAB_CONSTITUTION_INDEX) {
            return;
        }
        // Regions are checked in the order race, transformation, constitution, and the first match
        // wins, so at most one tooltip is drawn per frame.
        if (this.raceHoverRegion.contains(mouseX, mouseY)) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237115_(data.race().getTranslationKey()).m_130940_(ChatFormatting.GOLD));
            // The "all attributes" line is filled with the race health multiplier, rounded to one
            // decimal.
            tooltip.add(Component.m_237110_("cultivation.menu.constitution.tooltip.all_attributes", formatOneDecimal(data.race().getHealthMultiplier())));
            if (data.race().isFireResistant()) {
                tooltip.add(Component.m_237115_("cultivation.menu.constitution.tooltip.fire_resistance"));
            }
            graphics.m_280677_(this.f_96547_, tooltip, Optional.empty(), mouseX, mouseY);
            return;
        }
        if (this.transformationHoverRegion.contains(mouseX, mouseY)) {
            graphics.m_280677_(this.f_96547_, List.of(
                Component.m_237115_("cultivation.menu.constitution.partial_dragon_transformation").m_130940_(ChatFormatting.GOLD),
                Component.m_237110_("cultivation.menu.constitution.tooltip.mastery", data.partialDragonTransformationMasteryLevel()),
                Component.m_237110_("cultivation.menu.constitution.tooltip.physical_multiplier", "2.5"),
                Component.m_237115_("cultivation.menu.constitution.tooltip.qi_rates_unchanged"),
                Component.m_237110_("cultivation.menu.constitution.tooltip.qi_drain", "0.7")
            ), Optional.empty(), mouseX, mouseY);
            return;
        }
        if (this.constitutionHoverRegion.contains(mouseX, mouseY)) {
            graphics.m_280677_(this.f_96547_, List.of(
                Component.m_237115_(data.constitution().getTranslationKey()).m_130940_(ChatFormatting.AQUA),
                Component.m_237110_(
                    "cultivation.menu.constitution.tooltip.base_multipliers",
                    formatOneDecimal(data.constitution().getBaseHealthMultiplier()),
                    formatOneDecimal(data.constitution().getBaseDamageMultiplier()),
                    formatOneDecimal(data.constitution().getBaseDefenseMultiplier()),
                    formatOneDecimal(data.constitution().getBaseSpeedMultiplier()),
                    formatOneDecimal(data.constitution().getBaseQiMultiplier())
                ),
                Component.m_237110_(
                    "cultivation.menu.constitution.tooltip.active_multipliers",
                    formatOneDecimal(data.constitution().getActiveHealthMultiplier()),
                    formatOneDecimal(data.constitution().getActiveDamageMultiplier()),
                    formatOneDecimal(data.constitution().getActiveDefenseMultiplier()),
                    formatOneDecimal(data.constitution().getActiveSpeedMultiplier()),
                    formatOneDecimal(data.constitution().getActiveQiMultiplier())
                ),
                Component.m_237115_("cultivation.menu.constitution.tooltip.aura_density"),
                Component.m_237115_("cultivation.menu.constitution.tooltip.deactivation_penalty")
            ), Optional.empty(), mouseX, mouseY);
        }
    }

    private void updateConstitutionButtons() {
        // Called every frame and on each tab change. Visibility follows the Constitution tab, and
        // f_93623_ is reset to false on every call.
        boolean visible = this.activeTab == TAB_CONSTITUTION_INDEX;
        if (this.evolveRaceButton != null) {
            this.evolveRaceButton.f_93624_ = visible;
            this.evolveRaceButton.f_93623_ = false;
        }
        if (this.reconstructBodyButton != null) {
            this.reconstructBodyButton.f_93624_ = visible;
            this.reconstructBodyButton.f_93623_ = false;
        }
    }

    /**
     * Builds the defense multiplier from the snapshot alone. For example, with snapshot 1.0, race
     * 1.2 and the partial transformation active, the value is 1.0 × 1.2 × 2.5 = 3.0. Adding an
     * awakened, active constitution factor of 1.5 with mastery 2 and a per-mastery bonus of 0.1
     * gives 3.0 × 1.5 × 1.2 = 5.4.
     */
    private static double displayDefenseMultiplier(ClientCultivationCache.CultivationSnapshot data) {
        double multiplier = data.defenseMultiplier() * data.race().getDefenseMultiplier();
        if (data.partialDragonTransformationActive()) {
            multiplier *= 2.5;
        }
        if (data.constitutionAwakened()) {
            // The constitution factor depends on whether the form is active and is skipped
            // entirely while dormant.
            multiplier *= data.constitution().getDefenseMultiplier(data.constitutionActive());
            if (data.constitutionActive()) {
                // Mastery bonus applies only while the form is active; negative mastery is treated
                // as 0, so the factor never drops below 1.
                multiplier *= 1.0 + Math.max(0, data.constitutionMasteryLevel()) * ProgressionConfig.CONSTITUTION_ATTRIBUTE_BONUS_PER_MASTERY.get();
            }
        }
        return multiplier;
    }

    private void drawStatLine(GuiGraphics graphics, int x, int right, int y, Component label, String value, ResourceLocation icon) {
        // The numeric value is wrapped as a literal component; the label, icon and value all share
        // the row width right - x.
        CultivationUiTheme.drawStatRow(graphics, this.f_96547_, icon, label, Component.m_237113_(value), x, y, right - x, 9, WHITE);
    }

    /**
     * The value column takes its real text width capped at max(34, half the row), and the label
     * gets what is left minus an 8 px gap, never under 20 px. For a 250 px row with a 40 px value,
     * the label gets 202 px.
     */
    private void drawDataRow(GuiGraphics graphics, Component label, Component value, int x, int right, int y, int valueColor) {
        int valueWidth = Math.min(this.f_96547_.m_92852_(value), Math.max(34, (right - x) / 2));
        CultivationUiTheme.drawScaledString(graphics, this.f_96547_, label, x, y, Math.max(20, right - x - valueWidth - 8), MUTED, false);
        CultivationUiTheme.drawRightAlignedScaledString(graphics, this.f_96547_, value, right, y, Math.max(34, (right - x) / 2), valueColor, false);
    }

    private void renderSettingRow(GuiGraphics graphics, int x, int y, int width, Component group, Component label, Component description) {
        // Setting cards are 54 px tall and the two rows sit 64 px apart, leaving a 10 px gap. The
        // text column leaves the button width plus 30 px free on the right, with a 48 px minimum.
        int rowHeight = 54;
        CultivationUiTheme.drawCard(graphics, x, y, width, rowHeight);
        int buttonWidth = this.settingsButtonWidth();
        int leftWidth = Math.max(48, width - buttonWidth - 30);
        this.drawScaledString(graphics, group, x + 10, y + 7, leftWidth, GOLD);
        this.drawScaledString(graphics, label, x + 10, y + 20, leftWidth, WHITE);
        this.drawScaledString(graphics, description, x + 10, y + 34, leftWidth, MUTED);
    }

    /**
     * Splits the text into lines of at most maxWidth and draws them 10 px apart, stopping before
     * any line whose bottom would pass bottom. With y = 200 and bottom = 225, lines are drawn at
     * 200 and 210; the next would end at 229, so drawing stops.
     */
    private void drawWrappedUntil(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int bottom, int color) {
        // 9 is the font's line height
        for (FormattedCharSequence line : this.f_96547_.m_92923_(text, maxWidth)) {
            if (y + 9 > bottom) {
                break;
            }
            graphics.m_280649_(this.f_96547_, line, x, y, color, false);
            y += 9 + 1;
        }
    }

    private void drawScaledString(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        // Passes true as the final flag of CultivationUiTheme.drawScaledString, whereas
        // drawDataRow passes false for its label and value.
        CultivationUiTheme.drawScaledString(graphics, this.f_96547_, text, x, y, maxWidth, color, true);
    }

    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        // A null string draws nothing instead of building a component from it.
        if (text != null) {
            this.drawScaledString(graphics, Component.m_237113_(text), x, y, maxWidth, color);
        }
    }

    /**
     * A thin alias so both two-card tabs draw their cards the same way.
     */
    private static void drawInfoBox(GuiGraphics graphics, int x, int y, int width, int height) {
        CultivationUiTheme.drawCard(graphics, x, y, width, height);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.activeTab == TAB_QUESTS_INDEX && this.questTab != null && this.questTab.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.activeTab == TAB_SKILLS_INDEX && this.skillsTab != null && this.skillsTab.mouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }
        if (this.activeTab == TAB_QUESTS_INDEX && this.questTab != null && this.questTab.mouseScrolled(mouseX, mouseY, delta)) {
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void setActiveTab(int tab) {
        // Non-cultivators may only switch to Skills, Quests or Settings; other requests return
        // without changing anything, including the button state.
        if (!this.isLocalCultivator() && tab != TAB_SKILLS_INDEX && tab != TAB_QUESTS_INDEX && tab != TAB_SETTINGS_INDEX) {
            return;
        }
        this.activeTab = tab;
        // Embedded visibility is set here and again inside updateTabButtons; both follow the same
        // activeTab value.
        if (this.skillsTab != null) {
            this.skillsTab.setEmbeddedVisible(this.activeTab == TAB_SKILLS_INDEX);
        }
        if (this.questTab != null) {
            this.questTab.setEmbeddedVisible(this.activeTab == TAB_QUESTS_INDEX);
        }
        this.updateTabButtons();
    }

    private void updateTabButtons() {
        // Marks exactly the tab button that matches activeTab as selected.
        if (this.statusTabButton != null) {
            this.statusTabButton.setSelected(this.activeTab == TAB_STATUS_INDEX);
        }
        if (this.talentsTraitsTabButton != null) {
            this.talentsTraitsTabButton.setSelected(this.activeTab == TAB_TALENTS_TRAITS_INDEX);
        }
        if (this.constitutionTabButton != null) {
            this.constitutionTabButton.setSelected(this.activeTab == TAB_CONSTITUTION_INDEX);
        }
        if (this.skillsTabButton != null) {
            this.skillsTabButton.setSelected(this.activeTab == TAB_SKILLS_INDEX);
        }
        if (this.questsTabButton != null) {
            this.questsTabButton.setSelected(this.activeTab == TAB_QUESTS_INDEX);
        }
        if (this.settingsTabButton != null) {
            this.settingsTabButton.setSelected(this.activeTab == TAB_SETTINGS_INDEX);
        }
        // Status, Talents and Constitution can be pressed only by cultivators and only when they
        // are not the current tab; Skills is disabled only while current. The Quests and Settings
        // buttons' f_93623_ flag is not touched here.
        boolean cultivator = this.isLocalCultivator();
        if (this.statusTabButton != null) {
            this.statusTabButton.f_93623_ = cultivator && this.activeTab != TAB_STATUS_INDEX;
        }
        if (this.talentsTraitsTabButton != null) {
            this.talentsTraitsTabButton.f_93623_ = cultivator && this.activeTab != TAB_TALENTS_TRAITS_INDEX;
        }
        if (this.constitutionTabButton != null) {
            this.constitutionTabButton.f_93623_ = cultivator && this.activeTab != TAB_CONSTITUTION_INDEX;
        }
        if (this.skillsTabButton != null) {
            this.skillsTabButton.f_93623_ = this.activeTab != TAB_SKILLS_INDEX;
        }
        if (this.skillsTab != null) {
            this.skillsTab.setEmbeddedVisible(this.activeTab == TAB_SKILLS_INDEX);
        }
        if (this.questTab != null) {
            this.questTab.setEmbeddedVisible(this.activeTab == TAB_QUESTS_INDEX);
        }
        // Settings and constitution buttons are re-synced here too, so their flags follow a tab
        // change before the next frame.
        this.updateSettingsButton();
        this.updateConstitutionButtons();
    }

    private void updateSettingsButton() {
        // Both flags follow the Settings tab. The label is refreshed and the button is
        // repositioned on every call, so config changes and screen resizes show without rebuilding
        // the widgets.
        if (this.keybindHudButton != null) {
            this.keybindHudButton.f_93624_ = this.activeTab == TAB_SETTINGS_INDEX;
            this.keybindHudButton.f_93623_ = this.activeTab == TAB_SETTINGS_INDEX;
            this.keybindHudButton.m_93666_(keybindHudButtonText());
            this.keybindHudButton.m_252865_(this.settingsButtonX());
            this.keybindHudButton.m_253211_(this.settingsFirstRowY() + 18);
        }
        if (this.customParticlesButton != null) {
            this.customParticlesButton.f_93624_ = this.activeTab == TAB_SETTINGS_INDEX;
            this.customParticlesButton.f_93623_ = this.activeTab == TAB_SETTINGS_INDEX;
            this.customParticlesButton.m_93666_(customParticlesButtonText());
            this.customParticlesButton.m_252865_(this.settingsButtonX());
            this.customParticlesButton.m_253211_(this.settingsSecondRowY() + 18);
        }
    }

    /**
     * Reads the capability from the local player on every call with no caching. With no player, or
     * with the capability absent, the result is false, which locks the three cultivator-only tabs.
     */
    private boolean isLocalCultivator() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
            && minecraft.f_91074_.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> data.isCultivator())
                .orElse(false);
    }

    /**
     * Package-private hooks through which the embedded tabs register their own widgets with
     * m_142416_; the overloads differ only in parameter type.
     */
    void addQuestWidget(CultivationTabButton widget) {
        this.m_142416_(widget);
    }

    void addQuestWidget(XianxiaButton widget) {
        this.m_142416_(widget);
    }

    void addQuestWidget(Button widget) {
        this.m_142416_(widget);
    }

    void addSkillWidget(AbstractWidget widget) {
        this.m_142416_(widget);
    }

    /**
     * Panel size is recomputed from the current screen size on every call, so each caller sees the
     * same dimensions after a resize.
     */
    private int panelWidth() {
        return CultivationUiTheme.responsiveWidth(this.f_96543_, PREFERRED_PANEL_WIDTH, PANEL_MARGIN);
    }

    private int panelHeight() {
        return CultivationUiTheme.responsiveHeight(this.f_96544_, PREFERRED_PANEL_HEIGHT, PANEL_MARGIN);
    }

    /**
     * Centers the panel; for example, a 640 px wide screen with a 584 px panel gives x = 28.
     */
    private int panelX() {
        return (this.f_96543_ - this.panelWidth()) / 2;
    }

    private int panelY() {
        return (this.f_96544_ - this.panelHeight()) / 2;
    }

    /**
     * The input is 29% of the panel width with integer division, bounded by 116 and 170; at 584 px
     * that input is 169.
     */
    private int leftColumnWidth() {
        return Mth.m_14045_(this.panelWidth() * 29 / 100, 116, 170);
    }

    /**
     * Panels narrower than 420 px use the compact spacing of 10 px padding and a 6 px card gap
     * instead of 16 and 10.
     */
    private int contentPadding() {
        return this.panelWidth() < 420 ? 10 : 16;
    }

    private int cardGap() {
        return this.panelWidth() < 420 ? 6 : 10;
    }

    /**
     * Two equal cards fill the padded width minus one gap; at 584 px this is (584 - 32 - 10) / 2 =
     * 271. It never drops below 1.
     */
    private int cardWidth() {
        return Math.max(1, (this.panelWidth() - this.contentPadding() * 2 - this.cardGap()) / 2);
    }

    /**
     * The input is a third of the panel width bounded by 100 and 150; at 584 px that input is 194.
     */
    private int settingsButtonWidth() {
        return Mth.m_14045_(this.panelWidth() / 3, 100, 150);
    }

    private int settingsButtonX() {
        // Right-aligns the settings buttons 8 px inside the setting cards' right edge.
        return this.panelX() + this.panelWidth() - this.contentPadding() - this.settingsButtonWidth() - 8;
    }

    private int settingsFirstRowY() {
        // The first setting card starts 69 px below the panel top; its button sits 18 px lower,
        // and the second card follows 64 px after the first.
        return this.panelY() + 69;
    }

    private int settingsSecondRowY() {
        return this.settingsFirstRowY() + 64;
    }

    /**
     * The label is read from the static config at call time, so it always shows the current toggle
     * state.
     */
    private static Component keybindHudButtonText() {
        return ClientConfig.showKeybindHUD
            ? Component.m_237115_("cultivation.menu.settings.keybind_hud_on")
            : Component.m_237115_("cultivation.menu.settings.keybind_hud_off");
    }

    private static Component customParticlesButtonText() {
        // Label text comes from the translation key of the current particle mode.
        return Component.m_237115_(ClientConfig.customParticleMode().translationKey());
    }

    /**
     * Non-cultivators see only the realm name. Realms with named stages use the foundation format
     * with a stage word; all others print the stage number.
     */
    private static Component realmText(ClientCultivationCache.CultivationSnapshot data) {
        if (!data.isCultivator()) {
            return realmName(data.displayRealm());
        }
        if (data.displayRealm().hasNamedStages()) {
            return Component.m_237110_(
                "cultivation.realm_display.foundation",
                realmName(data.displayRealm()),
                namedStage(data.displayStage())
            );
        }
        return Component.m_237110_("cultivation.realm_display.stage", realmName(data.displayRealm()), data.displayStage());
    }

    private static Component realmName(CultivationRealm realm) {
        return Component.m_237115_(realm.getTranslationKey());
    }

    private static Component namedStage(int stage) {
        return Component.m_237115_(namedStageKey(stage));
    }

    /**
     * Stages 1 to 4 map to early, mid, late and peak; any other value, such as 0 or 5, falls back
     * to early.
     */
    private static String namedStageKey(int stage) {
        return switch (stage) {
            case 1 -> "cultivation.foundation_stage.early";
            case 2 -> "cultivation.foundation_stage.mid";
            case 3 -> "cultivation.foundation_stage.late";
            case 4 -> "cultivation.foundation_stage.peak";
            default -> "cultivation.foundation_stage.early";
        };
    }

    private static Component talentName(CultivationTalent talent) {
        return Component.m_237115_(talent.getTranslationKey());
    }

    private static Component talentQuality(CultivationTalent talent) {
        return Component.m_237115_(talent.getQualityTranslationKey());
    }

    private static Component traitName(CultivationTrait trait) {
        return Component.m_237115_(trait.getTranslationKey());
    }

    /**
     * Colour bands by tier: 3 or below, 4–5, 6–7, 8–9 (the same value as GOLD), and 10 or above.
     */
    private static int talentColor(CultivationTalent talent) {
        int tier = talent.getTier();
        if (tier <= 3) {
            return 0xFFAAAAAA;
        }
        if (tier <= 5) {
            return 0xFF66FF99;
        }
        if (tier <= 7) {
            return 0xFF86D7FF;
        }
        return tier <= 9 ? 0xFFD6B45D : 0xFFFF80FF;
    }

    private static int traitColor(CultivationTrait trait) {
        return trait.getColor();
    }

    /**
     * Returns the player's current value for the attribute through m_21133_ with no cultivation
     * rebuild.
     */
    private static double attributeValue(Player player, Attribute attribute) {
        return player.m_21133_(attribute);
    }

    // Rebuilds attack damage from the cached cultivation data instead of the cultivation modifiers currently applied.
    private static double totalAttackDamage(Player player, ClientCultivationCache.CultivationSnapshot data) {
        // Without an attack-damage instance, the current attribute value is used as is, and only
        // the qi-fist adjustment is applied.
        AttributeInstance instance = player.m_21051_(Attributes.f_22281_);
        if (instance == null) {
            return CultivationCombatMath.effectiveOutgoingDamage(
                player.m_21133_(Attributes.f_22281_),
                data.qiFistActive(),
                data.qiFistMasteryLevel()
            );
        }

        // Works on a copy, so the live attribute instance is never changed. The four cultivation
        // modifier ids are removed first, and replacements computed from the snapshot are added in
        // their place.
        List<AttributeModifier> modifiers = new ArrayList<>(instance.m_22122_());
        Set<UUID> cultivationModifierIds = Set.of(
            CultivationAttributes.DAMAGE_MODIFIER_ID,
            CultivationAttributes.RACE_DAMAGE_MODIFIER_ID,
            CultivationAttributes.TRANSFORMATION_DAMAGE_MODIFIER_ID,
            CultivationAttributes.CONSTITUTION_DAMAGE_MODIFIER_ID
        );
        modifiers.removeIf(modifier -> cultivationModifierIds.contains(modifier.m_22209_()));
        // Realm, stage and trait give a flat bonus; race, transformation and constitution become
        // MULTIPLY_TOTAL modifiers of amount multiplier - 1. A dormant constitution uses 1.0,
        // which adds nothing.
        addPreviewModifier(modifiers, CultivationAttributes.DAMAGE_MODIFIER_ID, CultivationAttributes.attackBonus(data.displayRealm(), data.displayStage(), data.trait()), AttributeModifier.Operation.ADDITION);
        addPreviewMultiplier(modifiers, CultivationAttributes.RACE_DAMAGE_MODIFIER_ID, data.race().getDamageMultiplier());
        addPreviewMultiplier(modifiers, CultivationAttributes.TRANSFORMATION_DAMAGE_MODIFIER_ID,
            CultivationAttributes.partialDragonDamageMultiplier(data.partialDragonTransformationActive(), data.partialDragonTransformationMasteryLevel()));
        addPreviewMultiplier(modifiers, CultivationAttributes.CONSTITUTION_DAMAGE_MODIFIER_ID,
            data.constitutionAwakened() ? CultivationAttributes.constitutionDamageMultiplier(data.constitution(), data.constitutionActive(), data.constitutionMasteryLevel()) : 1.0);

        // Main-hand modifiers are added only when their UUID is not already in the list, so an
        // item modifier the instance already carries is not counted twice.
        ItemStack mainHand = player.m_21205_();
        if (!mainHand.m_41619_()) {
            Multimap<Attribute, AttributeModifier> itemModifiers = mainHand.m_41638_(EquipmentSlot.MAINHAND);
            Set<UUID> presentIds = new HashSet<>();
            modifiers.forEach(modifier -> presentIds.add(modifier.m_22209_()));
            for (AttributeModifier modifier : itemModifiers.get(Attributes.f_22281_)) {
                if (presentIds.add(modifier.m_22209_())) {
                    modifiers.add(modifier);
                }
            }
        }
        // Starts from the instance base value from m_22115_, applies the merged modifiers, then
        // lets CultivationCombatMath adjust the result for qi fist state and mastery.
        double attributeDamage = calculateAttributeValue(instance.m_22115_(), modifiers);
        return CultivationCombatMath.effectiveOutgoingDamage(
            attributeDamage,
            data.qiFistActive(),
            data.qiFistMasteryLevel()
        );
    }

    /**
     * A zero amount is skipped, so neutral previews add no entries.
     */
    private static void addPreviewModifier(List<AttributeModifier> modifiers, UUID id, double amount, AttributeModifier.Operation operation) {
        if (amount != 0.0) {
            modifiers.add(new AttributeModifier(id, "Status attack preview", amount, operation));
        }
    }

    /**
     * Converts a plain factor into a MULTIPLY_TOTAL amount; for example, 1.2 becomes 0.2, and 1.0
     * becomes 0 and is then skipped.
     */
    private static void addPreviewMultiplier(List<AttributeModifier> modifiers, UUID id, double multiplier) {
        addPreviewModifier(modifiers, id, multiplier - 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Three passes, independent of list order. The first sums additions. The second adds
     * withAdditions × amount for each MULTIPLY_BASE, without compounding. The third multiplies by
     * (1 + amount) for each MULTIPLY_TOTAL. For base 1 with +4, ×base 0.5 and ×total 0.2: 5, then
     * 7.5, then 9.0.
     */
    private static double calculateAttributeValue(double baseValue, Collection<AttributeModifier> modifiers) {
        double withAdditions = baseValue;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
                withAdditions += modifier.m_22218_();
            }
        }

        double withBaseMultipliers = withAdditions;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) {
                withBaseMultipliers += withAdditions * modifier.m_22218_();
            }
        }

        double total = withBaseMultipliers;
        for (AttributeModifier modifier : modifiers) {
            if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                total *= 1.0 + modifier.m_22218_();
            }
        }
        return total;
    }

    /**
     * String.format without a locale uses the default locale, so the decimal separator follows the
     * system settings; this applies to formatOneDecimal too.
     */
    private static String format(double value) {
        return String.format("%.2f", value);
    }

    private static String formatOneDecimal(double value) {
        return String.format("%.1f", value);
    }

    /**
     * One-decimal factor inserted into the shared multiplier template; multiplierTwoDecimals uses
     * the same key with two decimals.
     */
    private static Component multiplier(double value) {
        return Component.m_237110_("cultivation.ui.multiplier", formatOneDecimal(value));
    }

    private static Component multiplierTwoDecimals(double value) {
        return Component.m_237110_("cultivation.ui.multiplier", String.format("%.2f", value));
    }

    /**
     * A switch expression over the trait enum with no default, so every trait constant needs a
     * case here or the code does not compile. Each case yields two or three lines.
     */
    private static Component[] traitPassiveLines(CultivationTrait trait) {
        return switch (trait) {
            case AMBITIOUS -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.ambitious.1"),
                    Component.m_237115_("cultivation.menu.passive.ambitious.2")
            };
            case DISCIPLINED -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.disciplined.1"),
                    Component.m_237115_("cultivation.menu.passive.disciplined.2")
            };
            case CELESTIAL_PRIDE -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.celestial_pride.1"),
                    Component.m_237115_("cultivation.menu.passive.celestial_pride.2")
            };
            case CUNNING -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.cunning.1"),
                    Component.m_237115_("cultivation.menu.passive.cunning.2"),
                    Component.m_237115_("cultivation.menu.passive.cunning.3")
            };
            case RUTHLESS_HEART -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.ruthless_heart.1"),
                    Component.m_237115_("cultivation.menu.passive.ruthless_heart.2"),
                    Component.m_237115_("cultivation.menu.passive.ruthless_heart.3")
            };
            case TYRANNICAL_BODY -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.tyrannical_body.1"),
                    Component.m_237115_("cultivation.menu.passive.tyrannical_body.2")
            };
            case CHILD_OF_HEAVEN -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.child_of_heaven.1"),
                    Component.m_237115_("cultivation.menu.passive.child_of_heaven.2"),
                    Component.m_237115_("cultivation.menu.passive.child_of_heaven.3")
            };
            case DEVOURING_SOUL -> new Component[] {
                    Component.m_237115_("cultivation.menu.passive.devouring_soul.1"),
                    Component.m_237115_("cultivation.menu.passive.devouring_soul.2"),
                    Component.m_237115_("cultivation.menu.passive.devouring_soul.3")
            };
        };
    }

    /**
     * Adds a flat 2.0 defense for display only when the local player has a sect and that sect's
     * defense buff is on.
     */
    private static double sectDefenseDisplayBonus() {
        ClientSectCache.SectSnapshot sect = ClientSectCache.local();
        return sect.hasSect() && sect.defenseBuff() ? 2.0 : 0.0;
    }

    /**
     * Screen-space rectangle with an inclusive top-left corner and an exclusive bottom-right edge.
     * For a region at y 20 with height 14, y 33.9 is inside and 34 is not.
     */
    private record HoverRegion(int x, int y, int width, int height) {
        /**
         * Zero width and height fail the size checks in contains, so EMPTY never matches and
         * disables its tooltip.
         */
        private static final HoverRegion EMPTY = new HoverRegion(0, 0, 0, 0);

        private boolean contains(double mouseX, double mouseY) {
            return this.width > 0
                && this.height > 0
                && mouseX >= this.x
                && mouseX < this.x + this.width
                && mouseY >= this.y
                && mouseY < this.y + this.height;
        }
    }
}
