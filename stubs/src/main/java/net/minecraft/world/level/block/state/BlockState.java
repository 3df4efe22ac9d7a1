package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft's BlockState (host); only what the mod calls. One state per block: a full cube or nothing. */
public class BlockState {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape CUBE = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    /** getBlock. */
    public Block m_60734_() {
        return block;
    }

    /** is(Block). */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** Host-internal: the block is being replaced by {@code newState}. */
    public void onRemove(Level level, BlockPos pos, BlockState newState) {
        block.m_6810_(this, level, pos, newState, false);
    }

    /** isAir. */
    public boolean m_60795_() {
        return block.isAirBlock();
    }

    /** isFaceSturdy: every collidable block has full faces in the stand-in. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return block.hasCollision();
    }

    /** getMapColor: grey for every block but air. */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return m_60795_() ? MapColor.NONE : MapColor.STONE;
    }

    /** getCollisionShape, relative to the block's corner. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.hasCollision() ? CUBE : EMPTY;
    }

    @Override
    public String toString() {
        return "BlockState{" + block + "}";
    }
}
