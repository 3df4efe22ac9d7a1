package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the cauldron's three herb slots so they survive closing the menu and reloading the world.
 * The pill itself is never stored; the menu derives it from these slots.
 */
public class AlchemyCauldronBlockEntity extends BlockEntity implements MenuProvider {
    private final SimpleContainer inputs = new SimpleContainer(AlchemyCauldronMenu.INPUT_SLOTS) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            AlchemyCauldronBlockEntity.this.m_6596_();
        }

        /**
         * The menu stays open only while the cauldron exists and the player is within 8 blocks.
         */
        @Override
        public boolean m_6542_(Player player) {
            BlockPos pos = AlchemyCauldronBlockEntity.this.m_58899_();
            return !AlchemyCauldronBlockEntity.this.m_58901_()
                    && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
        }
    };

    public AlchemyCauldronBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ALCHEMY_CAULDRON.get(), pos, state);
    }

    public SimpleContainer getInputs() {
        return inputs;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.xianxia_cultivation.alchemy_cauldron");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new AlchemyCauldronMenu(containerId, playerInventory, inputs);
    }

    /**
     * Slots are saved one by one under Input0..Input2, so each herb comes back in its own slot.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        for (int slot = 0; slot < inputs.m_6643_(); slot++) {
            tag.m_128365_("Input" + slot, inputs.m_8020_(slot).m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (int slot = 0; slot < inputs.m_6643_(); slot++) {
            inputs.m_6836_(slot, ItemStack.m_41712_(tag.m_128469_("Input" + slot)));
        }
    }
}
