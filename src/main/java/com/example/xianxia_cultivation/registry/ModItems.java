/*
 * Declares the mod's items in one deferred register: pills, block items wrapping ModBlocks
 * entries, spawn eggs for the ModEntities types, a scroll, a spirit stone and a sword. Each item
 * is created by its supplier only when registration fires, so the lookups into ModBlocks and
 * ModEntities happen then rather than at class load. ModCreativeTabs reads these fields to fill
 * its tab.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.content.CommonSpiritualSwordItem;
import com.example.xianxia_cultivation.content.CultivationPillItem;
import com.example.xianxia_cultivation.content.GradeOneHerbBlockItem;
import com.example.xianxia_cultivation.content.QiFistScrollItem;
import com.example.xianxia_cultivation.content.QiUnlockingPillItem;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "xianxia_cultivation");

    /**
     * Builds its own Properties chain with the same calls and arguments as pillProperties(), but
     * wraps them in a QiUnlockingPillItem instead of a CultivationPillItem. Any change to the pill
     * properties has to be made in both places.
     */
    public static final RegistryObject<Item> QI_UNLOCKING_PILL = ITEMS.register("qi_unlocking_pill",
            () -> new QiUnlockingPillItem(new Item.Properties()
                    .m_41487_(16)
                    .m_41489_(new FoodProperties.Builder()
                            .m_38765_()
                            .m_38760_(0)
                            .m_38758_(0.0F)
                            .m_38767_())));

    /**
     * The three CultivationPillItem registrations differ only in PillType, and each gets a
     * separate Properties object from its own pillProperties() call.
     */
    public static final RegistryObject<Item> PURE_CONDENSATION_PILL = ITEMS.register("pure_condensation_pill",
            () -> new CultivationPillItem(CultivationPillItem.PillType.PURE_CONDENSATION, pillProperties()));

    public static final RegistryObject<Item> BOILING_BLOOD_PILL = ITEMS.register("boiling_blood_pill",
            () -> new CultivationPillItem(CultivationPillItem.PillType.BOILING_BLOOD, pillProperties()));

    public static final RegistryObject<Item> SPIRITUAL_ECHO_PILL = ITEMS.register("spiritual_echo_pill",
            () -> new CultivationPillItem(CultivationPillItem.PillType.SPIRITUAL_ECHO, pillProperties()));

    /**
     * ModBlocks.ALCHEMY_CAULDRON.get() runs inside the supplier; Forge registers blocks before
     * items, so the block already exists at that point.
     */
    public static final RegistryObject<Item> ALCHEMY_CAULDRON = ITEMS.register("alchemy_cauldron",
            () -> new BlockItem(ModBlocks.ALCHEMY_CAULDRON.get(), new Item.Properties()));

    /**
     * All six herb items use GradeOneHerbBlockItem, the tier 2 and tier 3 herbs included, and each
     * wraps the ModBlocks entry of the same name.
     */
    public static final RegistryObject<Item> SPIRIT_HERB_TIER_1 = ITEMS.register("spirit_herb_tier_1",
            () -> new GradeOneHerbBlockItem(ModBlocks.SPIRIT_HERB_TIER_1.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPIRIT_HERB_TIER_2 = ITEMS.register("spirit_herb_tier_2",
            () -> new GradeOneHerbBlockItem(ModBlocks.SPIRIT_HERB_TIER_2.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPIRIT_HERB_TIER_3 = ITEMS.register("spirit_herb_tier_3",
            () -> new GradeOneHerbBlockItem(ModBlocks.SPIRIT_HERB_TIER_3.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEEP_ICE_LOTUS = ITEMS.register("deep_ice_lotus",
            () -> new GradeOneHerbBlockItem(ModBlocks.DEEP_ICE_LOTUS.get(), new Item.Properties()));

    public static final RegistryObject<Item> CRIMSON_VITAL_ROOT = ITEMS.register("crimson_vital_root",
            () -> new GradeOneHerbBlockItem(ModBlocks.CRIMSON_VITAL_ROOT.get(), new Item.Properties()));

    public static final RegistryObject<Item> ETHEREAL_WIND_ORCHID = ITEMS.register("ethereal_wind_orchid",
            () -> new GradeOneHerbBlockItem(ModBlocks.ETHEREAL_WIND_ORCHID.get(), new Item.Properties()));

    /**
     * ForgeSpawnEggItem receives the RegistryObject itself rather than its value, so the entity
     * type is looked up later. The two hex ints are the egg's base and spot colours.
     */
    public static final RegistryObject<Item> WANDERING_CULTIVATOR_SPAWN_EGG = ITEMS.register("wandering_cultivator_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WANDERING_CULTIVATOR, 0x101010, 0x3B3B3B, new Item.Properties()));

    public static final RegistryObject<Item> ORTHODOX_CULTIVATOR_SPAWN_EGG = ITEMS.register("orthodox_cultivator_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ORTHODOX_CULTIVATOR, 0xE8F4FF, 0x2E8BFF, new Item.Properties()));

    public static final RegistryObject<Item> DEMONIC_CULTIVATOR_SPAWN_EGG = ITEMS.register("demonic_cultivator_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.DEMONIC_CULTIVATOR, 0x160D1F, 0x9B2335, new Item.Properties()));

    public static final RegistryObject<Item> ANCIAO_DESCONHECIDO_SPAWN_EGG = ITEMS.register("anciao_desconhecido_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ANCIAO_DESCONHECIDO, 0x5A5145, 0xC5BCA8, new Item.Properties()));

    public static final RegistryObject<Item> QI_FIST_SCROLL = ITEMS.register("qi_fist_scroll",
            () -> new QiFistScrollItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> BASIC_SPIRIT_STONE = ITEMS.register("basic_spirit_stone",
            () -> new Item(new Item.Properties().m_41487_(64)));

    /**
     * The registry path is espada_espiritual_comum, not the field name, so models, textures and
     * language keys must use that path. The item is built on Tiers.IRON and passes 1 to m_41487_.
     */
    public static final RegistryObject<Item> COMMON_SPIRITUAL_SWORD = ITEMS.register("espada_espiritual_comum",
            () -> new CommonSpiritualSwordItem(Tiers.IRON, new Item.Properties().m_41487_(1)));

    private ModItems() {
    }

    /**
     * Returns a fresh Properties on every call, so no two pills share one builder instance.
     */
    private static Item.Properties pillProperties() {
        return new Item.Properties()
                .m_41487_(16)
                .m_41489_(new FoodProperties.Builder()
                        .m_38765_()
                        .m_38760_(0)
                        .m_38758_(0.0F)
                        .m_38767_());
    }

    /**
     * Must be called with the mod event bus during construction; otherwise every get() on these
     * fields, including those in ModCreativeTabs, fails.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
