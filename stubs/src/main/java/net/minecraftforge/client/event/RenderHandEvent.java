package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's first-person hand render event (host); canceling hides that hand. */
@Cancelable
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final ItemStack itemStack;

    /**
     * Forge's event also carries pose stack, buffers, light and swing values.
     */
    public RenderHandEvent(InteractionHand hand, ItemStack itemStack) {
        this.hand = hand;
        this.itemStack = itemStack;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
