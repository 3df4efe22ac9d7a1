/*
 * Registers one creative-mode tab, "cultivation", in the xianxia_cultivation namespace through a
 * deferred register. The register becomes active only once register is given the mod event bus.
 * The tab is built lazily by a supplier, so the item lookups inside it run after item registration
 * rather than when this class loads. Its contents come from ModItems in a fixed order.
 */
package com.example.xianxia_cultivation.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "xianxia_cultivation");

    /**
     * withTabsBefore places this tab after the vanilla tab named by CreativeModeTabs.f_256797_.
     * Both the ItemStack supplier and the (parameters, output) lambda call get() on item
     * RegistryObjects, which succeeds only once those items are registered, so these calls must
     * stay inside lambdas.
     */
    public static final RegistryObject<CreativeModeTab> CULTIVATION = CREATIVE_TABS.register("cultivation", () -> CreativeModeTab.builder()
            .withTabsBefore(CreativeModeTabs.f_256797_)
            .m_257941_(Component.m_237115_("itemGroup.xianxia_cultivation"))
            .m_257737_(() -> new ItemStack(ModItems.QI_UNLOCKING_PILL.get()))
            .m_257501_((parameters, output) -> {
                // Eighteen items are passed to output in this order; a newly registered item
                // reaches this tab only if a line is added here.
                output.m_246326_(ModItems.QI_UNLOCKING_PILL.get());
                output.m_246326_(ModItems.PURE_CONDENSATION_PILL.get());
                output.m_246326_(ModItems.BOILING_BLOOD_PILL.get());
                output.m_246326_(ModItems.SPIRITUAL_ECHO_PILL.get());
                output.m_246326_(ModItems.ALCHEMY_CAULDRON.get());
                output.m_246326_(ModItems.SPIRIT_HERB_TIER_1.get());
                output.m_246326_(ModItems.SPIRIT_HERB_TIER_2.get());
                output.m_246326_(ModItems.SPIRIT_HERB_TIER_3.get());
                output.m_246326_(ModItems.DEEP_ICE_LOTUS.get());
                output.m_246326_(ModItems.CRIMSON_VITAL_ROOT.get());
                output.m_246326_(ModItems.ETHEREAL_WIND_ORCHID.get());
                output.m_246326_(ModItems.QI_FIST_SCROLL.get());
                output.m_246326_(ModItems.BASIC_SPIRIT_STONE.get());
                output.m_246326_(ModItems.COMMON_SPIRITUAL_SWORD.get());
                output.m_246326_(ModItems.WANDERING_CULTIVATOR_SPAWN_EGG.get());
                output.m_246326_(ModItems.ORTHODOX_CULTIVATOR_SPAWN_EGG.get());
                output.m_246326_(ModItems.DEMONIC_CULTIVATOR_SPAWN_EGG.get());
                output.m_246326_(ModItems.ANCIAO_DESCONHECIDO_SPAWN_EGG.get());
            })
            .m_257652_());

    private ModCreativeTabs() {
    }

    /**
     * Must be called with the mod event bus while the mod is being constructed; without it the tab
     * is never registered and CULTIVATION.get() fails.
     */
    public static void register(IEventBus modEventBus) {
        CREATIVE_TABS.register(modEventBus);
    }
}
