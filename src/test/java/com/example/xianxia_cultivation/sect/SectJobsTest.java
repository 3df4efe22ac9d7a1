/*
 * Plays each sect job through the sect screen as a logged-in player would, by pressing keys,
 * typing into labelled fields and clicking labelled buttons. Each job's result is then checked on
 * the server's sect records, in the player's cultivation data, and in the client sect cache or the
 * drawn screen text. Each test builds its own game on a temporary world folder and stores it in a
 * field, so the shared after-each hook can quit it. Messages are read from the game's told list,
 * where lines sent to other players carry the recipient's name as a prefix.
 */
package com.example.xianxia_cultivation.sect;

import static com.example.xianxia_cultivation.sect.SectPlay.active;
import static com.example.xianxia_cultivation.sect.SectPlay.click;
import static com.example.xianxia_cultivation.sect.SectPlay.data;
import static com.example.xianxia_cultivation.sect.SectPlay.enter;
import static com.example.xianxia_cultivation.sect.SectPlay.found;
import static com.example.xianxia_cultivation.sect.SectPlay.sect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.client.screen.SectScreen;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import net.minecraft.server.level.ServerPlayer;

/** The seven sect jobs, played from the sect screen (key O) as a player would. */
class SectJobsTest {
    @TempDir
    Path world;
    private Game game;

    /**
     * Runs after every test, so each test must assign game before anything can fail, or this hook
     * itself fails on null.
     */
    @AfterEach
    void quit() {
        game.quit();
    }

    @Test
    void foundingASectMakesThePlayerPatriarchAndTheScreenShowsIt() {
        game = SectPlay.cultivator(world, 0);
        game.pressKey("o");
        assertTrue(game.screen() instanceof SectScreen);
        enter(game, "Sect Name", "Azure Cloud");
        // The button shows the current alignment; the assertion below expects one click to move it
        // from the default Neutral to Demonic.
        click(game, "Alignment: Neutral");
        click(game, "Found Sect");

        assertTrue(game.told().contains("You founded the sect Azure Cloud!"), () -> "told " + game.told());
        // Lookup by the lower-case name finds the sect founded as Azure Cloud, while the stored
        // name keeps the typed capitalisation.
        Sect sect = sect(game, "azure cloud");
        assertEquals(SectAlignment.DEMONIC, sect.getAlignment());
        assertEquals(Map.of(Game.PLAYER_UUID, SectRank.PATRIARCH), sect.getMembers());
        assertEquals("Azure Cloud", data(game.player()).getCurrentSect());
        assertEquals("Azure Cloud", ClientSectCache.local().sectName());
        List<String> screen = game.describeScreen();
        // Screen rows are matched by their drawn text, each value line starting with two spaces
        // and a bar.
        assertTrue(screen.containsAll(List.of("  | Azure Cloud", "  | Demonic", "  | Patriarch")), () -> "screen " + screen);
    }

    @Test
    void donatingMovesQiIntoTheVaultForContributionAndIsRefusedWithoutEnoughQi() {
        // Starts with 7000 Qi; donating 6000 leaves 1000 and credits 600 contribution, one point
        // per 10 Qi.
        game = SectPlay.cultivator(world, 7000);
        found(game, "Azure");
        ICultivationData data = data(game.player());
        enter(game, "Qi Amount", "6000");
        click(game, "Donate Qi");

        assertTrue(game.told().contains("Donated 6000 Qi to the sect."), () -> "told " + game.told());
        assertEquals(6000.0D, sect(game, "Azure").getSectQiVault());
        assertEquals(1000, data.getQi());
        assertEquals(600, data.getSectContributionPoints());
        assertTrue(game.describeScreen().containsAll(List.of("  | 6000", "  | 600")));

        // Only 1000 Qi remains, so 2000 is refused and the vault, Qi and contribution all stay as
        // they were.
        enter(game, "Qi Amount", "2000");
        click(game, "Donate Qi");
        assertTrue(game.told().contains("You do not have that much Qi to donate."), () -> "told " + game.told());
        assertEquals(6000.0D, sect(game, "Azure").getSectQiVault());
        assertEquals(1000, data.getQi());
        assertEquals(600, data.getSectContributionPoints());
    }

    @Test
    void thePatriarchInvitesPromotesAndKicksByName() {
        game = SectPlay.cultivator(world, 0);
        ServerPlayer bob = SectPlay.other(game, "Bob");
        found(game, "Azure");
        click(game, "Members");
        enter(game, "Player Name", "Bob");
        click(game, "Invite");
        // An invite by name makes Bob an outer disciple at once, and his own data names the sect
        // too.
        assertEquals(SectRank.OUTER_DISCIPLE, sect(game, "Azure").getRank(bob.m_20148_()));
        assertEquals("Azure", data(bob).getCurrentSect());
        assertTrue(game.told().contains("[to Bob] You joined the sect Azure."), () -> "told " + game.told());

        for (int i = 0; i < 4; i++) {
            click(game, "Promote");
        }
        // Three steps reach Elder; the fourth would make a second patriarch.
        assertEquals(SectRank.ELDER, sect(game, "Azure").getRank(bob.m_20148_()));
        assertEquals(SectRank.ELDER, data(bob).getSectRank());
        assertTrue(game.told().contains("Your rank does not allow that."));
        assertTrue(game.describeScreen().contains("  | Bob - Elder"));

        // Kick clears Bob's rank in the sect and the sect name in his data, and removes his row
        // from the list.
        click(game, "Kick");
        assertEquals(SectRank.NONE, sect(game, "Azure").getRank(bob.m_20148_()));
        assertEquals("", data(bob).getCurrentSect());
        assertTrue(game.told().contains("[to Bob] You were expelled from Azure."), () -> "told " + game.told());
        assertFalse(game.describeScreen().contains("  | Bob - Elder"));
    }

    @Test
    void unlockedPerksSpeedUpQiRegenerationAndSoftenHits() {
        // Donating all 7000 Qi below empties the player's pool, so the baseline regen is measured
        // from zero Qi, like the second measurement after the reset to 0.
        game = SectPlay.cultivator(world, 7000);
        ServerPlayer dev = game.player();
        ICultivationData data = data(dev);
        found(game, "Azure");
        enter(game, "Qi Amount", "7000");
        click(game, "Donate Qi");
        game.pressKey("escape");
        int regenWithout = regenOverAMinute(game, data);
        float hitWithout = hit(game, dev);

        game.command("/css add qi 7000");
        game.pressKey("o");
        // 7000 already in the vault plus 5500 makes 12500, which pays 5000 for the Qi Array and
        // then 7500 for the Defense Array, leaving the vault at exactly zero.
        enter(game, "Qi Amount", "5500");
        click(game, "Donate Qi");
        click(game, "Perks");
        // Each unlock button is checked as clickable before it is pressed, so a disabled button
        // fails here rather than as a click that does nothing.
        assertTrue(active(game, "Unlock Qi Array"));
        click(game, "Unlock Qi Array");
        assertTrue(active(game, "Unlock Defense Array"));
        click(game, "Unlock Defense Array");
        Sect sect = sect(game, "Azure");
        assertTrue(sect.hasQiRegenBuff() && sect.hasDefenseBuff());
        assertEquals(0.0D, sect.getSectQiVault());
        // The client cache must show level 3 after both unlocks, so the change reached the client.
        assertEquals(3, ClientSectCache.local().level());
        game.pressKey("escape");
        // Both regen measurements start from an empty pool, so neither is cut short by the 7000
        // maximum.
        data.setQi(0);

        assertTrue(regenOverAMinute(game, data) > regenWithout, "Qi regen perk has no effect");
        assertTrue(hit(game, dev) < hitWithout, "defence perk has no effect");
    }

    /**
     * Qi gained over 1200 ticks, a minute at 20 ticks per second; it reads the same data object
     * before and after, so the result depends on that object being the live server state.
     */
    private static int regenOverAMinute(Game game, ICultivationData data) {
        int before = data.getQi();
        game.tick(1200);
        return data.getQi() - before;
    }

    /**
     * Damage taken from one fixed 20-point generic hit, measured from a full health bar after 20
     * ticks, so two calls differ only by damage reduction.
     */
    private static float hit(Game game, ServerPlayer player) {
        game.tick(20);
        player.m_21153_(player.m_21233_());
        player.m_6469_(player.m_269291_().generic(), 20.0F);
        return player.m_21233_() - player.m_21223_();
    }

    @Test
    void contributionBuysPavilionOfferingsUpToItsPrice() {
        // Donating 1000 Qi credits 100 contribution; the Basic Spirit Stone then costs 20, leaving
        // 80.
        game = SectPlay.cultivator(world, 7000);
        found(game, "Azure");
        enter(game, "Qi Amount", "1000");
        click(game, "Donate Qi");
        click(game, "Pavilion");
        click(game, "Buy");

        assertTrue(game.told().contains("Bought Basic Spirit Stone from the pavilion."), () -> "told " + game.told());
        assertEquals(1, game.player().m_150109_().m_18947_(ModItems.BASIC_SPIRIT_STONE.get()));
        assertEquals(80, data(game.player()).getSectContributionPoints());

        // The screen keeps the 150-point button disabled; the server refuses the request anyway.
        ModNetwork.purchaseSectPavilionOffering(SectPavilion.Offering.BOILING_BLOOD_PILL.getId());
        game.tick(1);
        assertTrue(game.told().contains("You need 150 contribution."), () -> "told " + game.told());
        assertEquals(0, game.player().m_150109_().m_18947_(ModItems.BOILING_BLOOD_PILL.get()));
        assertEquals(80, data(game.player()).getSectContributionPoints());
    }

    @Test
    void sectChatIsFormattedWithSectAndRankForTheMembers() {
        game = SectPlay.cultivator(world, 0);
        SectPlay.other(game, "Bob");
        found(game, "Azure");
        click(game, "Members");
        enter(game, "Player Name", "Bob");
        click(game, "Invite");
        game.pressKey("escape");
        // Chat from a member is rewritten with the sect name and rank, and reaches both Dev and
        // Bob.
        game.chat("well met");

        assertTrue(game.told().containsAll(List.of("[Azure | Patriarch] Dev: well met",
                "[to Bob] [Azure | Patriarch] Dev: well met")), () -> "told " + game.told());
    }

    @Test
    void sectsAreTheSameAfterARestart() {
        game = SectPlay.cultivator(world, 7000);
        // Builds state that must survive the restart: Bob promoted once to inner disciple, and
        // 6000 Qi donated, of which the Qi Array takes 5000, leaving 1000 in the vault.
        UUID bob = SectPlay.other(game, "Bob").m_20148_();
        found(game, "Azure");
        click(game, "Members");
        enter(game, "Player Name", "Bob");
        click(game, "Invite");
        click(game, "Promote");
        click(game, "Overview");
        enter(game, "Qi Amount", "6000");
        click(game, "Donate Qi");
        click(game, "Perks");
        click(game, "Unlock Qi Array");
        game.quit();

        Game again = game = new Game(world);
        again.login();
        Sect sect = sect(again, "Azure");
        // Member order is kept through the save, with the founder first.
        assertEquals(List.of(Game.PLAYER_UUID, bob), List.copyOf(sect.getMembers().keySet()));
        assertEquals(SectRank.INNER_DISCIPLE, sect.getRank(bob));
        assertEquals(1000.0D, sect.getSectQiVault());
        assertTrue(sect.hasQiRegenBuff() && !sect.hasDefenseBuff());
        assertEquals(SectAlignment.NEUTRAL, sect.getAlignment());
        again.pressKey("o");
        click(again, "Members");
        List<String> screen = again.describeScreen();
        // Only Dev is online after the restart, so Bob's row shows the first 8 characters of his
        // UUID instead of his name.
        assertTrue(screen.containsAll(List.of("  | Dev - Patriarch", "  | " + bob.toString().substring(0, 8) + " - Inner Disciple")),
                () -> "screen " + screen);
    }
}
