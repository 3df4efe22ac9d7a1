package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Slot (host); only what the mod calls. One container slot shown in a menu. */
public class Slot {
    /** container. */
    public final Container f_40218_;
    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
    }

    /** getItem. */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem. */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set. */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
    }

    /** setChanged. */
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    /** mayPlace: any stack by default. */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** onTake: called after a player took the stack out. */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** getContainerSlot: the index inside the container. */
    public int m_150661_() {
        return slot;
    }
}
