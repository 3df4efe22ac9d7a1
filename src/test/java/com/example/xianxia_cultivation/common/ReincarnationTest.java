/*
 * Plays reincarnation from a high realm. A request before the main story is done must be refused
 * with nothing changed. Then every main quest is completed by command and claimed through the
 * Missions tab, and the Reincarnate button resets realm, race and Qi colour choices and health,
 * and adds bonus rerolls.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.Awakening;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.network.ModNetwork;

import host.Game;

/** After the final story the Reincarnate button starts a new life. */
class ReincarnationTest {
    @TempDir
    Path world;

    @Test
    void reincarnateAfterTheFinalStoryResetsThePlayer() {
        Game game = new Game(world);
        game.login();
        ICultivationData data = Progress.awaken(game);
        game.command("/css set realm 5 4");
        // Refused before the story ends: nothing changes.
        int mark = game.told().size();
        // The request is sent the way the client would send it, and one tick lets the server
        // answer.
        ModNetwork.requestReincarnation();
        game.tick(1);
        assertEquals(CultivationRealm.SOUL_FORMATION, data.getRealm());
        assertTrue(Progress.told(game, mark, "You cannot reincarnate yet."));

        game.pressKey("cultivation_menu");
        Awakening.click(game, "Missions");
        // Quests are numbered from 1 to the size of MAIN_QUESTS. Each one is completed by command
        // and its reward claimed before the next.
        for (int i = 1; i <= MissionRegistry.MAIN_QUESTS.size(); i++) {
            game.command("/css quest complete main " + i);
            Awakening.click(game, "Claim");
        }
        int rerolls = data.getRemainingRerolls();
        Awakening.click(game, "Reincarnate");
        assertEquals(CultivationRealm.MORTAL, data.getRealm());
        assertEquals(1, data.getReincarnationCount());
        // The rerolls counted before the click plus BONUS_REROLLS. The message checked below names
        // +25.
        assertEquals(rerolls + CultivationReincarnationManager.BONUS_REROLLS, data.getRemainingRerolls());
        assertFalse(data.hasChosenRace() || data.hasChosenQiColor());
        assertEquals(game.player().m_21233_(), game.player().m_21223_());
        // The mark was taken before the refusal, so this search covers every message since then.
        assertTrue(Progress.told(game, mark, "Reincarnation 1 complete: +25 rerolls"));
        game.quit();
    }
}
