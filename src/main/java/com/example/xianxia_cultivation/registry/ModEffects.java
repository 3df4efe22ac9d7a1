package com.example.xianxia_cultivation.registry;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Marker effects: they do nothing per tick. Their meaning lives in the code that tests for them
 * (Qi Deviation blocks passive Qi regeneration, Dragon Exhaustion blocks the dragon form).
 */
public final class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "xianxia_cultivation");

    /**
     * The ints are the effect colours as 0xRRGGBB.
     */
    public static final RegistryObject<MobEffect> QI_DEVIATION = MOB_EFFECTS.register("qi_deviation",
            () -> new HarmfulEffect(0x6A2C91));
    public static final RegistryObject<MobEffect> DRAGON_EXHAUSTION = MOB_EFFECTS.register("dragon_exhaustion",
            () -> new HarmfulEffect(0x8C5A2B));

    private ModEffects() {
    }

    public static void register(IEventBus modEventBus) {
        MOB_EFFECTS.register(modEventBus);
    }

    /**
     * Exists only because the MobEffect constructor is protected.
     */
    private static final class HarmfulEffect extends MobEffect {
        private HarmfulEffect(int color) {
            super(MobEffectCategory.HARMFUL, color);
        }
    }
}
