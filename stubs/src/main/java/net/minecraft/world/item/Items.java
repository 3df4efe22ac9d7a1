package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Stand-in for Minecraft's Items (host): the vanilla items the mod names, registered under
 * {@code minecraft:} in Forge's item registry when this class loads, plus the item tags it tests.
 */
public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41994_ = register("cobblestone", new Item(new Item.Properties()));
    public static final Item f_41962_ = register("furnace", new Item(new Item.Properties()));
    public static final Item f_42314_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42580_ = register("cooked_beef", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("lingering_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42407_ = register("leather_helmet", new DyeableItem());
    public static final Item f_42408_ = register("leather_chestplate", new DyeableItem());
    public static final Item f_42462_ = register("leather_leggings", new DyeableItem());
    public static final Item f_42463_ = register("leather_boots", new DyeableItem());

    /** Reward items looked up only by id (mission rewards name them). */
    private static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
    private static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties()));
    private static final Item OAK_SAPLING = register("oak_sapling", new Item(new Item.Properties()));
    private static final Item BIRCH_SAPLING = register("birch_sapling", new Item(new Item.Properties()));

    /** Host-internal: the rare ores as block items, so a player in the empty world can set one down and mine it. */
    private static final Item DIAMOND_ORE = register("diamond_ore", new BlockItem(Blocks.f_50089_, new Item.Properties()));
    private static final Item DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new BlockItem(Blocks.f_152474_, new Item.Properties()));

    private static final Map<TagKey<Item>, Set<Item>> TAGS = new HashMap<>();

    static {
        TAGS.put(ItemTags.f_13180_, Set.of(OAK_SAPLING, BIRCH_SAPLING));
    }

    private Items() {
    }

    /** Host-internal: forces the vanilla items into the registry. */
    public static void bootstrap() {
    }

    /** Host-internal: item tag membership. */
    static boolean isInTag(Item item, TagKey<Item> tag) {
        Set<Item> members = TAGS.get(tag);
        return members != null && members.contains(item);
    }

    private static Item register(String path, Item item) {
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(ResourceLocation.fromNamespaceAndPath("minecraft", path), item);
        return item;
    }

    /** Leather armour that can be dyed. */
    private static final class DyeableItem extends Item implements DyeableLeatherItem {
        DyeableItem() {
            super(new Item.Properties().m_41487_(1));
        }
    }
}
