package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's whole-HUD render events (host). */
public class RenderGuiEvent extends Event {
    /** Canceling skips the whole HUD for this frame. */
    @Cancelable
    public static class Pre extends RenderGuiEvent {
    }
}
