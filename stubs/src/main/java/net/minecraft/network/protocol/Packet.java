package net.minecraft.network.protocol;

/**
 * Stand-in for Minecraft's network Packet (host). Vanilla packets are handed over in-process, so
 * there is no encoding; the host reads each packet's fields directly.
 */
public interface Packet<T> {
}
