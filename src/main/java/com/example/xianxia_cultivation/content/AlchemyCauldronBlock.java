/*
 * Creates an AlchemyCauldronBlockEntity for each placed cauldron. On the server, using the block
 * opens that block entity's menu. When the block is replaced by another block, the stored herbs
 * drop before the superclass removes the block entity.
 */
package com.example.xianxia_cultivation.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The alchemy cauldron: using it opens AlchemyCauldronMenu over the herbs its block entity keeps,
 * and breaking it drops those herbs.
 */
public class AlchemyCauldronBlock extends Block implements EntityBlock {
    public AlchemyCauldronBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed cauldron gets its own block entity, so herb slots are never shared.
        return new AlchemyCauldronBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the server opens the menu; the client would only reach here for the hand swing.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer
                && level.m_7702_(pos) instanceof AlchemyCauldronBlockEntity cauldron) {
            // Passing the position writes it into the extra data that the client-side menu
            // constructor receives.
            NetworkHooks.openScreen(serverPlayer, cauldron, pos);
        }
        // The result depends only on the side, so the use is consumed even when no menu opens.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real replacement drops the herbs; a state change of the same block keeps them.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof AlchemyCauldronBlockEntity cauldron) {
            Containers.m_19002_(level, pos, cauldron.getInputs());
        }
        // Called after the drop because the superclass removes the block entity on replacement,
        // leaving no herbs to drop afterwards.
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
