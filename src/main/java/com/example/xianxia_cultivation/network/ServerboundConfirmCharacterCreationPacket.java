/*
 * Carries the player's character-creation choices from client to server: first name, surname, an
 * aura color int, race, body type, skin source and alignment. encode and decode must keep the same
 * field order and the same bounds, 24 or 32 for each string. The compact constructor fills in
 * defaults for a missing body type or skin source. handle defers to the server thread and passes
 * every field to CommonForgeEvents.confirmCharacterCreation for the sending player.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.capability.SkinSource;
import com.example.xianxia_cultivation.common.CommonForgeEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundConfirmCharacterCreationPacket(
        String firstName,
        String surname,
        int auraColorRgb,
        PlayerRace race,
        BodyType bodyType,
        SkinSource skinSource,
        KarmaStanding alignment
) {
    /**
     * Body type and skin source travel as their string ids, with bounds 24 and 32, rather than as
     * enums. getId never sees null here because the constructor has already replaced null with a
     * default.
     */
    public static void encode(ServerboundConfirmCharacterCreationPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.firstName, 24);
        buf.m_130072_(packet.surname, 24);
        buf.writeInt(packet.auraColorRgb);
        buf.m_130068_(packet.race);
        buf.m_130072_(packet.bodyType.getId(), 24);
        buf.m_130072_(packet.skinSource.getId(), 32);
        buf.m_130068_(packet.alignment);
    }

    public ServerboundConfirmCharacterCreationPacket {
        // A null body type becomes STANDARD and a null skin source becomes ACCOUNT, so every built
        // packet, including a decoded one, holds a value for both.
        bodyType = bodyType == null ? BodyType.STANDARD : bodyType;
        skinSource = skinSource == null ? SkinSource.ACCOUNT : skinSource;
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in exactly the order
     * encode wrote them. An id that byId maps to null falls back to STANDARD or ACCOUNT through
     * the compact constructor.
     */
    public static ServerboundConfirmCharacterCreationPacket decode(FriendlyByteBuf buf) {
        return new ServerboundConfirmCharacterCreationPacket(
                buf.m_130136_(24),
                buf.m_130136_(24),
                buf.readInt(),
                buf.m_130066_(PlayerRace.class),
                BodyType.byId(buf.m_130136_(24)),
                SkinSource.byId(buf.m_130136_(32)),
                buf.m_130066_(KarmaStanding.class)
        );
    }

    public static void handle(ServerboundConfirmCharacterCreationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Work is queued so creation runs on the server thread. A null sender leaves no player to
        // apply it to, so the choices are dropped.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                CommonForgeEvents.confirmCharacterCreation(player, packet.firstName, packet.surname, packet.auraColorRgb, packet.race, packet.bodyType, packet.skinSource, packet.alignment);
            }
        });
        context.setPacketHandled(true);
    }
}
