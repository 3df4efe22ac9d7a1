package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's ServerGamePacketListenerImpl (host); only what the mod calls. The
 * player's connection: vanilla packets go to a host sink (the launcher applies them to the
 * client side); without a sink they are dropped.
 */
public class ServerGamePacketListenerImpl {
    /** player */
    public final ServerPlayer f_9743_;
    private Consumer<Packet<?>> sink;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        if (sink != null) {
            sink.accept(packet);
        }
    }

}
