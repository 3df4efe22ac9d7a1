package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's ItemLike (host); only what the mod calls. Anything that names an item. */
public interface ItemLike {
    /** The item this stands for. */
    Item m_5456_();
}
