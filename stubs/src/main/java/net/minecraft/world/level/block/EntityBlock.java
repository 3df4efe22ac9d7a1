package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's EntityBlock (host): a block that carries a block entity. */
public interface EntityBlock {
    /** newBlockEntity: made by the level when the block is placed. */
    BlockEntity m_142194_(BlockPos pos, BlockState state);
}
