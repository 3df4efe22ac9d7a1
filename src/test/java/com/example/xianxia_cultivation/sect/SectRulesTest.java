/*
 * Checks the rules behind the sect jobs by calling the sect manager directly for other players,
 * and for the local player either the manager or the client packet senders. The told helper marks
 * the message list, runs one action, delivers the packets the local client queued, and returns
 * only the messages that action produced. Each assertion therefore sees exactly the replies to one
 * request, including none. Every test starts a Foundation Establishment cultivator through start,
 * which also keeps the sect manager of the running server.
 */
package com.example.xianxia_cultivation.sect;

import static com.example.xianxia_cultivation.sect.SectPlay.data;
import static com.example.xianxia_cultivation.sect.SectPlay.manager;
import static com.example.xianxia_cultivation.sect.SectPlay.sect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundSectManagementPacket.Action;
import com.example.xianxia_cultivation.network.ServerboundUnlockSectPerkPacket.Perk;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import host.HostNetwork;
import net.minecraft.server.level.ServerPlayer;

/**
 * The rules the sect jobs rest on: who may manage whom, perk thresholds and who may buy them,
 * founding refusals and pavilion rank limits. Other players act on the server directly, as their
 * packets would; they have no client here.
 */
class SectRulesTest {
    private static final String NO_PERMISSION = "Your rank does not allow that.";

    @TempDir
    Path world;
    private Game game;
    private SectManager sects;

    @AfterEach
    void quit() {
        game.quit();
    }

    /**
     * Must run first in each test: it sets game, which the after-each hook quits, and sects.
     */
    private ServerPlayer start(int qi) {
        game = SectPlay.cultivator(world, qi);
        sects = manager(game);
        return game.player();
    }

    /**
     * Without delivering pending packets, requests sent through the client packet senders would
     * not yet be handled, and the returned list would miss their replies.
     */
    private List<String> told(Runnable action) {
        int mark = game.told().size();
        action.run();
        HostNetwork.deliverPending(); // packets the local client sent
        return game.toldSince(mark);
    }

    @Test
    void onlyEldersAndThePatriarchManageAndOnlyBelowTheirOwnRank() {
        ServerPlayer dev = start(0);
        ServerPlayer bob = SectPlay.other(game, "Bob");
        ServerPlayer carl = SectPlay.other(game, "Carl");
        ServerPlayer eve = SectPlay.other(game, "Eve");
        sects.create(dev, "Azure", SectAlignment.ORTHODOX);
        sects.manage(dev, Action.INVITE, "Azure", "Bob");
        // Three promotions take Bob from outer disciple to elder.
        for (int i = 0; i < 3; i++) sects.manage(dev, Action.PROMOTE, "Azure", "Bob");
        Sect sect = sect(game, "Azure");
        assertEquals(SectRank.ELDER, sect.getRank(bob.m_20148_()));

        // An elder invites and promotes up to core disciple, one below their own rank.
        sects.manage(bob, Action.INVITE, "Azure", "Carl");
        // Sect names in requests match regardless of case.
        sects.manage(bob, Action.PROMOTE, "azure", "Carl");
        sects.manage(bob, Action.PROMOTE, "Azure", "Carl");
        assertEquals(SectRank.CORE_DISCIPLE, sect.getRank(carl.m_20148_()));
        // Promoting Carl from core disciple to elder would equal Bob's own rank, and the patriarch
        // is above it, so both are refused.
        assertEquals(List.of("[to Bob] " + NO_PERMISSION), told(() -> sects.manage(bob, Action.PROMOTE, "Azure", "Carl")));
        assertEquals(List.of("[to Bob] " + NO_PERMISSION), told(() -> sects.manage(bob, Action.KICK, "Azure", "Dev")));
        // Below elder nobody manages; a stale sect name from an old screen changes nothing.
        assertEquals(List.of("[to Carl] " + NO_PERMISSION), told(() -> sects.manage(carl, Action.INVITE, "Azure", "Eve")));
        // A name that matches no sect gets no reply at all and changes nothing.
        assertEquals(List.of(), told(() -> sects.manage(bob, Action.KICK, "Crimson", "Carl")));
        assertEquals(SectRank.NONE, sect.getRank(eve.m_20148_()));
        // Unknown player names and non-members get their own replies, distinct from the rank
        // refusal.
        assertEquals(List.of("[to Bob] Player Nobody was not found."), told(() -> sects.manage(bob, Action.INVITE, "Azure", "Nobody")));
        assertEquals(List.of("[to Bob] Eve is not a member of your sect."), told(() -> sects.manage(bob, Action.KICK, "Azure", "Eve")));

        // An offline member is kicked by the UUID prefix the member list shows, and is detached on login.
        String carlShown = carl.m_20148_().toString().substring(0, 8);
        game.logoutOther("Carl");
        // Carl is offline, so he is named by the 8-character UUID prefix; the sect changes now,
        // and his own data once he logs back in.
        sects.manage(bob, Action.KICK, "Azure", carlShown);
        assertEquals(SectRank.NONE, sect.getRank(carl.m_20148_()));
        ServerPlayer carlAgain = game.loginOther("Carl");
        assertEquals("", data(carlAgain).getCurrentSect());
        assertEquals(SectRank.NONE, data(carlAgain).getSectRank());
        // Only Dev and Bob remain, in joining order.
        assertEquals(List.of(game.player().m_20148_(), bob.m_20148_()), List.copyOf(sect.getMembers().keySet()));
    }

    @Test
    void perksNeedThePatriarchAndAFullEnoughVaultAndAreBoughtOnce() {
        ServerPlayer dev = start(7000);
        ServerPlayer bob = SectPlay.other(game, "Bob");
        sects.create(dev, "Azure", SectAlignment.NEUTRAL);
        sects.manage(dev, Action.INVITE, "Azure", "Bob");
        for (int i = 0; i < 3; i++) sects.manage(dev, Action.PROMOTE, "Azure", "Bob");
        Sect sect = sect(game, "Azure");

        // One Qi short of the 5000 threshold: refused with the amount needed, and the perk stays
        // locked.
        sects.donate(dev, 4999);
        assertEquals(List.of("The sect vault needs 5000 Qi."), told(() -> ModNetwork.unlockSectPerk(Perk.QI_REGEN)));
        sects.donate(dev, 1);
        // Bob is an elder, yet only the patriarch may unlock perks.
        assertEquals(List.of("[to Bob] " + NO_PERMISSION), told(() -> sects.unlockPerk(bob, Perk.QI_REGEN)));
        assertFalse(sect.hasQiRegenBuff());
        // Unlocking spends the whole 5000 in the vault.
        told(() -> ModNetwork.unlockSectPerk(Perk.QI_REGEN));
        assertTrue(sect.hasQiRegenBuff());
        assertEquals(0.0D, sect.getSectQiVault());

        game.command("/css add qi 7000");
        // 7000 in the vault would pay for the Qi Array again, so the silence below shows the
        // unlock is skipped rather than charged.
        sects.donate(dev, 7000);
        // An unlocked perk is not charged again.
        assertEquals(List.of(), told(() -> ModNetwork.unlockSectPerk(Perk.QI_REGEN)));
        game.command("/css add qi 7000");
        // With 7000 still in the vault, 499 more makes 7499, one short of the Defense threshold;
        // the next 1 reaches 7500, and the unlock empties the vault.
        sects.donate(dev, 499);
        assertEquals(List.of("The sect vault needs 7500 Qi."), told(() -> ModNetwork.unlockSectPerk(Perk.DEFENSE)));
        sects.donate(dev, 1);
        told(() -> ModNetwork.unlockSectPerk(Perk.DEFENSE));
        assertTrue(sect.hasDefenseBuff());
        assertEquals(0.0D, sect.getSectQiVault());
        // The level reads 3 once both perks are held.
        assertEquals(3, sect.getLevel());
    }

    @Test
    void foundingIsRefusedToMortalsMembersAndTakenOrInvalidNames() {
        ServerPlayer dev = start(0);
        ServerPlayer bob = SectPlay.other(game, "Bob");
        ServerPlayer mortal = game.loginOther("Mortal");
        // Mortal never got the realm command, so founding is refused and no sect is made.
        sects.create(mortal, "Mortal Hall", SectAlignment.NEUTRAL);
        assertTrue(sects.getSect("Mortal Hall").isEmpty());

        // Leading and trailing spaces are trimmed, and a lookup by AZURE finds the sect stored as
        // Azure.
        told(() -> ModNetwork.createSect("  Azure  ", SectAlignment.ORTHODOX));
        assertEquals("Azure", sect(game, "AZURE").getSectName());
        assertEquals(List.of("You already belong to a sect."), told(() -> ModNetwork.createSect("Second", SectAlignment.NEUTRAL)));
        // The taken check ignores case and echoes the name as it was requested.
        assertEquals(List.of("[to Bob] The name AZURE is already taken."), told(() -> sects.create(bob, "AZURE", SectAlignment.NEUTRAL)));
        assertEquals(List.of("[to Bob] That sect name is not valid."), told(() -> sects.create(bob, "   ", SectAlignment.NEUTRAL)));
        // A 33-character name is rejected, like a name of only spaces.
        assertEquals(List.of("[to Bob] That sect name is not valid."), told(() -> sects.create(bob, "x".repeat(33), SectAlignment.NEUTRAL)));
        // None of Bob's refused attempts gave him a rank, and Dev is still patriarch.
        assertEquals(SectRank.NONE, data(bob).getSectRank());
        assertEquals(SectRank.PATRIARCH, data(dev).getSectRank());
    }

    @Test
    void pavilionOfferingsNeedTheirMinimumRank() {
        ServerPlayer dev = start(7000);
        ServerPlayer bob = SectPlay.other(game, "Bob");
        // Dev joins Bob's sect as an outer disciple and donates 7000 Qi for 700 contribution.
        sects.create(bob, "Crimson", SectAlignment.DEMONIC);
        sects.manage(bob, Action.INVITE, "Crimson", "Dev");
        sects.donate(dev, 7000);
        assertEquals(700, data(dev).getSectContributionPoints());

        // Outer disciple is below the spiritual echo pill's minimum rank.
        assertEquals(List.of(NO_PERMISSION), told(() -> ModNetwork.purchaseSectPavilionOffering("spiritual_echo_pill")));
        // An unknown offering id is dropped without reply or charge.
        assertEquals(List.of(), told(() -> ModNetwork.purchaseSectPavilionOffering("no_such_offering")));
        assertEquals(700, data(dev).getSectContributionPoints());
        sects.manage(bob, Action.PROMOTE, "Crimson", "Dev");
        // One promotion, to inner disciple, is still too low for the boiling blood pill; the
        // second, to core disciple, is enough, and the pill costs 150 of the 700 points.
        assertEquals(List.of(NO_PERMISSION), told(() -> ModNetwork.purchaseSectPavilionOffering("boiling_blood_pill")));
        sects.manage(bob, Action.PROMOTE, "Crimson", "Dev");
        told(() -> ModNetwork.purchaseSectPavilionOffering("boiling_blood_pill"));
        assertEquals(1, dev.m_150109_().m_18947_(ModItems.BOILING_BLOOD_PILL.get()));
        assertEquals(550, data(dev).getSectContributionPoints());
    }
}
