package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BlockGetter (host); only what the mod calls. */
public interface BlockGetter {
    /** getBlockState; air where nothing was set. */
    BlockState m_8055_(BlockPos pos);
}
