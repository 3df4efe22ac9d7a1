package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft's BlockEntity (host); only what the mod calls. Extra data kept at one block. */
public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos pos;
    private final BlockState state;
    @Nullable
    private Level level;
    private boolean removed;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.pos = pos;
        this.state = state;
    }

    /** getBlockPos. */
    public BlockPos m_58899_() {
        return pos;
    }

    /** isRemoved. */
    public boolean m_58901_() {
        return removed;
    }

    /** setChanged: the stand-in saves block entities with the level, so nothing more to mark. */
    public void m_6596_() {
    }

    /** saveAdditional: subclasses add their data. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** load: subclasses read their data back. */
    public void m_142466_(CompoundTag tag) {
    }

    /** Host-internal: the data written by saveAdditional. */
    public CompoundTag saveWithoutMetadata() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** Host-internal: the type. */
    public BlockEntityType<?> getType() {
        return type;
    }

    /** Host-internal: the block state it was made for. */
    public BlockState getBlockState() {
        return state;
    }

    /** Host-internal: the level holding it. */
    @Nullable
    public Level getLevel() {
        return level;
    }

    /** Host-internal: set by the level when the block entity is placed. */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** Host-internal: set by the level when the block goes away. */
    public void setRemoved() {
        this.removed = true;
    }
}
