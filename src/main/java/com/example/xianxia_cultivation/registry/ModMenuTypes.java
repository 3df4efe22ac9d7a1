/*
 * Registers the alchemy cauldron menu type under the mod namespace. IForgeMenuType.create wraps a
 * factory that also receives a buffer of extra data, which lets the client build an
 * AlchemyCauldronMenu from data sent by the server.
 */
package com.example.xianxia_cultivation.registry;

import com.example.xianxia_cultivation.content.AlchemyCauldronMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Menu types; the client binds each to its screen in ClientForgeEvents.
 */
public final class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "xianxia_cultivation");

    public static final RegistryObject<MenuType<AlchemyCauldronMenu>> ALCHEMY_CAULDRON = MENUS.register("alchemy_cauldron",
            () -> IForgeMenuType.create(AlchemyCauldronMenu::new));

    private ModMenuTypes() {
    }

    /**
     * Must receive the mod event bus during setup; before that, ALCHEMY_CAULDRON cannot be
     * resolved.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
