/*
 * Holds one sect snapshot for the local client. Each sect data packet replaces it whole, and clear
 * resets it to EMPTY. Readers get EMPTY rather than null before any packet arrives.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.network.ClientboundSectDataPacket;
import com.example.xianxia_cultivation.sect.SectAlignment;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.List;
import java.util.UUID;

public final class ClientSectCache {
    private static SectSnapshot local = SectSnapshot.EMPTY;

    private ClientSectCache() {
    }

    public static void apply(ClientboundSectDataPacket packet) {
        // The member list is stored as the packet provides it, so a sect with no members arrives
        // as an empty list, not as null.
        local = new SectSnapshot(
                packet.sectName(),
                packet.alignment(),
                packet.level(),
                packet.sectQiVault(),
                packet.qiRegenBuff(),
                packet.defenseBuff(),
                packet.members());
    }

    public static SectSnapshot local() {
        return local;
    }

    public static void clear() {
        local = SectSnapshot.EMPTY;
    }

    public record SectSnapshot(
            String sectName,
            SectAlignment alignment,
            int level,
            double sectQiVault,
            boolean qiRegenBuff,
            boolean defenseBuff,
            List<MemberEntry> members) {
        /**
         * Blank name, NEUTRAL alignment, level 0, an empty vault, both buffs off and an empty
         * immutable member list.
         */
        public static final SectSnapshot EMPTY = new SectSnapshot("", SectAlignment.NEUTRAL, 0, 0.0D, false, false, List.of());

        /**
         * Membership is judged only by the name. An empty or whitespace-only name counts as no
         * sect, whatever level or member list the snapshot carries.
         */
        public boolean hasSect() {
            return !sectName.isBlank();
        }
    }

    public record MemberEntry(UUID uuid, String name, SectRank rank, boolean online) {
    }
}
