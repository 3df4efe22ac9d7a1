/*
 * Shows a centred guide menu panel with one stacked button for each
 * GuideDetailScreen.GuideCategory; pressing a button opens a GuideDetailScreen for that category
 * and passes this screen as its parent. Panel position and size are recomputed from f_96543_ and
 * f_96544_ by the panel helpers on every call, so the buttons placed in m_7856_ line up with the
 * frame drawn in m_88315_. Two exhaustive switches give each category its icon texture and texture
 * size.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.GuideCategoryButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class GuideMenuScreen extends Screen {
    private static final int PREFERRED_PANEL_WIDTH = 460;
    private static final int PREFERRED_PANEL_HEIGHT = 300;
    private static final int SCREEN_MARGIN = 10;
    /**
     * Each texture is resolved once under the mod's textures/gui folder, and categoryIcon chooses
     * among these five.
     */
    private static final ResourceLocation QI_ICON = guiTexture("qi_icon.png");
    private static final ResourceLocation TAB_STATUS = guiTexture("tab_status.png");
    private static final ResourceLocation ATTACK_ICON = guiTexture("attack_icon.png");
    private static final ResourceLocation TAB_TALENTS = guiTexture("tab_talents.png");
    private static final ResourceLocation DEFENSE_ICON = guiTexture("defense_icon.png");

    public GuideMenuScreen() {
        super(Component.m_237115_("guide.xianxia_cultivation.menu.title"));
    }

    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        // Buttons are inset 18 on both sides, which is why 36 is taken off the width.
        int buttonWidth = panelWidth - 36;
        int buttonX = x + 18;
        // The stack starts 68 below the panel top, under the title, divider and subtitle that
        // m_88315_ draws at offsets 17, 37 and 46.
        int startY = y + 68;
        int gap = 6;
        // The 68 above the buttons plus 16 below them are subtracted to give the height left for
        // the stack.
        int available = panelHeight - 84;
        // Each button gets an equal share of the space left after the gaps, clamped to 23..40. For
        // a panel height of 300 with the five categories: 216 available, minus 4 gaps of 6 gives
        // 192, and 192 / 5 is 38. The floor of 23 still applies when the stack then needs more
        // than available.
        int buttonHeight = Math.max(23, Math.min(40,
                (available - gap * (GuideDetailScreen.GuideCategory.values().length - 1))
                        / GuideDetailScreen.GuideCategory.values().length));
        for (int index = 0; index < GuideDetailScreen.GuideCategory.values().length; index++) {
            GuideDetailScreen.GuideCategory category = GuideDetailScreen.GuideCategory.values()[index];
            // The description key is the title key plus ".description". The click action gives
            // f_96541_.m_91152_ a new GuideDetailScreen that holds this screen, and it is built
            // lazily on each press.
            m_142416_(new GuideCategoryButton(buttonX, startY + index * (buttonHeight + gap),
                    buttonWidth, buttonHeight,
                    Component.m_237115_(category.titleKey()),
                    Component.m_237115_(category.titleKey() + ".description"),
                    categoryIcon(category), categoryTextureSize(category),
                    () -> f_96541_.m_91152_(new GuideDetailScreen(this, category))));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dimming, panel, title, divider and subtitle are drawn before the super call, so the
        // buttons added in m_7856_ are painted over them.
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        CultivationUiTheme.drawPanel(graphics, x, y, panelWidth, panelHeight());
        // The width limit leaves 22 on each side, which matches the divider's 22 inset two lines
        // below.
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, f_96539_, x + panelWidth / 2, y + 17,
                panelWidth - 44, -2706339, false);
        CultivationUiTheme.drawDivider(graphics, x + 22, y + 37, x + panelWidth - 22);
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
                Component.m_237115_("guide.xianxia_cultivation.menu.subtitle"), x + panelWidth / 2, y + 46,
                panelWidth - 54, -5391934, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * Centres the panel horizontally. Width is derived fresh on each call rather than cached, so
     * it always follows the current f_96543_.
     */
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

    private static ResourceLocation guiTexture(String file) {
        return ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/" + file);
    }

    private static ResourceLocation categoryIcon(GuideDetailScreen.GuideCategory category) {
        return switch (category) {
            case CULTIVATION -> QI_ICON;
            case PROGRESSION -> TAB_STATUS;
            case ENEMIES -> ATTACK_ICON;
            case SKILLS -> TAB_TALENTS;
            case ITEMS -> DEFENSE_ICON;
        };
    }

    /**
     * PROGRESSION and SKILLS use their tab textures with size 64, and every other category uses
     * 16. GuideCategoryButton receives this value together with the icon.
     */
    private static int categoryTextureSize(GuideDetailScreen.GuideCategory category) {
        return switch (category) {
            case PROGRESSION, SKILLS -> 64;
            default -> 16;
        };
    }
}
