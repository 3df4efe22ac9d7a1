/*
 * Shows a radial menu with a constitution power on the left half of a ring and a racial
 * transformation on the right. When the POWER_MENU binding is released, it toggles whichever half
 * was under the cursor. Each tick polls the bound key or mouse button; once it is not held,
 * confirmSelectionAndClose resolves the last rendered mouse position to a Selection and sends the
 * matching ModNetwork toggle. Availability comes from ClientCultivationCache.local(): the left
 * half needs a cultivator, and the right half needs a cultivator whose race is DRAGON. An
 * unavailable half is drawn in a fixed disabled colour and can never be selected. Centre and radii
 * are recomputed from the screen size on every call, so hit testing and drawing share one
 * geometry.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ClientKeyMappings;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class PowerSelectionScreen extends Screen {
    private static final int PREFERRED_OUTER_RADIUS = 62;
    private static final ResourceLocation CONSTITUTION_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "xianxia_cultivation", "textures/gui/tab_constitution.png");
    private static final ResourceLocation RACIAL_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "xianxia_cultivation", "textures/gui/tab_talents.png");

    /**
     * Set in m_7379_, so confirmSelectionAndClose sends at most one toggle per screen, and sends
     * none after the screen was closed another way.
     */
    private boolean finished;
    /**
     * Holds the last mouse position seen by m_88315_. The tick-driven confirm has no coordinates
     * of its own, so it uses these.
     */
    private int lastMouseX;
    private int lastMouseY;

    public PowerSelectionScreen() {
        super(Component.m_237115_("power_selection.screen.title"));
    }

    @Override
    protected void m_7856_() {
        // The wheel centre lies inside the hub, which is at least 16 in radius, so it maps to NONE
        // and a release before any frame is drawn toggles nothing.
        lastMouseX = wheelCenterX();
        lastMouseY = wheelCenterY();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        Minecraft minecraft = Minecraft.m_91087_();
        long windowHandle = minecraft.m_91268_().m_85439_();
        // The binding is read on every tick, so the check uses whatever POWER_MENU is bound to now
        // rather than a key captured when the screen opened.
        InputConstants.Key boundKey = ClientKeyMappings.POWER_MENU.getKey();
        int powerMenuKey = boundKey.m_84873_();
        // Reads the physical key or mouse button state for whatever POWER_MENU is currently bound
        // to. As soon as it is not held, the selection is confirmed.
        boolean held = boundKey.m_84868_() == InputConstants.Type.MOUSE
                ? GLFW.glfwGetMouseButton(windowHandle, powerMenuKey) == GLFW.GLFW_PRESS
                : InputConstants.m_84830_(windowHandle, powerMenuKey);
        if (!held) {
            confirmSelectionAndClose();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Recorded first, so a later confirm resolves the same position this frame uses for its
        // hover highlight.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        graphics.m_280509_(0, 0, f_96543_, f_96544_, CultivationUiTheme.withAlpha(-234221286, 90));

        int centerX = wheelCenterX();
        int centerY = wheelCenterY();
        int outerRadius = outerRadius();
        int innerRadius = innerRadius();
        // Hover uses the same selectionAt as the confirm path, so the highlighted half is the one
        // a release would toggle.
        Selection selection = selectionAt(mouseX, mouseY);
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        boolean cultivator = data.isCultivator();
        boolean dragonAvailable = cultivator && data.race() == PlayerRace.DRAGON;
        int accent = CultivationUiTheme.qiColor(data.auraColorRgb());
        int disabled = CultivationUiTheme.withAlpha(-1542252000, 155);
        // Each half blends a fixed base colour toward an accent. The left uses the aura-derived
        // accent at 0.22 with alpha 205, or 0.62 with alpha 235 when hovered. The right uses a
        // fixed accent at 0.18 or 0.55.
        int left = CultivationUiTheme.withAlpha(
                CultivationUiTheme.blend(-401531865, accent, 0.22F), 205);
        int leftHovered = CultivationUiTheme.withAlpha(
                CultivationUiTheme.blend(-401531865, accent, 0.62F), 235);
        int right = CultivationUiTheme.withAlpha(
                CultivationUiTheme.blend(-401531865, -2706339, 0.18F), 205);
        int rightHovered = CultivationUiTheme.withAlpha(
                CultivationUiTheme.blend(-401531865, -2706339, 0.55F), 235);

        // An unavailable half gets the disabled colour even while hovered, since selectionAt never
        // returns it.
        drawWheelHalf(graphics, centerX, centerY, outerRadius, innerRadius, false,
                cultivator ? (selection == Selection.CONSTITUTION_POWER ? leftHovered : left) : disabled);
        drawWheelHalf(graphics, centerX, centerY, outerRadius, innerRadius, true,
                dragonAvailable ? (selection == Selection.RACIAL_TRANSFORMATION ? rightHovered : right) : disabled);
        // Outline, hub and divider are drawn after both halves so they sit on top of the fill.
        drawCircleOutline(graphics, centerX, centerY, outerRadius, -11310214);
        drawCenterHub(graphics, centerX, centerY, innerRadius);

        // Divider between the two activatable options.
        graphics.m_280509_(centerX, centerY - outerRadius + 2, centerX + 1, centerY - innerRadius,
                1079208826);
        // Lower divider segment, from the hub edge to just inside the outer circle. Together with
        // the upper segment it leaves the hub uncovered.
        graphics.m_280509_(centerX, centerY + innerRadius, centerX + 1, centerY + outerRadius - 1,
                1079208826);

        // Icons sit on the ring's mid-radius. With outer 62 and inner 22, shared is 42, so icons
        // are centred 42 left and right of the centre.
        int shared = (innerRadius + outerRadius) / 2;
        renderPowerIcon(graphics, CONSTITUTION_ICON, centerX - shared, centerY, cultivator, accent);
        renderPowerIcon(graphics, RACIAL_ICON, centerX + shared, centerY, dragonAvailable, -2706339);
        CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, f_96539_,
                centerX, centerY - outerRadius - 24, outerRadius * 3, -2706339, true);
        renderSelectionDetails(graphics, selection, data, cultivator, dragonAvailable,
                centerX, centerY, outerRadius);
    }

    private void confirmSelectionAndClose() {
        if (finished) {
            return;
        }
        // NONE covers the hub, the area outside the ring and any unavailable half; in every such
        // case the screen closes without sending anything.
        Selection selection = selectionAt(lastMouseX, lastMouseY);
        if (selection == Selection.RACIAL_TRANSFORMATION) {
            ModNetwork.togglePartialDragonTransformation();
        } else if (selection == Selection.CONSTITUTION_POWER) {
            ModNetwork.toggleNaturalSpiritualBody();
        }
        m_7379_();
    }

    @Override
    public void m_7379_() {
        // Set before the super call, so any confirm that runs after this point returns early.
        finished = true;
        super.m_7379_();
    }

    private Selection selectionAt(int mouseX, int mouseY) {
        int outerRadius = outerRadius();
        int innerRadius = innerRadius();
        double dx = mouseX - wheelCenterX();
        double dy = mouseY - wheelCenterY();
        // The ring test compares squared distances, so no square root is needed. Points exactly on
        // either radius count as inside the ring.
        double distanceSquared = dx * dx + dy * dy;
        if (distanceSquared < innerRadius * innerRadius
                || distanceSquared > outerRadius * outerRadius) {
            return Selection.NONE;
        }
        double angle = Math.atan2(dy, dx);
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        // cos(atan2(dy, dx)) is non-negative exactly when dx >= 0, so the centre column and
        // everything right of it is the racial half. Availability is checked again here so an
        // unavailable half never yields a selection.
        if (Math.cos(angle) >= 0.0) {
            return data.isCultivator() && data.race() == PlayerRace.DRAGON
                    ? Selection.RACIAL_TRANSFORMATION : Selection.NONE;
        }
        return data.isCultivator() ? Selection.CONSTITUTION_POWER : Selection.NONE;
    }

    private void drawWheelHalf(GuiGraphics graphics, int centerX, int centerY,
                               int outerRadius, int innerRadius, boolean rightHalf, int color) {
        // Scanline fill with one rectangle 1 tall per row. The outer half-width is floor(sqrt(R² −
        // dy²)). Rows crossing the hub use an inner half-width of ceil(sqrt(r² − dy²)); all other
        // rows use 0, so the span reaches the centre column. Example with R 62 and r 22 at dy 0:
        // the left span runs from centerX − 62 to centerX − 21, and the right span from centerX +
        // 22 to centerX + 63.
        for (int dy = -outerRadius; dy <= outerRadius; dy++) {
            int outerWidth = (int) Math.floor(Math.sqrt(outerRadius * outerRadius - dy * dy));
            int innerWidth = Math.abs(dy) < innerRadius
                    ? (int) Math.ceil(Math.sqrt(innerRadius * innerRadius - dy * dy)) : 0;
            int y = centerY + dy;
            if (rightHalf) {
                graphics.m_280509_(centerX + innerWidth, y, centerX + outerWidth + 1, y + 1, color);
            } else {
                graphics.m_280509_(centerX - outerWidth, y, centerX - innerWidth + 1, y + 1, color);
            }
        }
    }

    private void drawCenterHub(GuiGraphics graphics, int centerX, int centerY, int innerRadius) {
        for (int dy = -innerRadius; dy <= innerRadius; dy++) {
            // Fills the hub disc row by row with floor half-widths, then outlines it and centres
            // the POWER_MENU.m_90863_() text on it.
            int halfWidth = (int) Math.floor(Math.sqrt(innerRadius * innerRadius - dy * dy));
            graphics.m_280509_(centerX - halfWidth, centerY + dy, centerX + halfWidth + 1,
                    centerY + dy + 1, -234221286);
        }
        drawCircleOutline(graphics, centerX, centerY, innerRadius, -11310214);
        graphics.m_280653_(f_96547_, ClientKeyMappings.POWER_MENU.m_90863_(),
                centerX, centerY - f_96547_.f_92710_ / 2, -1577745);
    }

    private static void drawCircleOutline(GuiGraphics graphics, int centerX, int centerY,
                                          int radius, int color) {
        // Plots one pixel per whole degree, 360 points in all. Neighbouring points are about
        // 2πr/360 apart, roughly 1.08 at radius 62.
        for (int degree = 0; degree < 360; degree++) {
            double radians = Math.toRadians(degree);
            int x = centerX + (int) Math.round(Math.cos(radians) * radius);
            int y = centerY + (int) Math.round(Math.sin(radians) * radius);
            graphics.m_280509_(x, y, x + 1, y + 1, color);
        }
    }

    private void renderPowerIcon(GuiGraphics graphics, ResourceLocation icon,
                                 int centerX, int centerY, boolean available, int accent) {
        final int iconSize = 22;
        int x = centerX - iconSize / 2;
        int y = centerY - iconSize / 2;
        // Both icons are drawn as 22 squares from texture arguments of 64. Unavailable icons get a
        // translucent overlay, and available ones get an accent border 2 outside.
        graphics.m_280411_(icon, x, y, iconSize, iconSize, 0.0F, 0.0F, 64, 64, 64, 64);
        if (!available) {
            graphics.m_280509_(x, y, x + iconSize, y + iconSize,
                    CultivationUiTheme.withAlpha(-234221286, 155));
        } else {
            CultivationUiTheme.drawBorder(graphics, x - 2, y - 2, iconSize + 4, iconSize + 4,
                    CultivationUiTheme.withAlpha(accent, 120));
        }
    }

    private void renderSelectionDetails(GuiGraphics graphics, Selection selection,
                                        ClientCultivationCache.CultivationSnapshot data,
                                        boolean cultivator, boolean dragonAvailable,
                                        int centerX, int centerY, int outerRadius) {
        // At 540 or more the card sits right of the wheel, otherwise centred below it. This is the
        // same threshold wheelCenterX uses to shift the wheel 86 left.
        boolean sideLayout = f_96543_ >= 540;
        int cardWidth = Math.min(238, f_96543_ - 20);
        int cardHeight = 58;
        int cardX = sideLayout
                ? centerX + outerRadius + 18
                : (f_96543_ - cardWidth) / 2;
        // Pulls the card left to stay 8 inside the right edge. Example: at f_96543_ 540 with outer
        // radius 62, the centre is 184, cardX is 264 and the right edge is 502, under 532, so the
        // card is unchanged.
        if (cardX + cardWidth > f_96543_ - 8) {
            cardX = f_96543_ - cardWidth - 8;
        }
        int cardY = sideLayout
                ? centerY - cardHeight / 2
                : centerY + outerRadius + 8;
        // A card that would run past 6 above the bottom is shortened, but not below 34; the rows
        // gated below then drop out.
        if (cardY + cardHeight > f_96544_ - 6) {
            cardHeight = Math.max(34, f_96544_ - cardY - 6);
        }
        CultivationUiTheme.drawCard(graphics, cardX, cardY, cardWidth, cardHeight);
        if (selection == Selection.NONE) {
            CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
                    Component.m_237115_("power_selection.choose_power"),
                    cardX + cardWidth / 2, cardY + 10, cardWidth - 24,
                    -5391934, false);
        } else {
            boolean constitution = selection == Selection.CONSTITUTION_POWER;
            boolean available = constitution ? cultivator : dragonAvailable;
            boolean active = constitution ? data.constitutionActive()
                    : data.partialDragonTransformationActive();
            Component name = Component.m_237115_(constitution
                    ? "power_selection.constitution_power"
                    : "power_selection.racial_transformation");
            Component type = Component.m_237115_(constitution
                    ? "power_selection.type.constitution"
                    : "power_selection.type.racial");
            // Unavailable takes priority; only an available power reports active or inactive. The
            // state row's colour follows the same three cases.
            Component state = available
                    ? Component.m_237115_(active
                    ? "cultivation.menu.constitution.state_active"
                    : "cultivation.menu.constitution.state_inactive")
                    : Component.m_237115_("power_selection.unavailable");
            int accent = constitution ? CultivationUiTheme.qiColor(data.auraColorRgb())
                    : -2706339;
            CultivationUiTheme.drawBadge(graphics, f_96547_, name,
                    cardX + 9, cardY + 7, cardWidth - 18, accent);
            // The type row needs a card height of 43 and the state row needs 55. A full 58 card
            // shows both rows, while a card clamped to 34 shows only the badge.
            if (cardHeight >= 43) {
                CultivationUiTheme.drawStatRow(graphics, f_96547_, null,
                        Component.m_237115_("cultivation.ui.label.type"), type,
                        cardX + 10, cardY + 27, cardWidth - 20, 0, -1577745);
            }
            if (cardHeight >= 55) {
                CultivationUiTheme.drawStatRow(graphics, f_96547_, null,
                        Component.m_237115_("cultivation.ui.label.state"), state,
                        cardX + 10, cardY + 41, cardWidth - 20, 0,
                        !available ? -3576976
                                : active ? -9392764 : -5391934);
            }
        }
        // The hint goes under the wheel in side layout, otherwise under the card. It is skipped
        // when a line would not fit above the bottom edge.
        int hintY = sideLayout ? centerY + outerRadius + 11 : cardY + cardHeight + 5;
        if (hintY + f_96547_.f_92710_ < f_96544_) {
            CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
                    Component.m_237110_("power_selection.release_hint",
                            ClientKeyMappings.POWER_MENU.m_90863_()),
                    sideLayout ? centerX : f_96543_ / 2, hintY,
                    sideLayout ? outerRadius * 3 : Math.min(260, f_96543_ - 24),
                    -5391934, false);
        }
    }

    private int outerRadius() {
        // The radius is the smallest of 62, half of f_96544_ after removing 108, and a fifth of
        // f_96543_, with both size limits floored at 40. Example: 320 by 240 gives 66 and 64, so
        // the radius is 62. At height 180 the height limit is 36, raised to 40, so the radius is
        // 40.
        int heightLimited = Math.max(40, (f_96544_ - 108) / 2);
        int widthLimited = Math.max(40, f_96543_ / 5);
        return Math.min(PREFERRED_OUTER_RADIUS, Math.min(heightLimited, widthLimited));
    }

    private int innerRadius() {
        // The inner radius is 35% of the outer radius, rounded, with a floor of 16: outer 62 gives
        // 22, and outer 40 gives 14, raised to 16.
        return Math.max(16, Math.round(outerRadius() * 0.35F));
    }

    private int wheelCenterX() {
        // Uses the same 540 test as sideLayout in renderSelectionDetails, and moves the wheel 86
        // left of centre when the side card is shown.
        return f_96543_ >= 540 ? f_96543_ / 2 - 86 : f_96543_ / 2;
    }

    private int wheelCenterY() {
        return f_96544_ / 2;
    }

    /**
     * NONE is used for the hub, for points outside the ring and for any half whose power is
     * unavailable.
     */
    private enum Selection {
        NONE,
        RACIAL_TRANSFORMATION,
        CONSTITUTION_POWER
    }
}
