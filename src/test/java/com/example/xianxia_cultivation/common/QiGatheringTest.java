/*
 * Measures the Qi gained while the gather key is held, and the speed burst from a double-tapped
 * sprint, by holding keys over ticks in the host. The gatherFor helper returns the Qi gained over
 * a hold plus one tick after release. The deposit test separates interval deposits from passive
 * gain by running that helper twice, the second time with the deposit interval set too long to
 * fire.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.ProgressionConfig;

import host.Game;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The gather key deposits Qi at the configured rate; a double-tapped, held sprint bursts. */
class QiGatheringTest {
    @TempDir
    Path world;

    private static int gatherFor(Game game, int ticks) {
        ICultivationData data = Progress.data(game);
        int before = data.getQi();
        game.holdKey("gather_qi", true);
        game.tick(ticks);
        game.holdKey("gather_qi", false);
        // The tick after release lets the release take effect before Qi is read.
        game.tick(1);
        return data.getQi() - before;
    }

    @Test
    void gatherKeyDepositsQiEachConfiguredInterval() {
        Game game = new Game(world);
        game.login();
        // A mortal cannot gather.
        game.holdKey("gather_qi", true);
        game.tick(20);
        game.holdKey("gather_qi", false);
        game.tick(1);
        ICultivationData data = Progress.data(game);
        assertEquals(0, data.getQi());

        Progress.awaken(game);
        // Max Qi is raised so the two 100-tick runs cannot reach the cap and distort their
        // difference.
        data.setMaxQi(100000);
        game.holdKey("gather_qi", true);
        game.tick(2);
        assertTrue(data.isMeditating());
        game.holdKey("gather_qi", false);
        game.tick(1);
        assertFalse(data.isMeditating());

        // The amount expected per deposit, after the player's own modifiers, at multiplier 1.0.
        int perGather = CultivationQiMath.modifiedQiGain(data, ProgressionConfig.QI_PER_GATHER.get(), 1.0D);
        int withDeposits = gatherFor(game, 100);
        // With a 1000-tick interval no deposit fits in a 100-tick hold, so this run measures
        // passive gain alone. The difference must be 10 deposits, within 1 Qi.
        ProgressionConfig.QI_GATHER_INTERVAL.set(1000);
        int passiveOnly = gatherFor(game, 100);
        assertEquals(10 * perGather, withDeposits - passiveOnly, 1);
        game.quit();
    }

    @Test
    void doubleTappedSprintBurstsWhileHeld() {
        Game game = new Game(world);
        game.login();
        Progress.awaken(game);
        // Only above the continuous speed cap does the burst show.
        game.command("/css set realm 5 4");
        var speed = game.player().m_21051_(Attributes.f_22279_);
        // The first hold gives the baseline sprint speed. Release for two ticks and hold again to
        // make the double tap. The burst must exceed the baseline and return to it exactly after
        // release.
        game.holdKey("sprint", true);
        game.tick(1);
        double sprinting = speed.m_22135_();
        game.holdKey("sprint", false);
        game.tick(2);
        game.holdKey("sprint", true);
        game.tick(1);
        assertTrue(CommonForgeEvents.isBurstSpeedActive(game.player()));
        assertTrue(speed.m_22135_() > sprinting, speed.m_22135_() + " <= " + sprinting);
        game.holdKey("sprint", false);
        game.tick(1);
        assertFalse(CommonForgeEvents.isBurstSpeedActive(game.player()));
        assertEquals(sprinting, speed.m_22135_(), 1e-9);
        game.quit();
    }
}
