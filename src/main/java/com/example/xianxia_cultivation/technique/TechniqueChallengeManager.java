package com.example.xianxia_cultivation.technique;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundScrollMiniGameResultPacket;
import com.example.xianxia_cultivation.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Runs scroll mini-game challenges on the server. Each player has at most one open challenge; the
 * client's result counts only if it names that challenge's session and type, and a success must
 * echo the exact sequence that was sent.
 */
public final class TechniqueChallengeManager {
    private static final Map<UUID, Challenge> ACTIVE = new HashMap<>();

    private TechniqueChallengeManager() {
    }

    /**
     * Opens a fresh challenge, replacing any earlier one of this player, unless the technique is
     * already known.
     */
    public static void start(ServerPlayer player, TechniqueChallengeType type) {
        if (alreadyKnown(player, type)) {
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_already_learned"), true);
            return;
        }
        UUID sessionId = UUID.randomUUID();
        String sequence = randomSequence(player.m_217043_(), type.getSequenceLength());
        ACTIVE.put(player.m_20148_(), new Challenge(type, sessionId, sequence));
        ModNetwork.openScrollMiniGame(player, type, sessionId, sequence, type.getAttempts());
    }

    public static void resolve(ServerPlayer player, ServerboundScrollMiniGameResultPacket result) {
        Challenge challenge = ACTIVE.get(player.m_20148_());
        // A stale or foreign session is ignored and leaves the open challenge in place.
        if (challenge == null || challenge.type != result.type() || !challenge.sessionId.equals(result.sessionId())) {
            return;
        }
        ACTIVE.remove(player.m_20148_());
        if (result.outcome() == ServerboundScrollMiniGameResultPacket.Outcome.SUCCESS
                && challenge.sequence.equals(result.enteredSequence())) {
            teach(player, challenge.type);
        } else if (result.outcome() != ServerboundScrollMiniGameResultPacket.Outcome.SUCCESS) {
            // The scroll warns that closing it counts as a failure, so an abandoned attempt says so too.
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.qi_fist_scroll_failed"), true);
        }
    }

    /**
     * Drops the open challenge, e.g. on logout, so a late result finds nothing to resolve.
     */
    public static void abandon(ServerPlayer player) {
        ACTIVE.remove(player.m_20148_());
    }

    private static boolean alreadyKnown(ServerPlayer player, TechniqueChallengeType type) {
        return type == TechniqueChallengeType.QI_FIST
                && player.getCapability(CultivationProvider.CULTIVATION).map(data -> data.hasQiFist()).orElse(false);
    }

    /**
     * Learning matches the mission reward path: level 1, no XP, switched off. The scroll is used
     * up only here, so a failed or abandoned attempt keeps it for another try.
     */
    private static void teach(ServerPlayer player, TechniqueChallengeType type) {
        if (type != TechniqueChallengeType.QI_FIST || alreadyKnown(player, type) || !consumeScroll(player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setHasQiFist(true);
            data.setQiFistLevel(1);
            data.setQiFistXp(0);
            data.setQiFistActive(false);
            player.m_213846_(Component.m_237115_("message.xianxia_cultivation.qi_fist_learned"));
            CultivationQuestManager.evaluateCultivationMissions(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    private static boolean consumeScroll(ServerPlayer player) {
        if (player.m_150110_().f_35937_) {
            return true;
        }
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(ModItems.QI_FIST_SCROLL.get())) {
                stack.m_41774_(1);
                player.m_150109_().m_6596_();
                return true;
            }
        }
        return false;
    }

    private static String randomSequence(RandomSource random, int length) {
        StringBuilder sequence = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sequence.append((char) ('A' + random.m_188503_(26)));
        }
        return sequence.toString();
    }

    private record Challenge(TechniqueChallengeType type, UUID sessionId, String sequence) {
    }
}
