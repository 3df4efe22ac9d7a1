package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's client connection events (host). */
public class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves its world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
