/*
 * Registers fifteen sound events under xianxia_cultivation, each with a registry name equal to its
 * resource path. The private register(String) builds the id and defers creating the SoundEvent
 * until registration time. register(IEventBus) attaches the deferred register to the mod bus and
 * must be called before any field is resolved.
 */
package com.example.xianxia_cultivation.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Must stay above the fields that call register(String), since static fields initialise from
     * top to bottom and those calls would otherwise see null.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "xianxia_cultivation");

    public static final RegistryObject<SoundEvent> REINCARNATION = register("reincarnation");
    public static final RegistryObject<SoundEvent> FLIGHT_LOOP = register("flight_loop");
    public static final RegistryObject<SoundEvent> QI_AURA_LOOP = register("qi_aura_loop");
    public static final RegistryObject<SoundEvent> QI_FIST_PUNCH = register("qi_fist_punch");
    public static final RegistryObject<SoundEvent> NORMAL_PUNCH = register("normal_punch");
    public static final RegistryObject<SoundEvent> MENU_OPEN = register("menu_open");
    public static final RegistryObject<SoundEvent> SPIRITUAL_SWORD_SWING = register("spiritual_sword_swing");
    public static final RegistryObject<SoundEvent> PARTIAL_DRAGON_TRANSFORMATION = register("partial_dragon_transformation");

    /**
     * The stage breakthrough group has three events and the realm breakthrough group below has
     * four; the two groups are registered independently of each other.
     */
    public static final RegistryObject<SoundEvent> STAGE_BREAKTHROUGH_CHARGE = register("stage_breakthrough_charge");
    public static final RegistryObject<SoundEvent> STAGE_BREAKTHROUGH_BURST = register("stage_breakthrough_burst");
    public static final RegistryObject<SoundEvent> STAGE_BREAKTHROUGH_RELEASE = register("stage_breakthrough_release");

    public static final RegistryObject<SoundEvent> REALM_BREAKTHROUGH_AMBIENT = register("realm_breakthrough_ambient");
    public static final RegistryObject<SoundEvent> REALM_BREAKTHROUGH_THUNDER = register("realm_breakthrough_thunder");
    public static final RegistryObject<SoundEvent> REALM_BREAKTHROUGH_BURST = register("realm_breakthrough_burst");
    public static final RegistryObject<SoundEvent> REALM_BREAKTHROUGH_AFTERSHOCK = register("realm_breakthrough_aftershock");

    private ModSounds() {
    }

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }

    /**
     * The ResourceLocation is built eagerly as each field initialises and is captured by the
     * lambda, while the SoundEvent is created only when registration fires. For example,
     * "flight_loop" yields the id xianxia_cultivation:flight_loop, which matches its registry
     * name.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
