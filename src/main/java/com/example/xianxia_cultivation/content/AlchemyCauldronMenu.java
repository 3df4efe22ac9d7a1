package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.registry.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Three herb slots and a result slot above the player inventory, laid out for the 176x188
 * alchemy_cauldron_gui texture (inventory label at y 88, so the inventory starts at y 100). The
 * result slot shows the pill of the matching SpiritualFurnaceRecipe; taking it uses one of each
 * herb.
 */
public class AlchemyCauldronMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOTS = 3;
    private static final int RESULT_SLOT = INPUT_SLOTS;
    private static final int PLAYER_SLOTS_START = RESULT_SLOT + 1;
    private static final int PLAYER_SLOTS_END = PLAYER_SLOTS_START + 36;

    private final Container inputs;
    private final SimpleContainer result = new SimpleContainer(1);

    /**
     * Client side: the herbs arrive through slot sync, so a blank container stands in.
     */
    public AlchemyCauldronMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new SimpleContainer(INPUT_SLOTS));
    }

    public AlchemyCauldronMenu(int containerId, Inventory playerInventory, Container inputs) {
        super(ModMenuTypes.ALCHEMY_CAULDRON.get(), containerId);
        this.inputs = inputs;
        // Inputs sit 22 px apart like the JEI view; the result sits to the right of the arrow.
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            this.m_38897_(new Slot(inputs, slot, 30 + slot * 22, 40));
        }
        this.m_38897_(new ResultSlot(124, 40));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                this.m_38897_(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 100 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.m_38897_(new Slot(playerInventory, column, 8 + column * 18, 158));
        }
        updateResult();
    }

    @Override
    public boolean m_6875_(Player player) {
        return inputs.m_6542_(player);
    }

    /**
     * Shift-click moves herbs into the cauldron and everything else back to the inventory. From
     * the result slot it crafts one pill; the caller repeats while the same pill keeps appearing.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        boolean moved = index < PLAYER_SLOTS_START
                ? this.m_38903_(stack, PLAYER_SLOTS_START, PLAYER_SLOTS_END, true)
                : this.m_38903_(stack, 0, INPUT_SLOTS, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        if (index == RESULT_SLOT) {
            slot.m_142406_(player, original);
        }
        return original;
    }

    /**
     * Replaces the shown pill only when the herbs now call for a different one.
     */
    private void updateResult() {
        ItemStack expected = SpiritualFurnaceRecipes.resultFor(inputs);
        if (!ItemStack.m_150942_(result.m_8020_(0), expected)) {
            result.m_6836_(0, expected);
        }
    }

    /**
     * Output only: nothing can be placed here. Taking the pill consumes one of each herb and
     * counts as producing it for the pill missions.
     */
    private final class ResultSlot extends Slot {
        private ResultSlot(int x, int y) {
            super(result, 0, x, y);
        }

        /**
         * Derived on every read, so the pill follows herbs placed or removed by any path.
         */
        @Override
        public ItemStack m_7993_() {
            updateResult();
            return super.m_7993_();
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return false;
        }

        @Override
        public void m_142406_(Player player, ItemStack stack) {
            for (int slot = 0; slot < INPUT_SLOTS; slot++) {
                inputs.m_7407_(slot, 1);
            }
            if (player instanceof ServerPlayer serverPlayer) {
                CultivationQuestManager.recordStoryPillObserved(serverPlayer, stack.m_41720_());
            }
            updateResult();
            super.m_142406_(player, stack);
        }
    }
}
