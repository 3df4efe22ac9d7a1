package net.minecraft.client.multiplayer;

/** Stand-in for the host's ClientPacketListener: exists while the client is connected (packets go through the host's channel). */
public class ClientPacketListener {
}
