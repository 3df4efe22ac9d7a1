package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's slot-click stacking event (host); canceling stops the click's stack handling. */
@Cancelable
public class ItemStackedOnOtherEvent extends Event {
    /**
     * Forge's event also holds the stacked-on item, click action and carried slot access.
     */
    private final ItemStack carriedItem;
    private final Slot slot;
    private final Player player;

    public ItemStackedOnOtherEvent(ItemStack carriedItem, Slot slot, Player player) {
        this.carriedItem = carriedItem;
        this.slot = slot;
        this.player = player;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }

    public Slot getSlot() {
        return slot;
    }

    public Player getPlayer() {
        return player;
    }
}
