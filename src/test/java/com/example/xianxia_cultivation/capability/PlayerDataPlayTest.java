/*
 * Exercises cultivation data through the host harness, each test logging in on a fresh temporary
 * world via Awakening.login. Progression must survive a relog and a respawn and reach the client
 * cache. The /css commands must report their effect, or refuse bad arguments and low permission.
 * Karma setters must clamp to plus or minus 1000, and the standing thresholds must hold.
 */
package com.example.xianxia_cultivation.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.client.ClientCultivationCache;

import host.Game;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

/** Cultivation data kept with the player, /css commands and karma, played through the host. */
class PlayerDataPlayTest {
    @TempDir
    Path world;

    /**
     * Returns null when the capability is absent, so a missing capability surfaces as a
     * NullPointerException inside the asserts.
     */
    static ICultivationData data(Player player) {
        return player.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    @Test
    void dataIsSavedOverRelogCopiedOnRespawnAndSyncedToTheClient() {
        Game game = Awakening.login(world);
        // Realm 2 stage 3 reads back as Foundation Establishment, stage 3, and the first feedback
        // line must carry both that and the added Dao of 2.5.
        game.command("/css set realm 2 3");
        game.command("/css add comprehension 2.5");
        game.command("/css set race dragon");
        List<String> before = game.command("/css get progression");
        assertTrue(before.get(0).contains("Foundation Establishment, stage 3") && before.get(0).contains("Dao: 2.5"), before::toString);

        // Healing to the maximum and then requiring more than 20 only holds if cultivation has
        // raised max health.
        game.player().m_21153_(game.player().m_21233_());
        float health = game.player().m_21223_();
        assertTrue(health > 20.0F);
        game.relog();
        assertEquals(before, game.command("/css get progression"));
        // Health above the vanilla 20 outlives the relog (the max-health modifiers are saved).
        assertEquals(health, game.player().m_21223_());
        assertEquals(PlayerRace.DRAGON, data(game.player()).getRace());
        game.respawn();
        assertEquals(before, game.command("/css get progression"));
        assertEquals(PlayerRace.DRAGON, data(game.player()).getRace());
        // The client's copy follows the server's after the respawn.
        game.tick(2);
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, ClientCultivationCache.local().realm());
        assertEquals(3, ClientCultivationCache.local().cultivationStage());
        game.quit();
    }

    @Test
    void cssCommandsActOnThePlayerAndRefuseBadInputAndLowPermission() {
        Game game = Awakening.login(world);
        assertEquals(List.of("Added 50 Qi."), game.command("/css add qi 50"));
        assertEquals(List.of("Realm: Qi Condensation, stage 1. Qi: 50 / 300. Dao: 0."), game.command("/css get progression"));
        assertEquals(List.of("Race set to Dragon."), game.command("/css set race pure-dragon"));
        assertEquals(List.of("Unknown race."), game.command("/css set race elf"));
        // The realm argument is bounded at 5, so 9 is rejected with the command parser's own
        // message.
        assertEquals(List.of("Integer must not be more than 5, found 9"), game.command("/css set realm 9 1"));
        // Completing a main mission sends more than one line, and the completion message is
        // checked as the second.
        assertEquals(List.of("Completed main mission 1."), game.command("/css quest complete main 1").subList(1, 2));
        assertEquals(List.of("Unknown mission category. Use main or secondary."), game.command("/css quest skip side 1"));
        assertEquals(List.of("Cultivation data reset."), game.command("/css utility reset"));
        assertEquals(CultivationRealm.MORTAL, data(game.player()).getRealm());

        // Below permission level 2 the tree is hidden and nothing changes.
        int result = game.server().getCommands().performCommand(
                new CommandSourceStack(game.player(), 1, text -> { }), "/css add qi 50");
        // performCommand returns 0, and Qi reads 0 because the reset just before cleared the
        // earlier 50.
        assertEquals(0, result);
        assertEquals(0, data(game.player()).getQi());
        game.quit();
    }

    @Test
    void karmaIsClampedAndStandingFollowsTheThresholds() {
        Game game = Awakening.login(world);
        ICultivationData data = data(game.player());
        data.setPlayerKarma(5000);
        assertEquals(1000, data.getPlayerKarma());
        data.setPlayerKarma(-5000);
        assertEquals(-1000, data.getPlayerKarma());
        // Standing switches at exactly plus or minus 300: 300 is righteous while 299 and -299 stay
        // neutral.
        assertEquals(KarmaStanding.RIGHTEOUS, KarmaStanding.fromKarma(300));
        assertEquals(KarmaStanding.NEUTRAL, KarmaStanding.fromKarma(299));
        assertEquals(KarmaStanding.NEUTRAL, KarmaStanding.fromKarma(-299));
        assertEquals(KarmaStanding.WICKED, KarmaStanding.fromKarma(-300));
        game.quit();
    }
}
