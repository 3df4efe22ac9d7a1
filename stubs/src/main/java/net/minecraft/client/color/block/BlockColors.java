package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the host's BlockColors; no block is tinted here. */
public class BlockColors {
    /** getColor: -1 means untinted. */
    public int m_92577_(BlockState state, Level level, BlockPos pos, int tintIndex) {
        return -1;
    }
}
