/*
 * Mod entry point: the constructor raises the health cap, registers config, hands each content
 * registry to the mod event bus and sets up networking, then adds three listeners that Forge calls
 * later in loading. Those listeners register the cultivation data capability, give the four
 * cultivator entity types their attribute sets, and set where and under which rule each of those
 * types may spawn naturally. The class itself keeps only the mod id and a shared logger.
 */
package com.example.xianxia_cultivation;

import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.common.AttributeLimitManager;
import com.example.xianxia_cultivation.config.ConfigManager;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.content.DemonicCultivatorEntity;
import com.example.xianxia_cultivation.content.OrthodoxCultivatorEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModBlockEntities;
import com.example.xianxia_cultivation.registry.ModBlocks;
import com.example.xianxia_cultivation.registry.ModCreativeTabs;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModItems;
import com.example.xianxia_cultivation.registry.ModMenuTypes;
import com.example.xianxia_cultivation.registry.ModParticles;
import com.example.xianxia_cultivation.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Forge creates one instance of this class through its no-argument constructor while loading the
 * mod, keyed by MOD_ID.
 */
@Mod(XianxiaCultivation.MOD_ID)
public class XianxiaCultivation {

    public static final String MOD_ID = "xianxia_cultivation";
    public static final Logger LOGGER = LogUtils.getLogger();

    public XianxiaCultivation() {
        AttributeLimitManager.raiseMaxHealthCap();
        ConfigManager.register();

        // The registries below and the three listeners all use this same mod bus, so their events
        // fire during mod loading and not on the game event bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModSounds.register(modBus);
        ModParticles.register(modBus);
        ModEffects.register(modBus);
        ModEntities.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenuTypes.register(modBus);
        ModCreativeTabs.register(modBus);
        // Networking registers without the bus, unlike the registries above it.
        ModNetwork.register();

        // These are method references bound to this instance, and each one runs when Forge posts
        // its event.
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::registerEntityAttributes);
        modBus.addListener(this::registerSpawnPlacements);
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(ICultivationData.class);
    }

    /**
     * Each of the four types gets a fresh builder from WanderingCultivator.createAttributes, so
     * all four share the same attribute values and any change there reaches every cultivator. A
     * living entity type left out here would have no attribute set.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.WANDERING_CULTIVATOR.get(), WanderingCultivator.createAttributes().m_22265_());
        event.put(ModEntities.ORTHODOX_CULTIVATOR.get(), WanderingCultivator.createAttributes().m_22265_());
        event.put(ModEntities.DEMONIC_CULTIVATOR.get(), WanderingCultivator.createAttributes().m_22265_());
        event.put(ModEntities.ANCIAO_DESCONHECIDO.get(), WanderingCultivator.createAttributes().m_22265_());
    }

    /**
     * All four types spawn on ground, at a surface height found by ignoring leaves, so they appear
     * under tree canopies and not on top of them. Each type has its own spawn predicate. REPLACE
     * discards any placement already registered for the type instead of combining with it.
     */
    private void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        event.register(
                ModEntities.WANDERING_CULTIVATOR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WanderingCultivator::checkWanderingSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);

        event.register(
                ModEntities.ORTHODOX_CULTIVATOR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                OrthodoxCultivatorEntity::checkOrthodoxSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);

        event.register(
                ModEntities.DEMONIC_CULTIVATOR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DemonicCultivatorEntity::checkDemonicSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);

        event.register(
                ModEntities.ANCIAO_DESCONHECIDO.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                AnciaoDesconhecidoEntity::checkVillageSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }
}
