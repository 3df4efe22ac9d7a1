/*
 * Tracks, per player UUID, which breakthrough animation the server shows and the game time it
 * lasts until, and sends each phase to clients. begin starts a charge with a seed derived from the
 * UUID and game time. beginTribulation, success and failure reuse the stored seed so every phase
 * of one attempt shares it, deriving a new one if none is stored. Each phase overwrites the stored
 * entry with a new expiry. tick must run regularly to drop expired entries and resync, clear
 * removes an entry outright, and animationState combines the stored state, or IDLE, with the
 * meditating flag.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.common.animation.PlayerAnimationState;
import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class BreakthroughVisualSync {
    /**
     * Lengths in ticks of the result phases sent to clients; the server-side entry for each lasts
     * one tick longer.
     */
    public static final int STAGE_RELEASE_TICKS = 80;
    public static final int STAGE_FAILURE_TICKS = 36;
    public static final int REALM_RELEASE_TICKS = 300;
    public static final int REALM_FAILURE_TICKS = 60;
    /**
     * Added only to the stored expiry of charge and tribulation entries, so a 100-tick charge
     * stays stored for 110 ticks while clients are told 100.
     */
    private static final int PHASE_TRANSITION_GRACE_TICKS = 10;

    /**
     * Holds at most one visual per player, because each activate overwrites that player's previous
     * entry.
     */
    private static final Map<UUID, ActiveVisual> ACTIVE_VISUALS = new ConcurrentHashMap<>();

    private BreakthroughVisualSync() {
    }

    public static void begin(ServerPlayer player, boolean realmLevel, int durationTicks) {
        long seed = seedFor(player);
        activate(player,
                realmLevel
                        ? PlayerAnimationState.REALM_BREAKTHROUGH
                        : PlayerAnimationState.STAGE_BREAKTHROUGH,
                seed,
                durationTicks + PHASE_TRANSITION_GRACE_TICKS);
        send(player, realmLevel
                ? ClientboundAdvancementEffectPacket.EffectType.REALM_CHARGE
                : ClientboundAdvancementEffectPacket.EffectType.STAGE_CHARGE,
                seed,
                durationTicks);
    }

    public static void beginTribulation(ServerPlayer player, int totalTicks) {
        // Reusing the active seed ties the tribulation visuals to the charge that started the
        // attempt.
        long seed = activeSeed(player);
        activate(player,
                PlayerAnimationState.REALM_BREAKTHROUGH,
                seed,
                totalTicks + PHASE_TRANSITION_GRACE_TICKS);
        send(player,
                ClientboundAdvancementEffectPacket.EffectType.REALM_TRIBULATION,
                seed,
                totalTicks);
    }

    public static void success(ServerPlayer player, boolean realmLevel) {
        long seed = activeSeed(player);
        int durationTicks = realmLevel ? REALM_RELEASE_TICKS : STAGE_RELEASE_TICKS;
        // The stored entry lasts durationTicks + 1, for example 301 ticks for a realm success.
        activate(player,
                realmLevel
                        ? PlayerAnimationState.REALM_BREAKTHROUGH
                        : PlayerAnimationState.STAGE_BREAKTHROUGH,
                seed,
                durationTicks + 1);
        send(player,
                realmLevel
                        ? ClientboundAdvancementEffectPacket.EffectType.REALM_SUCCESS
                        : ClientboundAdvancementEffectPacket.EffectType.STAGE_SUCCESS,
                seed,
                durationTicks);
    }

    public static void failure(ServerPlayer player, boolean realmLevel) {
        long seed = activeSeed(player);
        int durationTicks = realmLevel ? REALM_FAILURE_TICKS : STAGE_FAILURE_TICKS;
        activate(player,
                realmLevel
                        ? PlayerAnimationState.REALM_BREAKTHROUGH
                        : PlayerAnimationState.STAGE_BREAKTHROUGH,
                seed,
                durationTicks + 1);
        send(player,
                realmLevel
                        ? ClientboundAdvancementEffectPacket.EffectType.REALM_FAILURE
                        : ClientboundAdvancementEffectPacket.EffectType.STAGE_FAILURE,
                seed,
                durationTicks);
    }

    public static PlayerAnimationState animationState(ServerPlayer player, boolean meditating) {
        ActiveVisual visual = ACTIVE_VISUALS.get(player.m_20148_());
        return PlayerAnimationState.resolve(
                visual == null ? PlayerAnimationState.IDLE : visual.state(),
                meditating);
    }

    public static void tick(ServerPlayer player) {
        UUID id = player.m_20148_();
        ActiveVisual visual = ACTIVE_VISUALS.get(id);
        // remove(id, visual) deletes only the exact entry read here. If another phase replaced it
        // in the meantime, the new entry survives and no resync is sent.
        if (visual != null
                && player.m_284548_().m_46467_() >= visual.expiresAtGameTime()
                && ACTIVE_VISUALS.remove(id, visual)) {
            // Resyncing after expiry lets the player and tracking clients see the state fall back.
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    public static void clear(UUID playerId) {
        ACTIVE_VISUALS.remove(playerId);
    }

    private static void send(
            ServerPlayer player,
            ClientboundAdvancementEffectPacket.EffectType type,
            long seed,
            int durationTicks) {
        ModNetwork.sendAdvancementEffect(player, type, seed, durationTicks);
    }

    private static long activeSeed(ServerPlayer player) {
        ActiveVisual visual = ACTIVE_VISUALS.get(player.m_20148_());
        return visual == null ? seedFor(player) : visual.seed();
    }

    private static void activate(
            ServerPlayer player,
            PlayerAnimationState state,
            long seed,
            int durationTicks) {
        // Math.max(1, ...) gives at least one tick even for zero or negative durations.
        long expiresAt = player.m_284548_().m_46467_() + Math.max(1, durationTicks);
        ACTIVE_VISUALS.put(player.m_20148_(), new ActiveVisual(state, seed, expiresAt));
    }

    private static long seedFor(ServerPlayer player) {
        // The seed depends on both UUID halves and the current game time, so the same player gets
        // a new seed at a later game time.
        long value = player.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(player.m_20148_().getLeastSignificantBits(), 23)
                ^ player.m_284548_().m_46467_();
        // The shift, xor and multiply steps spread the input bits across the whole value, so
        // nearby game times do not give similar seeds.
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }

    private record ActiveVisual(
            PlayerAnimationState state,
            long seed,
            long expiresAtGameTime) {
    }
}
