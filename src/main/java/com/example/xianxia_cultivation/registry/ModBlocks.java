package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.content.AlchemyCauldronBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block ids equal the ids of their block items in ModItems, and register before them.
 */
public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "xianxia_cultivation");

    /**
     * The station of AlchemyCauldronMenu; its model is not a full cube, hence no occlusion.
     */
    public static final RegistryObject<Block> ALCHEMY_CAULDRON = BLOCKS.register("alchemy_cauldron",
            () -> new AlchemyCauldronBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60978_(2.0F)
                    .m_60955_()));

    public static final RegistryObject<Block> SPIRIT_HERB_TIER_1 = herb("spirit_herb_tier_1");
    public static final RegistryObject<Block> SPIRIT_HERB_TIER_2 = herb("spirit_herb_tier_2");
    public static final RegistryObject<Block> SPIRIT_HERB_TIER_3 = herb("spirit_herb_tier_3");
    public static final RegistryObject<Block> DEEP_ICE_LOTUS = herb("deep_ice_lotus");
    public static final RegistryObject<Block> CRIMSON_VITAL_ROOT = herb("crimson_vital_root");
    public static final RegistryObject<Block> ETHEREAL_WIND_ORCHID = herb("ethereal_wind_orchid");

    private ModBlocks() {
    }

    /**
     * Call once with the mod event bus, before ModItems.register.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * Herbs are placed plants: nothing collides with them and they break at once.
     */
    private static RegistryObject<Block> herb(String name) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_()
                .m_60910_()
                .m_60966_()
                .m_60955_()));
    }
}
