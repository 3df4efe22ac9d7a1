package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for the host's InventoryScreen; only the entity preview helper the mod calls. */
public final class InventoryScreen {
    private InventoryScreen() {
    }

    /** renderEntityInInventoryFollowsMouse: the host draws no entity. */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY,
                                 LivingEntity entity) {
    }
}
