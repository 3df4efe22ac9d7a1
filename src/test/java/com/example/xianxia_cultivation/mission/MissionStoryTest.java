/*
 * Plays the Missions tab, the /css quest command and the claim rules in a fresh world per test,
 * reading mission state through Play.status and the player's cultivation data after each step.
 * Main missions complete from play and move on to the next one when claimed. Secondary missions
 * are numbered 100 plus their command index, as secondary 2 becoming mission 102 shows. They can
 * be claimed once and then removed from the list. Assertions read the screen description and
 * widget labels, so they depend on the exact label and title strings.
 */
package com.example.xianxia_cultivation.mission;

import static com.example.xianxia_cultivation.mission.Play.click;
import static com.example.xianxia_cultivation.mission.Play.count;
import static com.example.xianxia_cultivation.mission.Play.data;
import static com.example.xianxia_cultivation.mission.Play.missions;
import static com.example.xianxia_cultivation.mission.Play.shows;
import static com.example.xianxia_cultivation.mission.Play.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** The story in the Missions tab, the quest command, the sub-tab buttons. */
class MissionStoryTest {
    @TempDir
    Path world;

    @Test
    void storyAdvancesFromPlayAndClaimGrantsTheRewardAndMovesOn() {
        Game game = new Game(world);
        game.login();
        missions(game, "Main");
        // Mission entries appear in the screen description as two spaces, a bar and the title.
        assertTrue(game.describeScreen().contains("  | Beyond Mortality"), () -> String.join("\n", game.describeScreen()));
        game.pressKey("escape");

        game.give("spirit_herb_tier_1", 1);
        game.give("spirit_herb_tier_3", 1);
        game.give("crimson_vital_root", 1);
        // Holding tier 1 herb, tier 3 herb and crimson vital root completes the first main mission
        // within 40 ticks.
        game.tick(40);
        assertTrue(game.told().contains("Mission complete: Beyond Mortality. Claim your reward in the Missions tab."), game.told()::toString);

        missions(game, "Main");
        click(game, "Claim");
        // Claiming mission 1 gives 8 cooked beef, the same reward claimRules sees as the pending
        // reward.
        assertEquals(8, count(game, Game.item("minecraft:cooked_beef")));
        assertEquals(MissionStatus.COMPLETED, status(game, 1));
        assertEquals(MissionStatus.ACTIVE, status(game, 2));
        assertTrue(game.describeScreen().contains("  | The Refining Flame"));

        // Track shows the mission on the HUD (drawn for cultivators only).
        click(game, "Track");
        game.pressKey("escape");
        // The realm is set after Track because the HUD line is drawn only for cultivators.
        game.command("/css set realm 1 1");
        assertTrue(game.describeScreen().stream().anyMatch(line -> line.contains("The Refining Flame")),
                () -> String.join("\n", game.describeScreen()));
        game.quit();
    }

    @Test
    void questCommandSkipsAndCompletesTheRunningPlayersMissions() {
        Game game = new Game(world);
        game.login();
        // Skipping the running mission reports one line and moves the active main index to 1
        // without giving the reward.
        assertEquals(java.util.List.of("Skipped main mission 1."), game.command("/css quest skip main 1"));
        assertEquals(1, data(game).getActiveMainQuestIndex());
        assertEquals(0, count(game, Game.item("minecraft:cooked_beef")), "skip grants no reward");

        // Skipping a main mission that is not the running one leaves the story where it is.
        game.command("/css quest skip main 5");
        assertEquals(1, data(game).getActiveMainQuestIndex());

        // Secondary indices run 1 to 13; 14 comes back as a message, not an exception.
        assertTrue(game.command("/css quest complete secondary 14").get(0).contains("out of range (1 to 13)"));
        game.command("/css quest complete secondary 2");
        // Secondary 2 is mission 102, now claimable with its pending reward waiting.
        assertEquals(MissionStatus.READY_TO_CLAIM, status(game, 102));
        assertEquals(102, data(game).getPendingReward().missionId());

        // Claimed from the Secondary tab: QI reward, then Remove hides the completed mission.
        game.command("/css set realm 1 1");
        // Qi is read after the realm change, so the comparison sees only what the claim adds.
        int qi = data(game).getQi();
        missions(game, "Secondary");
        click(game, "Claim");
        assertEquals(MissionStatus.COMPLETED, status(game, 102));
        assertTrue(data(game).getQi() > qi);
        // Claiming clears the pending reward.
        assertTrue(data(game).getPendingReward().isEmpty());
        click(game, "Remove");
        assertTrue(CultivationQuestManager.isRemoved(data(game), 102));
        // Essence Hunter is mission 102's title; once removed it no longer shows in the list.
        assertFalse(game.describeScreen().contains("  | Essence Hunter"), () -> String.join("\n", game.describeScreen()));
        game.quit();
    }

    @Test
    void secondaryMissionsStartOnTheirOwnCountPlayAndAreClaimedOnce() {
        Game game = new Game(world);
        game.login();
        // Twenty ticks let the automatic secondary missions start before the list is read.
        game.tick(20);
        missions(game, "Secondary");
        assertTrue(game.describeScreen().contains("  | Master Blacksmith"), () -> String.join("\n", game.describeScreen()));
        assertEquals(MissionStatus.LOCKED, status(game, 112), "the elder starts this one");
        assertEquals(MissionStatus.LOCKED, status(game, 113), "so does the constitution awakening");
        game.pressKey("escape");

        // Holding 24 iron ingots makes mission 103 claimable within 20 ticks.
        game.give("minecraft:iron_ingot", 24);
        game.tick(20);
        assertEquals(MissionStatus.READY_TO_CLAIM, status(game, 103));
        missions(game, "Secondary");
        game.clickAt(60, 130); // the third entry, Master Blacksmith
        click(game, "Claim");
        // Mission 103's reward is a defence bonus of exactly 1.0.
        assertEquals(1.0D, data(game).getMissionDefenseBonus(), 1e-9);
        click(game, "Remove");
        game.tick(40);
        assertTrue(CultivationQuestManager.isRemoved(data(game), 103));
        // Forty more ticks after removal must not restart the finished mission.
        assertEquals(MissionStatus.COMPLETED, status(game, 103), "a finished mission is not restarted");
        game.quit();
    }

    @Test
    void cookedBeefPickedUpFromTheGroundCountsForBasicSurvival() {
        Game game = new Game(world);
        game.login();
        game.tick(20);
        // Thirty-six stacks of 64 cobblestone fill every main inventory slot, so the beef has
        // nowhere to go.
        game.give("minecraft:cobblestone", 36 * 64);
        ItemEntity drop = new ItemEntity(game.player().m_284548_(), 2.5D, 64.0D, 0.5D,
                new ItemStack(Game.item("minecraft:cooked_beef"), 8));
        game.player().m_284548_().m_7967_(drop);
        // The stack lies at 2.5, 64, 0.5, exactly where the player walks to.
        game.walk(2.5D, 0.5D);
        game.tick(5);
        // Standing on a stack that a full inventory cannot take counts nothing.
        assertFalse(drop.m_213877_());
        assertEquals(0, CultivationQuestManager.progress(data(game), 101));
        game.player().m_150109_().m_6836_(0, ItemStack.f_41583_);
        // Emptying slot 0 gives the stack room; one tick is enough for both the pickup and the
        // count.
        game.tick(1);
        // Counted when picked up, before the next once-a-second inventory check.
        assertTrue(drop.m_213877_(), "picked up");
        assertEquals(8, CultivationQuestManager.progress(data(game), 101));
        game.quit();
    }

    @Test
    void storyEncounterCompletedByCommandIsClaimedNotStarted() {
        Game game = new Game(world);
        game.login();
        for (int main = 1; main <= 4; main++) game.command("/css quest skip main " + main);
        game.tick(20);
        // Mission 5 is finished by command before its encounter was ever started.
        game.command("/css quest complete main 5");
        missions(game, "Main");
        assertFalse(shows(game, "Start Encounter"));
        click(game, "Claim");
        assertEquals(MissionStatus.COMPLETED, status(game, 5));
        // Claiming the command-completed encounter gives 6 basic spirit stones.
        assertEquals(6, count(game, ModItems.BASIC_SPIRIT_STONE.get()));
        game.quit();
    }

    @Test
    void subTabButtonsComeBackAfterSwitchingTabs() {
        Game game = new Game(world);
        game.login();
        missions(game, "Main");
        // The Settings tab hides the sub-tab buttons and Claim; going back to Missions must bring
        // them back.
        click(game, "Settings");
        assertFalse(shows(game, "Main") || shows(game, "Secondary") || shows(game, "Claim"));
        click(game, "Missions");
        assertTrue(shows(game, "Main") && shows(game, "Secondary") && shows(game, "Claim"));
        click(game, "Secondary");
        // Without any ticks no secondary mission has started yet, so the Secondary list is empty.
        assertTrue(game.describeScreen().contains("  | No secondary missions."));
        game.quit();
    }

    @Test
    void claimRules() {
        Game game = new Game(world);
        game.login();
        // Not ready: refused; the claim packet claims the pending mission once.
        assertFalse(CultivationQuestManager.claimReward(game.player(), 1));
        game.command("/css quest complete main 1");
        // The pending reward holds the item type, the beef id, a count of 8 and mission 1.
        assertEquals(new PendingReward(PendingReward.Type.ITEM, "minecraft:cooked_beef", 8, 1), data(game).getPendingReward());
        // Sends the claim packet the screen would send; one tick lets the server handle it.
        com.example.xianxia_cultivation.network.ModNetwork.claimQuestReward();
        game.tick(1);
        assertEquals(MissionStatus.COMPLETED, status(game, 1));
        // A mission already completed cannot be claimed again, and the beef count stays at 8.
        assertFalse(CultivationQuestManager.claimReward(game.player(), 1));
        assertEquals(8, count(game, Game.item("minecraft:cooked_beef")));

        // Mission 112 is claimed only at the elder.
        game.command("/css quest complete secondary 12");
        // Secondary 12 is mission 112: the claim is refused with a message, and neither the skill
        // nor any stones are granted.
        assertFalse(CultivationQuestManager.claimReward(game.player(), 112));
        assertTrue(game.told().contains("Return to the Unknown Elder to finish the training."), game.told()::toString);
        assertFalse(data(game).hasRealmSuppression());
        assertEquals(0, count(game, ModItems.BASIC_SPIRIT_STONE.get()));
        game.quit();
    }
}
