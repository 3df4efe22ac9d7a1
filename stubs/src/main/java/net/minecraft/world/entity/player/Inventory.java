package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's Inventory (host); only what the mod calls. 36 main slots (the first 9
 * are the hotbar), then 4 armour slots and the off hand, in container slot order.
 */
public class Inventory implements Container {
    private static final int HOTBAR_SIZE = 9;

    /** items: the 36 main slots */
    public final List<ItemStack> f_35974_ = Arrays.asList(filled(36));
    private final List<ItemStack> armor = Arrays.asList(filled(4));
    private final List<ItemStack> offhand = Arrays.asList(filled(1));
    /** selected hotbar slot */
    public int f_35977_;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static ItemStack[] filled(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return stacks;
    }

    /** getSelectionSize: the hotbar width. */
    public static int m_36059_() {
        return HOTBAR_SIZE;
    }

    /** Host-internal getSelected: the stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < HOTBAR_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** Host-internal: the armour slot list (feet to head). */
    public List<ItemStack> armor() {
        return armor;
    }

    /** Host-internal: the off-hand slot list. */
    public List<ItemStack> offhand() {
        return offhand;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack);
        }
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.split(count);
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        return taken;
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return this.player == player && player.m_6084_();
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 0) {
            return null;
        }
        if (slot < 36) {
            return f_35974_;
        }
        if (slot < 40) {
            return armor;
        }
        return slot == 40 ? offhand : null;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : 0;
    }

    /**
     * add: merges into matching stacks first (the selected slot before others), then fills empty
     * main slots. The given stack shrinks by what was taken; true when it was all taken.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        for (int slot = m_36050_(stack); slot >= 0 && !stack.m_41619_(); slot = m_36050_(stack)) {
            ItemStack existing = f_35974_.get(slot);
            int moved = Math.min(stack.m_41613_(), existing.maxStackSize() - existing.m_41613_());
            existing.grow(moved);
            stack.m_41774_(moved);
        }
        for (int slot = m_36062_(); slot >= 0 && !stack.m_41619_(); slot = m_36062_()) {
            f_35974_.set(slot, stack.split(Math.min(stack.m_41613_(), stack.maxStackSize())));
        }
        return stack.m_41619_();
    }

    /** getFreeSlot: the first empty main slot, or -1. */
    public int m_36062_() {
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                return slot;
            }
        }
        return -1;
    }

    /** getSlotWithRemainingSpace: the first slot (the selected one first) whose stack can take more of this one, or -1. */
    public int m_36050_(ItemStack stack) {
        for (int slot : mergeOrder()) {
            ItemStack existing = f_35974_.get(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.maxStackSize()) {
                return slot;
            }
        }
        return -1;
    }

    private int[] mergeOrder() {
        int[] order = new int[f_35974_.size()];
        int next = 0;
        order[next++] = f_35977_;
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (slot != f_35977_) {
                order[next++] = slot;
            }
        }
        return order;
    }

    /** countItem: total count of the item over every slot. */
    public int m_18947_(Item item) {
        int count = 0;
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /** Host-internal: every slot and the selection. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag slots = new ListTag();
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag entry = stack.m_41739_(new CompoundTag());
                entry.m_128405_("Slot", slot);
                slots.add(entry);
            }
        }
        tag.m_128365_("Items", slots);
        tag.m_128405_("Selected", f_35977_);
        return tag;
    }

    /** Host-internal: reads what {@link #save()} wrote. */
    public void load(CompoundTag tag) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        ListTag slots = tag.m_128437_("Items", 10);
        for (int i = 0; i < slots.size(); i++) {
            CompoundTag entry = slots.m_128728_(i);
            m_6836_(entry.m_128451_("Slot"), ItemStack.m_41712_(entry));
        }
        f_35977_ = tag.m_128451_("Selected");
    }

    /** Host-internal: copies every slot and the selection (client sync, respawn). */
    public void copyFrom(Inventory other) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            m_6836_(slot, other.m_8020_(slot).m_41777_());
        }
        f_35977_ = other.f_35977_;
    }
}
