package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Stand-in for Minecraft's MenuProvider (host): names a menu and builds it for a player. */
public interface MenuProvider {
    /** getDisplayName: the menu title. */
    Component m_5446_();

    /** createMenu. */
    AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player);
}
