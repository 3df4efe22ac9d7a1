/*
 * Shows one GuideCategory's sections as word-wrapped, scrollable text inside a centered panel that
 * resizes with the window, plus a back button that returns to the parent screen. ensureGuideLayout
 * wraps the text once per content width into cached GuideRenderLine entries. Each render pass
 * draws those lines under a scissor rectangle shifted by scrollOffset, stores contentHeight and
 * viewportHeight, and clamps scrollOffset. Mouse-wheel handling and the scrollbar read the same
 * three fields. The ITEMS category also draws two fixed 3×3 recipe illustrations, beside the text
 * on panels at least 520 wide and below a shortened text area otherwise.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Scrollable detail page for a single guide category.
 */
public final class GuideDetailScreen extends Screen {
    /**
     * Only preferred sizes; panelWidth() and panelHeight() shrink them to the window minus
     * SCREEN_MARGIN. All layout is recomputed from those two calls on every use.
     */
    private static final int PREFERRED_PANEL_WIDTH = 626;
    private static final int PREFERRED_PANEL_HEIGHT = 348;
    private static final int SCREEN_MARGIN = 10;

    /**
     * CONTENT_TOP places the text area below the title (y+16) and divider (y+38). CONTENT_BOTTOM
     * ends it 43 px above the panel bottom, which leaves 12 px above the back button (which spans
     * bottom-31 to bottom-11).
     */
    private static final int CONTENT_TOP = 51;
    private static final int CONTENT_BOTTOM = 43;

    private final GuideMenuScreen parentScreen;
    private final GuideCategory category;
    /**
     * Ingredient arrays are row-major and read as index row*3+column, so each must hold exactly
     * nine entries or renderRecipe runs past the end.
     */
    private final ItemStack[] spiritualFurnaceRecipe = new ItemStack[] {
        new ItemStack(Items.f_42416_), new ItemStack(Items.f_41994_), new ItemStack(Items.f_42416_),
        new ItemStack(Items.f_41994_), new ItemStack(Items.f_41962_), new ItemStack(Items.f_41994_),
        new ItemStack(Items.f_42416_), new ItemStack(Items.f_41994_), new ItemStack(Items.f_42416_)
    };
    private final ItemStack[] flyingSwordRecipe = new ItemStack[] {
        ItemStack.f_41583_, new ItemStack(Items.f_42416_), ItemStack.f_41583_,
        ItemStack.f_41583_, new ItemStack(Items.f_42416_), ItemStack.f_41583_,
        ItemStack.f_41583_, new ItemStack(Items.f_42314_), ItemStack.f_41583_
    };
    /**
     * Built when the screen is constructed, so the ModItems entries must already resolve through
     * get() at that point.
     */
    private final ItemStack spiritualFurnaceOutput = new ItemStack(ModItems.ALCHEMY_CAULDRON.get());
    private final ItemStack flyingSwordOutput = new ItemStack(ModItems.COMMON_SPIRITUAL_SWORD.get());

    /**
     * The -1 width cannot match a real text width, so the first ensureGuideLayout call always
     * builds the lines.
     */
    private List<GuideRenderLine> cachedGuideLines = List.of();
    private int cachedGuideWidth = -1;
    /**
     * scrollOffset is in pixels and kept within 0..maxScroll(). contentHeight and viewportHeight
     * are written only while rendering. Before the first frame both are 0, so maxScroll() is 10.
     */
    private double scrollOffset;
    private int contentHeight;
    private int viewportHeight;

    public GuideDetailScreen(GuideMenuScreen parentScreen, GuideCategory category) {
        super(Component.m_237110_("guide.xianxia_cultivation.detail.title", Component.m_237115_(category.titleKey())));
        this.parentScreen = parentScreen;
        this.category = category;
    }

    @Override
    protected void m_7856_() {
        // Unlike the rest of the layout, the button position is computed only here, from the panel
        // geometry at this moment.
        int x = panelX();
        int y = panelY();
        // The click hands control back to parentScreen, the same target m_7379_ uses.
        m_142416_(XianxiaButton.builder(Component.m_237115_("guide.xianxia_cultivation.back"), button -> f_96541_.m_91152_(parentScreen))
            .m_252987_(x + 18, y + panelHeight() - 31, 92, 20)
            .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: dim layer, panel, title scaled to fit panelWidth-60, divider, content,
        // scrollbar. super comes last so the back button draws over the panel.
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        drawPanel(graphics, x, y);
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, f_96539_, x + panelWidth() / 2, y + 16,
            panelWidth() - 60, -2706339, false);
        CultivationUiTheme.drawDivider(graphics, x + 24, y + 38, x + panelWidth() - 24);

        if (category == GuideCategory.ITEMS) {
            renderItemsGuide(graphics, x, y);
        } else {
            renderTextGuide(graphics, x, y);
        }
        // Drawn after the content so it uses the contentHeight and viewportHeight measured in this
        // same frame.
        renderScrollbar(graphics, x, y);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = panelX();
        int y = panelY();
        // The hit box spans the full inner width, so in the wide ITEMS layout the wheel over the
        // recipe column also scrolls the text.
        boolean insideContent = mouseX >= x + 18 && mouseX <= x + panelWidth() - 18
            && mouseY >= y + CONTENT_TOP && mouseY <= y + panelHeight() - CONTENT_BOTTOM;
        if (insideContent) {
            // Each wheel unit moves 24 px and a positive delta scrolls toward the top. Example:
            // offset 30 with delta 1 gives 6; offset 0 with delta -1 gives 24, capped at
            // maxScroll(). Returning true keeps the event from reaching super.
            scrollOffset = Mth.m_14008_(scrollOffset - delta * 24, 0, maxScroll());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parentScreen);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * The 31 px left inset and the width of panelWidth-67 end the inset box 27 px from the panel's
     * right edge. That leaves room for the scrollbar track at panelWidth-24.
     */
    private void renderTextGuide(GuiGraphics graphics, int x, int y) {
        int contentX = x + 31;
        int contentY = y + CONTENT_TOP;
        int contentWidth = panelWidth() - 67;
        int contentBottom = y + panelHeight() - CONTENT_BOTTOM;
        // viewportHeight must be set before renderScrollableSections, and the clamp must follow
        // it, because maxScroll() needs both heights from this frame.
        viewportHeight = contentBottom - contentY;
        CultivationUiTheme.drawInset(graphics, contentX - 9, contentY - 5, contentWidth + 18, contentBottom - contentY + 5);
        contentHeight = renderScrollableSections(graphics, contentX, contentY, contentWidth, contentX - 7, contentY,
            contentX + contentWidth + 7, contentBottom);

        clampScrollOffset();
    }

    private void renderItemsGuide(GuiGraphics graphics, int x, int y) {
        int contentY = y + CONTENT_TOP;
        int contentBottom = y + panelHeight() - CONTENT_BOTTOM;
        // The 520 threshold is repeated in renderScrollbar and renderRecipe, so all three must
        // change together.
        if (panelWidth() >= 520) {
            int textX = x + 27;
            // Example with panelWidth 626: recipesWidth is min(220, 218) = 218, recipesX is x+381,
            // and textWidth is 381-27-28 = 326.
            int recipesWidth = Math.min(220, panelWidth() / 3 + 10);
            int recipesX = x + panelWidth() - recipesWidth - 27;
            int textWidth = recipesX - textX - 28;
            viewportHeight = contentBottom - contentY;
            CultivationUiTheme.drawInset(graphics, textX - 7, contentY - 5, textWidth + 14, contentBottom - contentY + 5);
            contentHeight = renderScrollableSections(graphics, textX, contentY, textWidth, textX - 5, contentY,
                textX + textWidth + 5, contentBottom);
            clampScrollOffset();

            CultivationUiTheme.drawInset(graphics, recipesX - 9, contentY - 5, recipesWidth + 9, contentBottom - contentY + 5);
            // The recipes are drawn after the scissor is disabled and without the scroll
            // translation, so they stay fixed and unclipped while the text scrolls.
            renderRecipe(graphics, Component.m_237115_("guide.xianxia_cultivation.recipe.spiritual_furnace"), recipesX,
                contentY + 5, spiritualFurnaceRecipe, spiritualFurnaceOutput);
            renderRecipe(graphics, Component.m_237115_("guide.xianxia_cultivation.recipe.flying_sword"), recipesX,
                contentY + 132, flyingSwordRecipe, flyingSwordOutput);
            return;
        }

        renderCompactItemsGuide(graphics, x, contentY, contentBottom);
    }

    /**
     * Narrow layout: scrollable text on top and the two recipes side by side in the 104 px band
     * reserved by compactTextBottom.
     */
    private void renderCompactItemsGuide(GuiGraphics graphics, int panelX, int contentY, int contentBottom) {
        int textX = panelX + 27;
        int textWidth = panelWidth() - 54;
        int textBottom = compactTextBottom(contentY, contentBottom);
        viewportHeight = textBottom - contentY;
        CultivationUiTheme.drawInset(graphics, textX - 7, contentY - 5, textWidth + 14, textBottom - contentY + 5);
        contentHeight = renderScrollableSections(graphics, textX, contentY, textWidth, textX - 5, contentY,
            textX + textWidth + 5, textBottom);
        clampScrollOffset();

        // Splits the remaining width into two columns with an 18 px gap. Example: panelWidth 400
        // gives recipeWidth 167, so secondX is firstX+185.
        int recipeWidth = (panelWidth() - 66) / 2;
        int firstX = panelX + 24;
        int secondX = firstX + recipeWidth + 18;
        CultivationUiTheme.drawInset(graphics, firstX - 7, textBottom + 4, panelWidth() - 34, contentBottom - textBottom - 4);
        renderRecipe(graphics, Component.m_237115_("guide.xianxia_cultivation.recipe.spiritual_furnace"), firstX,
            textBottom + 11, spiritualFurnaceRecipe, spiritualFurnaceOutput);
        renderRecipe(graphics, Component.m_237115_("guide.xianxia_cultivation.recipe.flying_sword"), secondX,
            textBottom + 11, flyingSwordRecipe, flyingSwordOutput);
    }

    /**
     * Draws the cached lines into a clipped, scroll-shifted region and returns the total content
     * height in unscrolled pixels. That value is the contentHeight callers store.
     */
    private int renderScrollableSections(GuiGraphics graphics, int textX, int contentY, int textWidth,
                                         int scissorLeft, int scissorTop, int scissorRight, int scissorBottom) {
        ensureGuideLayout(textWidth);
        // The scissor and the pose push are undone at the end of the method. Leaving either in
        // place would clip or shift everything drawn afterwards.
        graphics.m_280588_(scissorLeft, scissorTop, scissorRight, scissorBottom);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(0, -scrollOffset, 0);

        // currentY ignores scrolling because the shift lives in the pose. The returned height,
        // which includes the 7 px lead and 4 px tail, therefore does not depend on scrollOffset.
        int currentY = contentY + 7;
        for (GuideRenderLine line : cachedGuideLines) {
            graphics.m_280649_(f_96547_, line.text(), textX, currentY, line.color(), false);
            // Headings are told apart from body text only by this color, the one ensureGuideLayout
            // gives section titles. Any line with it gets a 1 px rule at mid-height, running from
            // after the text to the column's right edge.
            if (line.color() == -9850944) {
                // The width is capped at textWidth-10 (never below 0) so the rule starts inside
                // the column even for an overlong heading.
                int headingWidth = Math.min(f_96547_.m_92724_(line.text()), Math.max(0, textWidth - 10));
                graphics.m_280509_(textX + headingWidth + 7, currentY + f_96547_.f_92710_ / 2,
                    textX + textWidth, currentY + f_96547_.f_92710_ / 2 + 1, 0x40536B7A);
            }
            // Each line advances by the font line height plus its own paddingAfter, the spacing
            // ensureGuideLayout assigned.
            currentY += f_96547_.f_92710_ + line.paddingAfter();
        }

        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
        return currentY - contentY + 4;
    }

    private void ensureGuideLayout(int textWidth) {
        // The cache is keyed only on width, because the category is fixed for the screen's
        // lifetime.
        if (cachedGuideWidth == textWidth) {
            return;
        }
        List<GuideRenderLine> lines = new ArrayList<>();
        for (GuideSection section : category.sections()) {
            // Section titles stay unwrapped with 5 px after them. Each paragraph is wrapped to
            // textWidth, and only its last wrapped line gets 7 px, which separates paragraphs.
            lines.add(new GuideRenderLine(Component.m_237115_(section.titleKey()).m_7532_(), -9850944, 5));
            for (String paragraphKey : section.paragraphKeys()) {
                List<FormattedCharSequence> paragraph = f_96547_.m_92923_(Component.m_237115_(paragraphKey), textWidth);
                for (int i = 0; i < paragraph.size(); i++) {
                    int padding = i == paragraph.size() - 1 ? 7 : 0;
                    lines.add(new GuideRenderLine(paragraph.get(i), -1577745, padding));
                }
            }
            // The title was just added, so the list is non-empty here. The 5 px goes onto the
            // section's final line: a last paragraph line goes from 7 to 12, and a section with no
            // paragraphs leaves its title at 10.
            if (!lines.isEmpty()) {
                GuideRenderLine last = lines.get(lines.size() - 1);
                lines.set(lines.size() - 1, new GuideRenderLine(last.text(), last.color(), last.paddingAfter() + 5));
            }
        }
        // The stored list is an immutable copy, so the cache cannot change after it is built.
        cachedGuideLines = List.copyOf(lines);
        cachedGuideWidth = textWidth;
    }

    private void renderRecipe(GuiGraphics graphics, Component label, int x, int y, ItemStack[] ingredients, ItemStack output) {
        // Example: a narrow panel of 300 gives max(90, 109) = 109 px for the label.
        int labelWidth = panelWidth() >= 520 ? 204 : Math.max(90, (panelWidth() - 82) / 2);
        drawScaledString(graphics, label, x, y, labelWidth, -2706339);
        // The grid starts 18 px below the label with 20 px pitch. The arrow at gridY+28 and the
        // output slot at gridY+20 line up with the middle row, and the result caption sits under
        // the output, scaled to 62 px.
        int gridY = y + 18;
        int slotSpacing = 20;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int slotX = x + column * slotSpacing;
                int slotY = gridY + row * slotSpacing;
                drawSlot(graphics, slotX, slotY, ingredients[row * 3 + column]);
            }
        }
        int arrowX = x + 65;
        int arrowY = gridY + 28;
        graphics.m_280509_(arrowX, arrowY, arrowX + 22, arrowY + 2, -9850944);
        graphics.m_280509_(arrowX + 16, arrowY - 4, arrowX + 22, arrowY + 6, -9850944);
        drawSlot(graphics, x + 98, gridY + 20, output);
        drawScaledString(graphics, Component.m_237115_("guide.xianxia_cultivation.recipe.result"), x + 95, gridY + 42,
            62, -5391934);
    }

    private void drawSlot(GuiGraphics graphics, int x, int y, ItemStack stack) {
        // A 20 px border square, then an 18 px fill inset by 1, so the item drawn at +1 sits
        // inside the fill.
        graphics.m_280509_(x - 1, y - 1, x + 19, y + 19, 0xFF536B7A);
        graphics.m_280509_(x, y, x + 18, y + 18, 0xE8111C27);
        if (!stack.m_41619_()) {
            graphics.m_280480_(stack, x + 1, y + 1);
        }
    }

    /**
     * Scales only down, never up. Example: text 300 px wide with maxWidth 204 gives scale 0.68.
     * Translating before scaling keeps (x, y) as the fixed top-left anchor.
     */
    private void drawScaledString(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int textWidth = f_96547_.m_92852_(text);
        float scale = textWidth > maxWidth ? maxWidth / (float) textWidth : 1.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(f_96547_, text, 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * No bar is drawn when maxScroll() is 0, that is, when contentHeight+10 fits within
     * viewportHeight.
     */
    private void renderScrollbar(GuiGraphics graphics, int x, int y) {
        int maximum = maxScroll();
        if (maximum <= 0) {
            return;
        }
        // These positions mirror the layout methods. In the wide ITEMS layout the track sits 8 px
        // left of recipesX. In the compact layout its bottom is compactTextBottom, so the formulas
        // must change with those methods.
        int trackX = category == GuideCategory.ITEMS && panelWidth() >= 520
            ? x + panelWidth() - Math.min(220, panelWidth() / 3 + 10) - 35
            : x + panelWidth() - 24;
        int trackTop = y + CONTENT_TOP;
        int trackBottom = category == GuideCategory.ITEMS && panelWidth() < 520
            ? compactTextBottom(trackTop, y + panelHeight() - CONTENT_BOTTOM) : y + panelHeight() - CONTENT_BOTTOM;
        int trackHeight = trackBottom - trackTop;
        if (trackHeight <= 0) {
            return;
        }
        // The thumb is proportional to the visible share, with an 18 px minimum. Example: track
        // 254, viewport 254, content 600 gives a 107 px thumb and maximum 356. At offset 178,
        // thumbY is trackTop + round(147*178/356) = trackTop + 74.
        int thumbHeight = Math.max(18, trackHeight * viewportHeight / Math.max(viewportHeight, contentHeight));
        int thumbTravel = trackHeight - thumbHeight;
        int thumbY = trackTop + (int) Math.round(thumbTravel * scrollOffset / maximum);
        graphics.m_280509_(trackX, trackTop, trackX + 3, trackBottom, 0xE8111C27);
        graphics.m_280509_(trackX, thumbY, trackX + 3, thumbY + thumbHeight, -9850944);
    }

    /**
     * The +10 allows scrolling 10 px past the point where the end of the content meets the
     * viewport bottom. Example: content 300 with viewport 254 gives 56.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight - viewportHeight + 10);
    }

    private void clampScrollOffset() {
        scrollOffset = Mth.m_14008_(scrollOffset, 0, maxScroll());
    }

    /**
     * Keeps 104 px below the text for the recipes but never less than 24 px of text. Example: top
     * 100 and bottom 254 give 150; with bottom 200, the 24 px floor gives 124.
     */
    private static int compactTextBottom(int contentTop, int contentBottom) {
        return Math.max(contentTop + 24, contentBottom - 104);
    }

    private void drawPanel(GuiGraphics graphics, int x, int y) {
        CultivationUiTheme.drawPanel(graphics, x, y, panelWidth(), panelHeight());
    }

    private int panelX() {
        return (f_96543_ - panelWidth()) / 2;
    }

    private int panelY() {
        return (f_96544_ - panelHeight()) / 2;
    }

    private int panelWidth() {
        return CultivationUiTheme.responsiveWidth(f_96543_, PREFERRED_PANEL_WIDTH, SCREEN_MARGIN);
    }

    private int panelHeight() {
        return CultivationUiTheme.responsiveHeight(f_96544_, PREFERRED_PANEL_HEIGHT, SCREEN_MARGIN);
    }

    /**
     * Section order here is the order lines are laid out. titleKey feeds the screen title, and
     * sections() is read only by ensureGuideLayout.
     */
    public enum GuideCategory {
        CULTIVATION("guide.xianxia_cultivation.category.cultivation", new GuideSection[] {
            GuideSection.of("guide.xianxia_cultivation.cultivation.awakening.title",
                "guide.xianxia_cultivation.cultivation.awakening.1",
                "guide.xianxia_cultivation.cultivation.awakening.2",
                "guide.xianxia_cultivation.cultivation.awakening.3"),
            GuideSection.of("guide.xianxia_cultivation.cultivation.qi.title",
                "guide.xianxia_cultivation.cultivation.qi.1",
                "guide.xianxia_cultivation.cultivation.qi.2",
                "guide.xianxia_cultivation.cultivation.qi.3",
                "guide.xianxia_cultivation.cultivation.qi.4"),
            GuideSection.of("guide.xianxia_cultivation.cultivation.identity.title",
                "guide.xianxia_cultivation.cultivation.identity.1",
                "guide.xianxia_cultivation.cultivation.identity.2",
                "guide.xianxia_cultivation.cultivation.identity.3")
        }),
        PROGRESSION("guide.xianxia_cultivation.category.progression", new GuideSection[] {
            GuideSection.of("guide.xianxia_cultivation.progression.realms.title",
                "guide.xianxia_cultivation.progression.realms.1",
                "guide.xianxia_cultivation.progression.realms.2",
                "guide.xianxia_cultivation.progression.realms.3"),
            GuideSection.of("guide.xianxia_cultivation.progression.dao.title",
                "guide.xianxia_cultivation.progression.dao.1",
                "guide.xianxia_cultivation.progression.dao.2",
                "guide.xianxia_cultivation.progression.dao.3",
                "guide.xianxia_cultivation.progression.dao.4"),
            GuideSection.of("guide.xianxia_cultivation.progression.stages.title",
                "guide.xianxia_cultivation.progression.stages.1",
                "guide.xianxia_cultivation.progression.stages.2",
                "guide.xianxia_cultivation.progression.stages.3",
                "guide.xianxia_cultivation.progression.stages.4"),
            GuideSection.of("guide.xianxia_cultivation.progression.breakthrough.title",
                "guide.xianxia_cultivation.progression.breakthrough.1",
                "guide.xianxia_cultivation.progression.breakthrough.2",
                "guide.xianxia_cultivation.progression.breakthrough.3"),
            GuideSection.of("guide.xianxia_cultivation.progression.tribulation.title",
                "guide.xianxia_cultivation.progression.tribulation.1",
                "guide.xianxia_cultivation.progression.tribulation.2",
                "guide.xianxia_cultivation.progression.tribulation.3",
                "guide.xianxia_cultivation.progression.tribulation.4")
        }),
        ENEMIES("guide.xianxia_cultivation.category.enemies", new GuideSection[] {
            GuideSection.of("guide.xianxia_cultivation.enemies.factions.title",
                "guide.xianxia_cultivation.enemies.factions.1",
                "guide.xianxia_cultivation.enemies.factions.2",
                "guide.xianxia_cultivation.enemies.factions.3"),
            GuideSection.of("guide.xianxia_cultivation.enemies.karma.title",
                "guide.xianxia_cultivation.enemies.karma.1",
                "guide.xianxia_cultivation.enemies.karma.2",
                "guide.xianxia_cultivation.enemies.karma.3",
                "guide.xianxia_cultivation.enemies.karma.4"),
            GuideSection.of("guide.xianxia_cultivation.enemies.power.title",
                "guide.xianxia_cultivation.enemies.power.1",
                "guide.xianxia_cultivation.enemies.power.2",
                "guide.xianxia_cultivation.enemies.power.3")
        }),
        SKILLS("guide.xianxia_cultivation.category.skills", new GuideSection[] {
            GuideSection.of("guide.xianxia_cultivation.skills.controls.title",
                "guide.xianxia_cultivation.skills.controls.1",
                "guide.xianxia_cultivation.skills.controls.2",
                "guide.xianxia_cultivation.skills.controls.3"),
            GuideSection.of("guide.xianxia_cultivation.skills.qi_fist.title",
                "guide.xianxia_cultivation.skills.qi_fist.1",
                "guide.xianxia_cultivation.skills.qi_fist.2",
                "guide.xianxia_cultivation.skills.qi_fist.3",
                "guide.xianxia_cultivation.skills.qi_fist.4"),
            GuideSection.of("guide.xianxia_cultivation.skills.flight_suppression.title",
                "guide.xianxia_cultivation.skills.flight_suppression.1",
                "guide.xianxia_cultivation.skills.flight_suppression.2",
                "guide.xianxia_cultivation.skills.flight_suppression.3"),
            GuideSection.of("guide.xianxia_cultivation.skills.constitution.title",
                "guide.xianxia_cultivation.skills.constitution.1",
                "guide.xianxia_cultivation.skills.constitution.2",
                "guide.xianxia_cultivation.skills.constitution.3",
                "guide.xianxia_cultivation.skills.constitution.4",
                "guide.xianxia_cultivation.skills.constitution.5"),
            GuideSection.of("guide.xianxia_cultivation.skills.dragon.title",
                "guide.xianxia_cultivation.skills.dragon.1",
                "guide.xianxia_cultivation.skills.dragon.2",
                "guide.xianxia_cultivation.skills.dragon.3"),
            GuideSection.of("guide.xianxia_cultivation.skills.reincarnation.title",
                "guide.xianxia_cultivation.skills.reincarnation.1",
                "guide.xianxia_cultivation.skills.reincarnation.2")
        }),
        ITEMS("guide.xianxia_cultivation.category.items", new GuideSection[] {
            GuideSection.of("guide.xianxia_cultivation.items.herbs.title",
                "guide.xianxia_cultivation.items.herbs.1",
                "guide.xianxia_cultivation.items.herbs.2",
                "guide.xianxia_cultivation.items.herbs.3",
                "guide.xianxia_cultivation.items.herbs.4"),
            GuideSection.of("guide.xianxia_cultivation.items.pills.title",
                "guide.xianxia_cultivation.items.pills.1",
                "guide.xianxia_cultivation.items.pills.2",
                "guide.xianxia_cultivation.items.pills.3",
                "guide.xianxia_cultivation.items.pills.4"),
            GuideSection.of("guide.xianxia_cultivation.items.recipes.title",
                "guide.xianxia_cultivation.items.recipes.1",
                "guide.xianxia_cultivation.items.recipes.2",
                "guide.xianxia_cultivation.items.recipes.3")
        });

        private final String titleKey;
        private final GuideSection[] sections;

        GuideCategory(String titleKey, GuideSection[] sections) {
            this.titleKey = titleKey;
            this.sections = sections;
        }

        public String titleKey() {
            return titleKey;
        }

        private GuideSection[] sections() {
            return sections;
        }
    }

    /**
     * The static factory keeps the enum table compact; paragraph keys are rendered in the order
     * given.
     */
    private record GuideSection(String titleKey, String... paragraphKeys) {
        private static GuideSection of(String titleKey, String... paragraphKeys) {
            return new GuideSection(titleKey, paragraphKeys);
        }
    }

    /**
     * text is already wrapped to the cached width, color also marks headings, and paddingAfter is
     * the extra pixel gap after the line.
     */
    private record GuideRenderLine(FormattedCharSequence text, int color, int paddingAfter) {
    }
}
