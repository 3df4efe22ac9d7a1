package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's AbstractContainerMenu (host); only what the mod calls. Slots and the stack on the cursor. */
public abstract class AbstractContainerMenu {
    /** slots. */
    public final List<Slot> f_38839_ = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    /** containerId. */
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** addSlot. */
    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** stillValid: whether the player may keep the menu open. */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack (shift-click); the stand-in never calls it itself. */
    public abstract ItemStack m_7648_(Player player, int index);

    /**
     * moveItemStackTo: merges the stack into matching stacks of slots start..end-1, then into the
     * first empty slot that accepts it; walks backwards when {@code reverse}. True when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int step = 0; step < end - start && !stack.m_41619_(); step++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - step : start + step);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int room = there.maxStackSize() - there.m_41613_();
                    if (room > 0) {
                        int amount = Math.min(room, stack.m_41613_());
                        there.grow(amount);
                        stack.m_41774_(amount);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && there.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.split(stack.m_41613_()));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** getCarried: the stack on the cursor. */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried. */
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** broadcastChanges: the stand-in's client reads server state directly, so nothing is sent. */
    public void m_38946_() {
    }

    /** Host-internal: the menu's type, null for the player's own inventory menu. */
    @Nullable
    public MenuType<?> menuType() {
        return menuType;
    }
}
