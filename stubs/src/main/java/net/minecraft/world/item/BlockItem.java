package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockItem (host); only what the mod calls. Names itself after its block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** Host-internal: the block this item places. */
    public Block getBlock() {
        return block;
    }

    @Override
    public String m_5524_() {
        return block.m_7705_();
    }
}
