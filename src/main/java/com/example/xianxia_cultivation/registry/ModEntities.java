/*
 * Declares four entity types in the xianxia_cultivation namespace, each built by a supplier from a
 * constructor reference to its content class. Three use MobCategory.MONSTER and one uses
 * MobCategory.CREATURE. The spawn eggs in ModItems hold these RegistryObjects, so register must
 * hook this deferred register onto the mod bus before either is resolved.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.content.DemonicCultivatorEntity;
import com.example.xianxia_cultivation.content.OrthodoxCultivatorEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "xianxia_cultivation");

    /**
     * The string passed to m_20712_ repeats the registry name, so both must change together when
     * renaming. All three cultivator types share the same builder arguments: 0.6F, 1.95F and 8.
     */
    public static final RegistryObject<EntityType<WanderingCultivator>> WANDERING_CULTIVATOR = ENTITIES.register("wandering_cultivator",
            () -> EntityType.Builder.m_20704_(WanderingCultivator::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("wandering_cultivator"));

    public static final RegistryObject<EntityType<OrthodoxCultivatorEntity>> ORTHODOX_CULTIVATOR = ENTITIES.register("orthodox_cultivator",
            () -> EntityType.Builder.m_20704_(OrthodoxCultivatorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("orthodox_cultivator"));

    public static final RegistryObject<EntityType<DemonicCultivatorEntity>> DEMONIC_CULTIVATOR = ENTITIES.register("demonic_cultivator",
            () -> EntityType.Builder.m_20704_(DemonicCultivatorEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("demonic_cultivator"));

    /**
     * Differs from the other three in two ways: its category is CREATURE, and it passes 10 instead
     * of 8 to m_20702_.
     */
    public static final RegistryObject<EntityType<AnciaoDesconhecidoEntity>> ANCIAO_DESCONHECIDO = ENTITIES.register("anciao_desconhecido",
            () -> EntityType.Builder.m_20704_(AnciaoDesconhecidoEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("anciao_desconhecido"));

    private ModEntities() {
    }

    /**
     * Attaches the deferred register to the mod event bus; until registration fires, none of the
     * RegistryObject fields above resolve.
     */
    public static void register(IEventBus modEventBus) {
        ENTITIES.register(modEventBus);
    }
}
