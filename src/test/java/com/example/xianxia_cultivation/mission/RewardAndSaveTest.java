/*
 * Drives a headless game on a temporary world folder to check two mission behaviours end to end.
 * The trait reward dialog sends the player's choice to the server, which refuses a trait the
 * mission does not offer. Mission progress and the pending reward come back unchanged, on the
 * server and in the client cache, after a relog and after a full restart on the same folder.
 */
package com.example.xianxia_cultivation.mission;

import static com.example.xianxia_cultivation.mission.Play.click;
import static com.example.xianxia_cultivation.mission.Play.data;
import static com.example.xianxia_cultivation.mission.Play.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.screen.TraitRewardDecisionScreen;

import host.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** The trait decision dialog, and mission data across save, relog and sync. */
class RewardAndSaveTest {
    @TempDir
    Path world;

    @Test
    void traitDecisionSendsTheAnswerToTheServerWhichRefusesMissionsWithoutATrait() {
        Game game = new Game(world);
        game.login();
        game.command("/css quest complete secondary 1");
        CultivationTrait before = data(game).getTrait();
        // Opened by hand for mission 101 with a trait id, so the refusal path runs; the dialog
        // must show that trait's translated name.
        Minecraft.m_91087_().m_91152_(new TraitRewardDecisionScreen(null, 101, "heavenly_pride"));
        String offered = Component.m_237115_(CultivationTrait.CELESTIAL_PRIDE.getTranslationKey()).getString();
        assertTrue(String.join("\n", game.describeScreen()).contains(offered), () -> String.join("\n", game.describeScreen()));
        click(game, "Accept");
        assertNull(game.screen());
        // Mission 101 offers no trait: the answer is refused and the mission stays claimable.
        assertEquals(MissionStatus.READY_TO_CLAIM, status(game, 101));
        // The trait read before the dialog opened must be unchanged, so the server applied
        // nothing.
        assertEquals(before, data(game).getTrait());
        game.quit();
    }

    @Test
    void missionDataAndPendingRewardSurviveRelogRestartAndSync() {
        Game game = new Game(world);
        game.login();
        game.command("/css quest complete main 1");
        game.command("/css quest skip secondary 3");
        // Completing main mission 1 is expected to leave its reward pending, and the skip adds a
        // second change to the saved mission data.
        PendingReward pending = data(game).getPendingReward();
        CompoundTag missions = data(game).getMissionData().m_6426_();
        assertEquals(1, pending.missionId());
        // The client cache must match the server before any relog, so syncing happens when the
        // data changes, not only on login.
        assertEquals(pending, ClientCultivationCache.local().pendingReward());
        assertEquals(missions, ClientCultivationCache.local().missionData());

        game.relog();
        assertEquals(pending, data(game).getPendingReward());
        assertEquals(missions, data(game).getMissionData());
        game.quit();
        // A fresh game on the same world folder has to load everything from disk, so this checks
        // saving rather than memory; the last assertion checks the resync on login.
        Game again = new Game(world);
        again.login();
        assertEquals(pending, data(again).getPendingReward());
        assertEquals(missions, data(again).getMissionData());
        assertEquals(pending, ClientCultivationCache.local().pendingReward());
        again.quit();
    }
}
