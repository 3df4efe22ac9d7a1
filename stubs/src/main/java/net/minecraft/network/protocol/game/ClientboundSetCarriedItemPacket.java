package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Stand-in for Minecraft's packet that selects the client's hotbar slot (host). */
public class ClientboundSetCarriedItemPacket implements Packet<Object> {
    private final int slot;

    public ClientboundSetCarriedItemPacket(int slot) {
        this.slot = slot;
    }

    /** The hotbar slot to select (host-internal). */
    public int getSlot() {
        return slot;
    }
}
