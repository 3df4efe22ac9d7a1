/*
 * Client screen for the alchemy cauldron menu. It dims the whole window, then lets the superclass
 * draw the container, with a 176×188 region of a 256×256 GUI texture as the background. It prints
 * two labels at fixed rows in LABEL_COLOR and finally calls m_280072_ on top.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.content.AlchemyCauldronMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class AlchemyCauldronScreen extends AbstractContainerScreen<AlchemyCauldronMenu> {
    private static final int LABEL_COLOR = 0xFFE7ECEF;
    private static final ResourceLocation GUI_TEXTURE =
        ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/gui/alchemy_cauldron_gui.png");
    private static final int TEXTURE_SIZE = 256;

    private static final int TITLE_LABEL_Y = 6;
    private static final int INVENTORY_LABEL_Y = 88;

    public AlchemyCauldronScreen(AlchemyCauldronMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These two fields are the width and height handed to the texture draw, so they decide how
        // much of the 256-square texture is shown.
        this.f_97726_ = 176;
        this.f_97727_ = 188;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Copies the region from the texture's top-left corner (UV 0,0), so the width and height
        // set in the constructor must stay within TEXTURE_SIZE.
        graphics.m_280163_(GUI_TEXTURE, f_97735_, f_97736_, 0.0F, 0.0F, f_97726_, f_97727_, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dim layer goes first so the superclass render paints the container over it.
        // m_280072_ runs last so its output lands above everything else.
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // X comes from the stored label fields and Y from the fixed constants, so moving a label
        // vertically only needs the constants changed.
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, TITLE_LABEL_Y, LABEL_COLOR, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, INVENTORY_LABEL_Y, LABEL_COLOR, false);
    }
}
