package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Container (host); only what the mod calls. Numbered item slots. */
public interface Container {
    /** getContainerSize. */
    int m_6643_();

    /** getItem; the empty stack for an empty slot. */
    ItemStack m_8020_(int slot);

    /** setItem. */
    void m_6836_(int slot, ItemStack stack);

    /** removeItem: splits up to {@code count} off the slot. */
    ItemStack m_7407_(int slot, int count);

    /** setChanged. */
    void m_6596_();

    /** stillValid: whether the player may keep using the container. */
    boolean m_6542_(Player player);
}
