/*
 * Plays the elder's two trainings and a story encounter through the in-game UI and commands. Realm
 * Suppression is started at the elder, finished by gathering qi with spirit stones held, then
 * claimed back at the elder. The constitution trials go back to the strength trial when the player
 * dies in the resistance trial. Main mission 5 spawns a rival; the player's death resets the
 * encounter, and defeating the rival makes the mission claimable.
 */
package com.example.xianxia_cultivation.mission;

import static com.example.xianxia_cultivation.mission.Play.click;
import static com.example.xianxia_cultivation.mission.Play.count;
import static com.example.xianxia_cultivation.mission.Play.data;
import static com.example.xianxia_cultivation.mission.Play.missions;
import static com.example.xianxia_cultivation.mission.Play.only;
import static com.example.xianxia_cultivation.mission.Play.shows;
import static com.example.xianxia_cultivation.mission.Play.status;
import static com.example.xianxia_cultivation.mission.Play.talkThrough;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.common.StoryQuestEncounterManager;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** The elder's two trainings and the scripted story encounters. */
class ElderTrainingTest {
    @TempDir
    Path world;

    @Test
    void realmSuppressionTrainingIsStartedAndFinishedAtTheElder() {
        Game game = new Game(world);
        game.login();
        game.command("/css set realm 1 5");
        // The elder's id is kept because talkTo looks the entity up again each time, after it may
        // have wandered.
        int elder = game.spawn("anciao_desconhecido").m_19879_();
        Play.talkTo(game, elder);
        click(game, "Realm Suppression");
        talkThrough(game);
        // Mission 112 becomes active only once the dialogue has run to its end.
        assertEquals(MissionStatus.ACTIVE, status(game, 112));

        game.give("basic_spirit_stone", 10);
        game.holdKey("gather_qi", true);
        // Holding gather qi for 1260 ticks with ten spirit stones in the inventory completes the
        // training.
        game.tick(1260);
        game.holdKey("gather_qi", false);
        // Twenty ticks after release let the mission status catch up before it is read.
        game.tick(20);
        assertEquals(MissionStatus.READY_TO_CLAIM, status(game, 112));

        Play.talkTo(game, elder);
        click(game, "Realm Suppression");
        talkThrough(game);
        assertTrue(game.told().contains("You have learned Realm Suppression!"), game.told()::toString);
        assertTrue(data(game).hasRealmSuppression());
        assertEquals(MissionStatus.COMPLETED, status(game, 112));
        // All ten stones are gone after the claim.
        assertEquals(0, count(game, ModItems.BASIC_SPIRIT_STONE.get()));
        game.quit();
    }

    @Test
    void constitutionTrialsStartFromTheTabAndDyingInOneStartsThemOver() {
        Game game = new Game(world);
        game.login();
        Play.acceptConstitutionTrials(game);
        assertEquals(MissionStatus.ACTIVE, status(game, 113));

        Play.startConstitutionTrial(game);
        Play.passStrengthTrial(game);
        assertTrue(game.told().contains("Strength trial complete!"), game.told()::toString);
        // One step of progress after the strength trial; the death below takes it back to 0.
        assertEquals(1, com.example.xianxia_cultivation.common.CultivationQuestManager.progress(data(game), 113));

        // Dying to the resistance trial's own damage sends the player back to the strength trial.
        Play.startConstitutionTrial(game);
        // At 0.1 health the resistance trial's own damage kills the player within the next 20
        // ticks.
        game.player().m_21153_(0.1F);
        game.tick(20);
        assertTrue(game.told().contains("You died. The awakening trials start over."), game.told()::toString);
        game.respawn();
        // Forty ticks after respawn let the reset reach the mission data before progress is read.
        game.tick(40);
        assertEquals(0, com.example.xianxia_cultivation.common.CultivationQuestManager.progress(data(game), 113));
        Play.selectConstitutionMission(game);
        assertTrue(shows(game, "Try Again"), () -> String.join("\n", game.describeScreen()));
        game.quit();
    }

    @Test
    void storyEncounterSpawnsItsCultivatorAndEndsOnDefeatOrTheOwnersDeath() {
        Game game = new Game(world);
        game.login();
        // Skipping main missions 1 to 4 makes mission 5 the running one; the 20 ticks let that
        // settle before the tab is opened.
        for (int main = 1; main <= 4; main++) game.command("/css quest skip main " + main);
        game.tick(20);
        missions(game, "Main");
        click(game, "Start Encounter");
        Entity rival = only(game, "Rival");
        assertEquals(StoryQuestEncounterManager.EncounterState.ACTIVE, StoryQuestEncounterManager.state(data(game), 5));

        // The owner's death resets the encounter; it can be started again.
        game.respawn();
        assertTrue(game.told().contains("You fell. The encounter has been reset."), game.told()::toString);
        // The rival from the failed attempt must not survive the reset.
        assertFalse(rival.m_6084_() && !rival.m_213877_());
        missions(game, "Main");
        click(game, "Try Again");
        game.pressKey("escape");
        LivingEntity again = (LivingEntity) only(game, "Rival");
        // At 1 health the new rival falls to a landed hit; up to 20 attacks, 11 ticks apart, allow
        // for hits that do not land.
        again.m_21153_(1.0F);
        for (int hit = 0; hit < 20 && again.m_6084_(); hit++) {
            game.attack(again.m_19879_());
            game.tick(11);
        }
        assertFalse(again.m_6084_());
        // Defeating the rival makes mission 5 claimable, not completed.
        assertEquals(MissionStatus.READY_TO_CLAIM, status(game, 5));
        game.quit();
    }
}
