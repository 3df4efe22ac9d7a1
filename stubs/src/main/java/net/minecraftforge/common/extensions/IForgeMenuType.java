package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

/** Stand-in for Forge's menu type extension (host): menu types whose client menu reads opening data. */
public interface IForgeMenuType<T extends AbstractContainerMenu> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new WithData<>(factory);
    }

    /** Builds the menu from the data sent when the server opened it. */
    T create(int windowId, Inventory inventory, FriendlyByteBuf extraData);

    /** Host-internal: the menu type made by {@link #create(IContainerFactory)}. */
    final class WithData<T extends AbstractContainerMenu> extends MenuType<T> implements IForgeMenuType<T> {
        private final IContainerFactory<T> factory;

        WithData(IContainerFactory<T> factory) {
            super((id, inventory) -> factory.create(id, inventory, null));
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory inventory, FriendlyByteBuf extraData) {
            return factory.create(windowId, inventory, extraData);
        }
    }
}
