package net.minecraft.world.inventory;

import java.util.function.BiFunction;

import net.minecraft.world.entity.player.Inventory;

/** Stand-in for Minecraft's MenuType (host): makes a menu of its kind for a window id and a player inventory. */
public class MenuType<T extends AbstractContainerMenu> {
    private final BiFunction<Integer, Inventory, T> factory;

    /** Host-internal: a type building menus with the factory. */
    public MenuType(BiFunction<Integer, Inventory, T> factory) {
        this.factory = factory;
    }

    /** Host-internal: a new menu of this type. */
    public T create(int containerId, Inventory inventory) {
        return factory.apply(containerId, inventory);
    }
}
