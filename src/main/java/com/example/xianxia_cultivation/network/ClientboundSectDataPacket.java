/*
 * Sends a player's sect snapshot to the client: encode writes the sect header, then a member count
 * followed by that many member entries; decode rebuilds the list in the same order; and on the
 * client's main thread the packet is handed by reflection to ClientSectCache.apply.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.sect.SectAlignment;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The recipient's whole sect snapshot; a blank name means "no sect". Members are written in roster
 * order. Name limits: 32 for the sect, 16 for a member (a player name or an 8-character UUID
 * prefix).
 */
public record ClientboundSectDataPacket(
        String sectName,
        SectAlignment alignment,
        int level,
        double sectQiVault,
        boolean qiRegenBuff,
        boolean defenseBuff,
        List<ClientSectCache.MemberEntry> members) {

    public static void encode(ClientboundSectDataPacket packet, FriendlyByteBuf buf) {
        // A name longer than 32 characters makes encoding throw, so callers must keep sect names
        // within that bound; decode enforces the same limit.
        buf.m_130072_(packet.sectName, 32);
        // The alignment goes by ordinal, so both sides need SectAlignment's constants in the same
        // order.
        buf.m_130068_(packet.alignment);
        buf.m_130130_(packet.level);
        buf.writeDouble(packet.sectQiVault);
        buf.writeBoolean(packet.qiRegenBuff);
        buf.writeBoolean(packet.defenseBuff);
        // The count is written before the entries so decode knows how many to read; an empty
        // roster sends only the zero.
        buf.m_130130_(packet.members.size());
        for (ClientSectCache.MemberEntry member : packet.members) {
            buf.m_130077_(member.uuid());
            buf.m_130072_(member.name(), 16);
            buf.m_130068_(member.rank());
            buf.writeBoolean(member.online());
        }
    }

    public static ClientboundSectDataPacket decode(FriendlyByteBuf buf) {
        String sectName = buf.m_130136_(32);
        SectAlignment alignment = buf.m_130066_(SectAlignment.class);
        int level = buf.m_130242_();
        double vault = buf.readDouble();
        boolean qiRegenBuff = buf.readBoolean();
        boolean defenseBuff = buf.readBoolean();
        int count = buf.m_130242_();
        List<ClientSectCache.MemberEntry> members = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // Arguments are evaluated left to right, so the UUID, name, rank and online flag are
            // read in the order encode wrote them.
            members.add(new ClientSectCache.MemberEntry(
                    buf.m_130259_(), buf.m_130136_(16), buf.m_130066_(SectRank.class), buf.readBoolean()));
        }
        // List.copyOf hands the record an unmodifiable roster.
        return new ClientboundSectDataPacket(sectName, alignment, level, vault, qiRegenBuff, defenseBuff, List.copyOf(members));
    }

    /**
     * ClientSectCache is a client class, so it is reached by name only on the client dist.
     */
    public static void handle(ClientboundSectDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientSectCache",
                        "apply",
                        new Class[]{ClientboundSectDataPacket.class},
                        packet
                )
        ));
        context.setPacketHandled(true);
    }
}
