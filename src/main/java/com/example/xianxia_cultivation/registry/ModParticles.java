/*
 * Registers 26 particle types, all built as SimpleParticleType(false). The aura has ten colour
 * variants plus five shaped types, the fist has ten colour variants, and there is one suppression
 * type. aura and fist map an AuraColor to its matching variant, while the rgb helpers return fixed
 * entries. Every lookup calls get(), so it works only after register has hooked PARTICLE_TYPES
 * onto the mod bus and registration has run.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.capability.AuraColor;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    /**
     * Declared before the fields below because static initializers run in textual order; otherwise
     * the register(String) calls would see a null PARTICLE_TYPES.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "xianxia_cultivation");

    public static final RegistryObject<SimpleParticleType> QI_AURA_GRAY = register("qi_aura_gray");
    public static final RegistryObject<SimpleParticleType> QI_AURA_WHITE = register("qi_aura_white");
    public static final RegistryObject<SimpleParticleType> QI_AURA_BLUE = register("qi_aura_blue");
    public static final RegistryObject<SimpleParticleType> QI_AURA_CYAN = register("qi_aura_cyan");
    public static final RegistryObject<SimpleParticleType> QI_AURA_GREEN = register("qi_aura_green");
    public static final RegistryObject<SimpleParticleType> QI_AURA_GOLD = register("qi_aura_gold");
    public static final RegistryObject<SimpleParticleType> QI_AURA_ORANGE = register("qi_aura_orange");
    public static final RegistryObject<SimpleParticleType> QI_AURA_RED = register("qi_aura_red");
    public static final RegistryObject<SimpleParticleType> QI_AURA_PURPLE = register("qi_aura_purple");
    public static final RegistryObject<SimpleParticleType> QI_AURA_BLACK = register("qi_aura_black");
    /**
     * These five shaped types have no colour variants and are returned by the rgb helpers below.
     */
    public static final RegistryObject<SimpleParticleType> QI_AURA_COLUMN = register("qi_aura_column");
    public static final RegistryObject<SimpleParticleType> QI_AURA_GROUND_RING = register("qi_aura_ground_ring");
    public static final RegistryObject<SimpleParticleType> QI_AURA_SHARD = register("qi_aura_shard");
    public static final RegistryObject<SimpleParticleType> QI_AURA_DEBRIS = register("qi_aura_debris");
    public static final RegistryObject<SimpleParticleType> AURA_WISP = register("aura_wisp");

    public static final RegistryObject<SimpleParticleType> QI_FIST_GRAY = register("qi_fist_gray");
    public static final RegistryObject<SimpleParticleType> QI_FIST_WHITE = register("qi_fist_white");
    public static final RegistryObject<SimpleParticleType> QI_FIST_BLUE = register("qi_fist_blue");
    public static final RegistryObject<SimpleParticleType> QI_FIST_CYAN = register("qi_fist_cyan");
    public static final RegistryObject<SimpleParticleType> QI_FIST_GREEN = register("qi_fist_green");
    public static final RegistryObject<SimpleParticleType> QI_FIST_GOLD = register("qi_fist_gold");
    public static final RegistryObject<SimpleParticleType> QI_FIST_ORANGE = register("qi_fist_orange");
    public static final RegistryObject<SimpleParticleType> QI_FIST_RED = register("qi_fist_red");
    public static final RegistryObject<SimpleParticleType> QI_FIST_PURPLE = register("qi_fist_purple");
    public static final RegistryObject<SimpleParticleType> QI_FIST_BLACK = register("qi_fist_black");

    /**
     * Has no lookup helper in this class; it is reached only through the field.
     */
    public static final RegistryObject<SimpleParticleType> QI_SUPPRESSION = register("qi_suppression");

    private ModParticles() {
    }

    public static void register(IEventBus eventBus) {
        PARTICLE_TYPES.register(eventBus);
    }

    /**
     * A null colour falls back to GRAY, so aura(null) returns QI_AURA_GRAY.get(). The switch
     * expression has no default, so it must name every AuraColor constant; adding a colour without
     * a case here stops compilation.
     */
    public static SimpleParticleType aura(AuraColor color) {
        return switch (color == null ? AuraColor.GRAY : color) {
            case WHITE -> QI_AURA_WHITE.get();
            case BLUE -> QI_AURA_BLUE.get();
            case CYAN -> QI_AURA_CYAN.get();
            case GREEN -> QI_AURA_GREEN.get();
            case GOLD -> QI_AURA_GOLD.get();
            case ORANGE -> QI_AURA_ORANGE.get();
            case RED -> QI_AURA_RED.get();
            case PURPLE -> QI_AURA_PURPLE.get();
            case BLACK -> QI_AURA_BLACK.get();
            case GRAY -> QI_AURA_GRAY.get();
        };
    }

    /**
     * Returns the same type as aura(AuraColor.WHITE).
     */
    public static SimpleParticleType rgbAura() {
        return QI_AURA_WHITE.get();
    }

    public static SimpleParticleType rgbAuraColumn() {
        return QI_AURA_COLUMN.get();
    }

    public static SimpleParticleType rgbAuraGroundRing() {
        return QI_AURA_GROUND_RING.get();
    }

    public static SimpleParticleType rgbAuraShard() {
        return QI_AURA_SHARD.get();
    }

    public static SimpleParticleType rgbAuraDebris() {
        return QI_AURA_DEBRIS.get();
    }

    public static SimpleParticleType rgbAuraWisp() {
        return AURA_WISP.get();
    }

    /**
     * Uses the same mapping as aura over the QI_FIST variants, and null again means GRAY, so
     * fist(null) returns QI_FIST_GRAY.get().
     */
    public static SimpleParticleType fist(AuraColor color) {
        return switch (color == null ? AuraColor.GRAY : color) {
            case WHITE -> QI_FIST_WHITE.get();
            case BLUE -> QI_FIST_BLUE.get();
            case CYAN -> QI_FIST_CYAN.get();
            case GREEN -> QI_FIST_GREEN.get();
            case GOLD -> QI_FIST_GOLD.get();
            case ORANGE -> QI_FIST_ORANGE.get();
            case RED -> QI_FIST_RED.get();
            case PURPLE -> QI_FIST_PURPLE.get();
            case BLACK -> QI_FIST_BLACK.get();
            case GRAY -> QI_FIST_GRAY.get();
        };
    }

    /**
     * Returns the same type as fist(AuraColor.WHITE).
     */
    public static SimpleParticleType rgbFist() {
        return QI_FIST_WHITE.get();
    }

    /**
     * Overloads the public register(IEventBus). Each call creates its own SimpleParticleType
     * inside the supplier and returns the RegistryObject that later resolves to it.
     */
    private static RegistryObject<SimpleParticleType> register(String name) {
        return PARTICLE_TYPES.register(name, () -> new SimpleParticleType(false));
    }
}
