package net.minecraftforge.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Stand-in for Forge's menu factory taking the opener's extra data (host). */
@FunctionalInterface
public interface IContainerFactory<T extends AbstractContainerMenu> {
    /** {@code data} is null when a menu is built without an opening packet. */
    T create(int windowId, Inventory inventory, FriendlyByteBuf data);
}
