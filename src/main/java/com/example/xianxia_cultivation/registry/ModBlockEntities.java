/*
 * Registers the alchemy cauldron's block entity type through a deferred register under the
 * "xianxia_cultivation" namespace. The builder supplier runs only when the registry event fires,
 * so ModBlocks.ALCHEMY_CAULDRON.get() can be called inside it. Nothing is registered until
 * register is given the mod event bus.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.content.AlchemyCauldronBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block entity types. The cauldron's type is valid only for ModBlocks.ALCHEMY_CAULDRON, which is
 * resolved inside the supplier because blocks register first.
 */
public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "xianxia_cultivation");

    public static final RegistryObject<BlockEntityType<AlchemyCauldronBlockEntity>> ALCHEMY_CAULDRON =
            BLOCK_ENTITIES.register("alchemy_cauldron", () -> BlockEntityType.Builder
                    .m_155273_(AlchemyCauldronBlockEntity::new, ModBlocks.ALCHEMY_CAULDRON.get())
                    .m_58966_(null));

    private ModBlockEntities() {
    }

    /**
     * Binds the deferred register to the bus; until this runs, ALCHEMY_CAULDRON holds no value.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
