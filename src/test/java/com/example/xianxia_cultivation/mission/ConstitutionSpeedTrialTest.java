/*
 * Drives the constitution awakening end to end through the Play helpers. It accepts the trials at
 * the elder, passes the strength trial, then waits out the resistance trial at full health. It
 * runs the speed trial by reading each checkpoint's position from the screen description and
 * walking there. Finally it talks to the elder again and waits out the ritual until the
 * constitution is awakened.
 */
package com.example.xianxia_cultivation.mission;

import static com.example.xianxia_cultivation.mission.Play.click;
import static com.example.xianxia_cultivation.mission.Play.data;
import static com.example.xianxia_cultivation.mission.Play.talkThrough;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.common.ConstitutionAwakeningManager;

import host.Game;

/** The constitution speed trial, run on the world's ground by walking to each checkpoint shown. */
class ConstitutionSpeedTrialTest {
    /**
     * Captures the first and third coordinates of a dust-particle line, the two values game.walk
     * takes, and skips the middle one.
     */
    private static final Pattern CHECKPOINT = Pattern.compile("particles \\| DustParticle x\\d+ around (\\S+) \\S+ (\\S+)");

    @TempDir
    Path world;

    @Test
    void speedTrialIsRunByWalkingToTheCheckpointsAndTheRitualAwakensTheConstitution() {
        Game game = new Game(world);
        game.login();
        int elder = Play.acceptConstitutionTrials(game);
        Play.startConstitutionTrial(game);
        Play.passStrengthTrial(game);
        // Healing before the second start gives the player room to survive the resistance trial,
        // whose damage can kill.
        game.player().m_21153_(game.player().m_21233_());
        Play.startConstitutionTrial(game);
        // Twenty ticks beyond the resistance duration let the trial end and announce the speed
        // trial.
        game.tick(ConstitutionAwakeningManager.RESISTANCE_DURATION_TICKS + 20);
        assertTrue(game.told().contains("The speed trial is ready. Start it from the Missions tab."), game.told()::toString);

        Play.startConstitutionTrial(game);
        // At most one walk per checkpoint, and the loop stops early once the completion message
        // has been told.
        for (int leg = 0; leg < ConstitutionAwakeningManager.SPEED_CHECKPOINT_COUNT
                && !game.told().contains("Speed trial complete!"); leg++) {
            // The checkpoint now marked is the last dust cluster the screen lists.
            Matcher last = null;
            for (String line : game.describeScreen()) {
                Matcher matcher = CHECKPOINT.matcher(line);
                // Each match overwrites the previous one, so last ends as the final dust line
                // listed.
                if (matcher.find()) last = matcher;
            }
            assertTrue(last != null, () -> String.join("\n", game.describeScreen()));
            game.walk(Double.parseDouble(last.group(1)), Double.parseDouble(last.group(2)));
        }
        assertTrue(game.told().contains("Speed trial complete!"), game.told()::toString);

        Play.talkTo(game, elder);
        click(game, "Constitution Awakening");
        talkThrough(game);
        // Twenty ticks beyond the ritual's length let it finish before the data is read.
        game.tick(ConstitutionAwakeningManager.RITUAL_DURATION_TICKS + 20);
        assertTrue(data(game).isConstitutionAwakened(), game.told()::toString);
        game.quit();
    }
}
