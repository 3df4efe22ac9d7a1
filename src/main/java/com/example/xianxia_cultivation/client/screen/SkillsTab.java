/*
 * Builds and draws the skills tab inside the cultivation menu: a category filter column (or a
 * single row of buttons when narrow), a scrolling grid of skill cards, a details panel with an
 * action button, and a strip of four equipped slots. initEmbedded must run first; it stores the
 * owner, client, font and bounds, builds the filtered list, and creates every widget once,
 * registering each through the owner. After that, updateWidgets recomputes button state, card
 * positions, scroll bounds and the action label. It runs on every render and after each selection,
 * scroll or visibility change. Drawing and widget placement repeat the same layout arithmetic, so
 * a change to one must be mirrored in the other.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.skills.SkillCatalog;
import com.example.xianxia_cultivation.client.skills.SkillCategory;
import com.example.xianxia_cultivation.client.skills.SkillDefinition;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.CultivationTabButton;
import com.example.xianxia_cultivation.client.widget.SkillCardButton;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Stores no widget positions; every column is derived from the embedded bounds through
 * categoryWidth, detailWidth and isNarrowLayout.
 */
final class SkillsTab {
    private static final int CONTENT_TOP_OFFSET = 36;
    private static final int SLOTS_HEIGHT = 42;
    private static final int CARD_HEIGHT = 76;
    private static final int CARD_GAP = 6;
    private static final int CATEGORY_GAP = 4;

    /**
     * Array order is the button order, and each index here matches the same index in
     * categoryButtons.
     */
    private static final SkillCategory[] FILTERS = {
        SkillCategory.ALL,
        SkillCategory.COMBAT,
        SkillCategory.MOVEMENT,
        SkillCategory.CULTIVATION,
        SkillCategory.PASSIVE
    };

    /**
     * Holds one card per catalog skill, created once in initWidgets; filtering only hides or moves
     * cards and never adds or removes them.
     */
    private final List<SkillCardButton> cardButtons = new ArrayList<>();

    private CultivationMenuScreen owner;
    private Minecraft minecraft;
    private Font font;
    private CultivationTabButton[] categoryButtons;
    private Button actionButton;

    private SkillCategory selectedCategory = SkillCategory.ALL;
    /**
     * This is the default selection; if the id is not in the catalog, selectedSkill falls back to
     * the first catalog entry.
     */
    private String selectedSkillId = "qi_fist";
    private int embeddedX;
    private int embeddedY;
    private int embeddedWidth;
    private int embeddedHeight;
    /**
     * scroll is a pixel offset subtracted from card Y positions and kept within 0 to maxScroll;
     * updateWidgets recomputes maxScroll from the row count.
     */
    private int scroll;
    private int maxScroll;
    private boolean embeddedVisible = true;
    /**
     * Starts as the whole catalog, so visibleSkills has a list even before initEmbedded applies
     * the filter.
     */
    private List<SkillDefinition> filteredSkills = SkillCatalog.all();

    /**
     * Must be called before rendering or scrolling. Filtering runs before initWidgets because the
     * updateWidgets call at its end positions cards from filteredSkills.
     */
    void initEmbedded(CultivationMenuScreen parent, Minecraft client, int x, int y, int width, int height) {
        this.owner = parent;
        this.minecraft = client;
        this.font = client.f_91062_;
        this.embeddedX = x;
        this.embeddedY = y;
        this.embeddedWidth = width;
        this.embeddedHeight = height;
        updateFilteredSkills();
        initWidgets();
    }

    void setEmbeddedVisible(boolean visible) {
        this.embeddedVisible = visible;
        // Can be called before initEmbedded, because updateWidgets does nothing until
        // categoryButtons exists.
        updateWidgets();
    }

    void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!embeddedVisible) {
            return;
        }

        // Refreshing every frame lets cards and the action button follow changes in
        // ClientCultivationCache without any explicit event.
        updateWidgets();
        int contentTop = embeddedY + CONTENT_TOP_OFFSET;
        int slotsY = embeddedY + embeddedHeight - SLOTS_HEIGHT;
        int contentBottom = slotsY - 8;
        int contentHeight = Math.max(80, contentBottom - contentTop);
        int detailWidth = detailWidth();
        int gap = 8;
        int leftX = embeddedX + 12;
        // Example with embeddedX 0 and width 500: categoryWidth is 100 and detailWidth is 174, so
        // centerX is 120, detailX is 314 and centerWidth is 186.
        int centerX = isNarrowLayout() ? leftX : leftX + categoryWidth() + gap;
        int detailX = embeddedX + embeddedWidth - detailWidth - 12;
        int centerWidth = Math.max(80, detailX - centerX - gap);
        // In the narrow layout the category buttons take a 28-pixel row at contentTop, so the list
        // and details panels start below it.
        int contentPanelY = isNarrowLayout() ? contentTop + 28 : contentTop;
        int contentPanelHeight = Math.max(80, contentBottom - contentPanelY);

        CultivationUiTheme.drawCenteredScaledString(graphics, font,
            Component.m_237115_("cultivation.skills.title"), embeddedX + embeddedWidth / 2,
            embeddedY + 13, embeddedWidth - 190, -2706339, false);

        if (isNarrowLayout()) {
            drawNarrowCategories(graphics, embeddedX + 8, contentTop, embeddedWidth - 16);
        } else {
            drawCategories(graphics, leftX, contentTop, categoryWidth(), contentHeight);
        }
        drawSkillList(graphics, centerX, contentPanelY, centerWidth, contentPanelHeight);
        drawDetails(graphics, detailX, contentPanelY, detailWidth, contentPanelHeight);
        drawEquippedSlots(graphics, slotsY);
    }

    boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int contentTop = embeddedY + CONTENT_TOP_OFFSET;
        int slotsY = embeddedY + embeddedHeight - SLOTS_HEIGHT;
        // Only the skill list column between the categories and the details panel scrolls
        int left = isNarrowLayout() ? embeddedX + 8 : embeddedX + categoryWidth() + 20;
        // These edges match the list column: embeddedX + categoryWidth + 20 equals centerX, and
        // right is detailX minus the 8-pixel gap.
        int right = embeddedX + embeddedWidth - detailWidth() - 20;
        if (!embeddedVisible || mouseX < left || mouseX > right || mouseY < contentTop || mouseY > slotsY) {
            return false;
        }

        // A positive delta scrolls up. A delta of 1.0 gives an amount of 18 and lowers scroll by
        // 18, bounded to 0 through maxScroll.
        int amount = (int) Math.round(delta * 18.0D);
        scroll = Mth.m_14045_(scroll - amount, 0, maxScroll);
        // Cards are repositioned at once, and returning true reports the event as consumed.
        updateWidgets();
        return true;
    }

    private void initWidgets() {
        int contentTop = embeddedY + CONTENT_TOP_OFFSET;
        int leftX = embeddedX + 12;
        int leftWidth = categoryWidth();
        categoryButtons = new CultivationTabButton[FILTERS.length];
        for (int i = 0; i < FILTERS.length; i++) {
            SkillCategory category = FILTERS[i];
            // Narrow example: embeddedWidth 400 gives (400 - 16 - 8) / 5 = 75 pixels per button in
            // one row with 2-pixel gaps. Wide buttons stack 24 pixels apart below the column
            // header.
            int categoryButtonWidth = isNarrowLayout()
                ? Math.max(40, (embeddedWidth - 16 - (FILTERS.length - 1) * 2) / FILTERS.length)
                : Math.max(60, leftWidth - 16);
            int categoryButtonX = isNarrowLayout() ? embeddedX + 8 + i * (categoryButtonWidth + 2) : leftX + 8;
            int categoryButtonY = isNarrowLayout() ? contentTop : contentTop + 28 + i * 24;
            categoryButtons[i] = CultivationTabButton.text(
                categoryButtonX, categoryButtonY,
                categoryButtonWidth, 20, category.title(), () -> selectCategory(category));
            owner.addSkillWidget(categoryButtons[i]);
        }

        int centerX = isNarrowLayout() ? embeddedX + 12 : leftX + leftWidth + 8;
        int detailX = embeddedX + embeddedWidth - detailWidth() - 12;
        int centerWidth = Math.max(80, detailX - centerX - 8);
        // The list uses two columns only when it is at least 230 wide. With width 700, centerWidth
        // is 323, which gives two cards of (323 - 6) / 2 = 158 pixels.
        int columns = centerWidth >= 230 ? 2 : 1;
        int cardWidth = columns == 2 ? (centerWidth - CARD_GAP) / 2 : centerWidth;
        for (SkillDefinition skill : SkillCatalog.all()) {
            // Card width is set only here; updateWidgets later sets only position and flags. The
            // 0,0 position holds until updateWidgets places a visible card.
            SkillCardButton card = new SkillCardButton(0, 0, Math.max(70, cardWidth), CARD_HEIGHT, skill, this::selectSkill);
            cardButtons.add(card);
            owner.addSkillWidget(card);
        }

        int detailsY = contentTop + 28;
        int detailsHeight = Math.max(80,
            embeddedY + embeddedHeight - SLOTS_HEIGHT - 8 - detailsY);
        // detailsY + detailsHeight equals slotsY - 8, the bottom of the content area, so this
        // 20-high button ends 8 pixels above that bottom.
        actionButton = XianxiaButton.builder(Component.m_237115_("cultivation.skills.action.activate"), button -> performSelectedAction())
            .m_252987_(detailX + 10, detailsY + detailsHeight - 28, Math.max(50, detailWidth() - 20), 20)
            .m_253136_();
        owner.addSkillWidget(actionButton);
        // Flags and positions are applied immediately, so no widget keeps its construction
        // coordinates or default visibility.
        updateWidgets();
    }

    private void selectCategory(SkillCategory category) {
        selectedCategory = category;
        // Scroll resets because the new filter may have fewer rows than the old offset allows.
        scroll = 0;
        updateFilteredSkills();
        updateWidgets();
    }

    private void selectSkill(SkillDefinition skill) {
        selectedSkillId = skill.id();
        updateWidgets();
    }

    private void performSelectedAction() {
        // Acts only if the resolved state still offers an action. The f_93623_ flag cleared after
        // acting stays cleared only until updateWidgets sets it again, which the next
        // renderContent does.
        SkillCatalog.find(selectedSkillId).ifPresent(skill -> {
            SkillDefinition.SkillState state = skill.resolve(ClientCultivationCache.local());
            if (skill.hasAction(state)) {
                skill.performAction();
                actionButton.f_93623_ = false;
            }
        });
    }

    private void updateWidgets() {
        // categoryButtons is null until initWidgets runs, and every step below depends on the
        // widgets existing.
        if (categoryButtons == null) {
            return;
        }

        for (int i = 0; i < categoryButtons.length; i++) {
            categoryButtons[i].f_93624_ = embeddedVisible;
            // The selected category's button stays visible but gets f_93623_ false, so clicking it
            // again has no effect.
            categoryButtons[i].f_93623_ = embeddedVisible && selectedCategory != FILTERS[i];
            // Categories without any skills are hidden, except for the catch-all filter
            if (FILTERS[i] != SkillCategory.ALL && !categoryHasSkills(FILTERS[i])) {
                categoryButtons[i].f_93624_ = false;
                categoryButtons[i].f_93623_ = false;
            }
            categoryButtons[i].setSelected(selectedCategory == FILTERS[i]);
        }

        List<SkillDefinition> visibleSkills = visibleSkills();
        int contentTop = embeddedY + CONTENT_TOP_OFFSET;
        int slotsY = embeddedY + embeddedHeight - SLOTS_HEIGHT;
        int panelY = isNarrowLayout() ? contentTop + 28 : contentTop;
        int listTop = panelY + 28;
        int listHeight = Math.max(40, slotsY - 8 - listTop);
        int centerX = isNarrowLayout() ? embeddedX + 12 : embeddedX + 12 + categoryWidth() + 8;
        int detailX = embeddedX + embeddedWidth - detailWidth() - 12;
        int centerWidth = Math.max(80, detailX - centerX - 8);
        int columns = centerWidth >= 230 ? 2 : 1;
        int cardWidth = columns == 2 ? (centerWidth - CARD_GAP) / 2 : centerWidth;
        // Ceiling division: 5 skills in 2 columns give (5 + 1) / 2 = 3 rows.
        int rows = (visibleSkills.size() + columns - 1) / columns;
        // Total grid height minus the trailing gap, beyond the list height: 3 rows take 3 * 82 - 6
        // = 240, so a 200-high list gives maxScroll 40.
        maxScroll = Math.max(0, rows * (CARD_HEIGHT + CARD_GAP) - CARD_GAP - listHeight);
        scroll = Mth.m_14045_(scroll, 0, maxScroll);

        for (int i = 0; i < cardButtons.size(); i++) {
            SkillCardButton card = cardButtons.get(i);
            // indexOf returns -1 for cards outside the current filter; the Math.max calls below
            // keep row and column non-negative for such cards, which are hidden anyway.
            int visibleIndex = visibleSkills.indexOf(card.skill());
            int row = visibleIndex < 0 ? -1 : visibleIndex / columns;
            int column = visibleIndex < 0 ? -1 : visibleIndex % columns;
            int cardX = centerX + Math.max(0, column) * (cardWidth + CARD_GAP);
            int cardY = listTop + Math.max(0, row) * (CARD_HEIGHT + CARD_GAP) - scroll;
            // Cards only show when they fit completely inside the list area
            boolean visible = embeddedVisible && visibleIndex >= 0 && cardY >= listTop && cardY + CARD_HEIGHT <= slotsY - 8;
            card.f_93624_ = visible;
            card.f_93623_ = visible;
            // The highlight is set only on a shown card, so a selected card that is scrolled out
            // of view loses its flag.
            card.setSelected(visible && card.skill().id().equals(selectedSkillId));
            if (visible) {
                card.m_252865_(cardX);
                card.m_253211_(cardY);
            }
        }

        SkillDefinition selected = selectedSkill();
        // The null checks make showAction false whenever no skill or no state is available.
        SkillDefinition.SkillState state = selected == null ? null : selected.resolve(ClientCultivationCache.local());
        boolean showAction = embeddedVisible && selected != null && state != null && selected.hasAction(state);
        actionButton.f_93624_ = showAction;
        actionButton.f_93623_ = showAction;
        if (showAction) {
            // The label is taken from the current state, so it changes as the cached cultivation
            // data changes.
            actionButton.m_93666_(selected.actionLabel(state));
        }
    }

    /**
     * Returns the cached filter result instead of filtering each frame; updateFilteredSkills
     * refreshes it when the category changes.
     */
    private List<SkillDefinition> visibleSkills() {
        return filteredSkills;
    }

    private void updateFilteredSkills() {
        List<SkillDefinition> result = new ArrayList<>();
        for (SkillDefinition skill : SkillCatalog.all()) {
            if (selectedCategory.includes(skill)) {
                result.add(skill);
            }
        }
        // The copy is unmodifiable and keeps catalog order, which is also the card order in the
        // grid.
        filteredSkills = List.copyOf(result);
    }

    /**
     * Scans the whole catalog regardless of the active filter, so a category button's visibility
     * does not depend on which filter is selected.
     */
    private boolean categoryHasSkills(SkillCategory category) {
        for (SkillDefinition skill : SkillCatalog.all()) {
            if (category.includes(skill)) {
                return true;
            }
        }
        return false;
    }

    private SkillDefinition selectedSkill() {
        // An unknown id falls back to the first catalog skill, so the details panel always has a
        // skill to show.
        return SkillCatalog.find(selectedSkillId).orElseGet(() -> SkillCatalog.all().get(0));
    }

    private void drawCategories(GuiGraphics graphics, int x, int y, int width, int height) {
        CultivationUiTheme.drawCard(graphics, x, y, width, height);
        CultivationUiTheme.drawSectionHeader(graphics, font,
            Component.m_237115_("cultivation.skills.categories"), x + 8, y + 8, x + width - 8,
            -9850944);
    }

    private void drawNarrowCategories(GuiGraphics graphics, int x, int y, int width) {
        // Draws only the background strip; the narrow category buttons are separate widgets
        // registered in initWidgets.
        CultivationUiTheme.drawCard(graphics, x, y, width, 22);
    }

    private void drawSkillList(GuiGraphics graphics, int x, int y, int width, int height) {
        CultivationUiTheme.drawCard(graphics, x, y, width, height);
        CultivationUiTheme.drawSectionHeader(graphics, font,
            Component.m_237115_("cultivation.skills.list"), x + 8, y + 8, x + width - 8,
            -9850944);

        List<SkillDefinition> skills = visibleSkills();
        // Cards are widgets, so this method draws only the frame, plus a message when the current
        // filter matches nothing.
        if (skills.isEmpty()) {
            CultivationUiTheme.drawCenteredScaledString(graphics, font,
                Component.m_237115_("cultivation.skills.empty"),
                x + width / 2, y + 42, width - 18, -8945014, false);
        }
    }

    private void drawDetails(GuiGraphics graphics, int x, int y, int width, int height) {
        CultivationUiTheme.drawCard(graphics, x, y, width, height);
        CultivationUiTheme.drawSectionHeader(graphics, font,
            Component.m_237115_("cultivation.skills.details"), x + 8, y + 8, x + width - 8,
            -9850944);

        SkillDefinition selected = selectedSkill();
        SkillDefinition.SkillState state = selected.resolve(ClientCultivationCache.local());
        // drawDetails only ever receives detailWidth(), which is at least 174, so width - 28 is at
        // least 146 and the icon is always 42 pixels.
        int iconSize = Math.min(42, Math.max(28, width - 28));
        // Passes UV 0,0 with a 64 by 64 region of a 64 by 64 texture, scaled down to iconSize.
        graphics.m_280411_(selected.icon(), x + 12, y + 28, iconSize, iconSize, 0.0F, 0.0F, 64, 64, 64, 64);

        int textX = x + 20 + iconSize;
        int textWidth = Math.max(1, x + width - 10 - textX);
        CultivationUiTheme.drawScaledString(graphics, font, selected.title(), textX, y + 32,
            textWidth, -1577745, false);
        CultivationUiTheme.drawBadge(graphics, font, state.statusKey(), textX, y + 48,
            textWidth, state.statusColor());

        // From here on, lineY is a running cursor: each block draws at it and then advances it, so
        // block order sets the vertical order.
        int lineY = y + 78;
        lineY = drawLabelValue(graphics, "cultivation.skills.type.label", selected.type().title(),
            x + 12, lineY, width - 24);
        lineY = drawLabelValue(graphics, "cultivation.skills.category.label", selected.category().title(),
            x + 12, lineY, width - 24);

        lineY += 3;
        for (FormattedCharSequence line : font.m_92923_(selected.description(), Math.max(1, width - 24))) {
            graphics.m_280649_(font, line, x + 12, lineY, -5391934, true);
            lineY += font.f_92710_ + 1;
        }

        lineY += 4;
        // The mastery block appears only when masteryMax is positive. It advances the cursor by 40
        // pixels: 12 for the heading and 28 for the bar and the value text.
        if (state.masteryMax() > 0) {
            graphics.m_280614_(font, Component.m_237115_("cultivation.skills.mastery"),
                x + 12, lineY, -5665203, true);
            lineY += 12;
            CultivationUiTheme.drawProgressBar(graphics, font, x + 12, lineY, width - 24, 9,
                state.masteryProgress(), state.statusColor(), null);
            graphics.m_280614_(font, Component.m_237110_("cultivation.skills.mastery_value",
                    state.masteryLevel(), state.masteryMax(), state.masteryPercent()),
                x + 12, lineY + 12, -5391934, true);
            lineY += 28;
        }

        // Each optional stat row is skipped when its state value is null, and the rows below it
        // move up.
        if (state.damageMultiplier() != null) {
            lineY = drawLabelValue(graphics, "cultivation.skills.damage",
                Component.m_237110_("cultivation.skills.multiplier", state.damageMultiplier()),
                x + 12, lineY, width - 24);
        }
        if (state.qiCost() != null) {
            lineY = drawLabelValue(graphics, "cultivation.skills.qi_cost",
                Component.m_237110_("cultivation.skills.qi_per_second", state.qiCost()),
                x + 12, lineY, width - 24);
        }
        if (state.cooldownSeconds() != null) {
            lineY = drawLabelValue(graphics, "cultivation.skills.cooldown",
                Component.m_237110_("cultivation.skills.seconds", state.cooldownSeconds()),
                x + 12, lineY, width - 24);
        }

        // Each requirement wraps to the panel's inner width, and the cursor advances one font line
        // plus 1 pixel per wrapped line.
        if (!state.requirements().isEmpty()) {
            lineY += 3;
            graphics.m_280614_(font, Component.m_237115_("cultivation.skills.requirements"),
                x + 12, lineY, -5665203, true);
            lineY += 12;
            for (Component requirement : state.requirements()) {
                for (FormattedCharSequence line : font.m_92923_(requirement, Math.max(1, width - 24))) {
                    graphics.m_280649_(font, line, x + 12, lineY, -5391934, true);
                    lineY += font.f_92710_ + 1;
                }
            }
        }
    }

    private int drawLabelValue(GuiGraphics graphics, String labelKey, Component value, int x, int y, int width) {
        Component label = Component.m_237115_(labelKey);
        graphics.m_280614_(font, label, x, y, -5391934, true);
        int valueWidth = font.m_92852_(value);
        // Value is right-aligned and limited to half of the row
        int valueX = x + width - Math.min(valueWidth, width / 2);
        // Example with width 200: a 150-pixel value is limited to 100, so valueX is x + 100; a
        // 40-pixel value starts at x + 160.
        CultivationUiTheme.drawScaledString(graphics, font, value, valueX, y,
            Math.max(1, x + width - valueX), -1577745, false);
        // Returns the y for the next row, one font line plus 3 pixels lower.
        return y + font.f_92710_ + 3;
    }

    private void drawEquippedSlots(GuiGraphics graphics, int y) {
        int x = embeddedX + 12;
        int width = embeddedWidth - 24;
        CultivationUiTheme.drawDivider(graphics, x, y - 5, x + width);
        graphics.m_280614_(font, Component.m_237115_("cultivation.skills.slots.title"),
            x, y + 1, -5665203, true);
        // Four slots with 6-pixel gaps: a width of 476 gives (476 - 18) / 4 = 114 per slot, and 4
        // * 114 + 3 * 6 = 474 fits the row.
        int slotWidth = Math.max(46, (width - 18) / 4);
        // Only slot 0 can show content, and only when the local cache reports hasQiFist; every
        // other slot shows the empty label.
        boolean qiFist = ClientCultivationCache.local().hasQiFist();
        for (int i = 0; i < 4; i++) {
            int slotX = x + i * (slotWidth + 6);
            int slotY = y + 15;
            graphics.m_280509_(slotX, slotY, slotX + slotWidth, slotY + 22, -401531865);
            CultivationUiTheme.drawBorder(graphics, slotX, slotY, slotWidth, 22,
                i == 0 && qiFist ? -9850944 : 1079208826);
            Component value = i == 0 && qiFist
                ? Component.m_237115_("cultivation.skills.qi_fist.short_name")
                : Component.m_237115_("cultivation.skills.slot_empty");
            CultivationUiTheme.drawCenteredScaledString(graphics, font, value,
                slotX + slotWidth / 2, slotY + 7, slotWidth - 10,
                i == 0 && qiFist ? -1577745 : -8945014, false);
        }
    }

    private int categoryWidth() {
        // Takes 20 percent of the width, bounded to 92 through 120: width 500 gives 100, and width
        // 400 gives 80, raised to 92.
        return Mth.m_14045_(embeddedWidth * 20 / 100, 92, 120);
    }

    private boolean isNarrowLayout() {
        // Below 430 pixels, categories become a button row, and the list and details panels move
        // down 28 pixels.
        return embeddedWidth < 430;
    }

    private int detailWidth() {
        // Takes 31 percent of the width, bounded to 174 through 218: width 500 gives 155, raised
        // to 174, and width 700 gives 217.
        return Mth.m_14045_(embeddedWidth * 31 / 100, 174, 218);
    }
}
