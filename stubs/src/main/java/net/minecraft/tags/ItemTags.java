package net.minecraft.tags;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's item tags (host); only the one the mod uses. */
public final class ItemTags {
    /** SAPLINGS */
    public static final TagKey<Item> f_13180_ = TagKey.vanilla("item", "saplings");

    private ItemTags() {
    }
}
