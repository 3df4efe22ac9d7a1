/*
 * Tests learning the Qi Fist from its scroll challenge and using it in combat, driving the game
 * through the shared mission helpers for playing the scroll, clicking and reading cultivation
 * data. The second test also sends forged challenge results through the client packet sender. It
 * reads the open challenge screen's private session id and sequence by reflection, to check that
 * the server accepts only the right session with the right sequence, and only once.
 */
package com.example.xianxia_cultivation.technique;

import static com.example.xianxia_cultivation.mission.Play.click;
import static com.example.xianxia_cultivation.mission.Play.count;
import static com.example.xianxia_cultivation.mission.Play.data;
import static com.example.xianxia_cultivation.mission.Play.playScroll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.screen.ScrollQTEScreen;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundScrollMiniGameResultPacket.Outcome;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;

/** The Qi Fist scroll challenge and the Qi Fist in combat. */
class QiFistScrollTest {
    @TempDir
    Path world;

    @Test
    void readingTheScrollTeachesTheQiFistAndUsesItUp() {
        Game game = new Game(world);
        game.login();
        // Passing true is expected to win the challenge; the fist is then learned at level 1,
        // stays inactive, and the scroll is used up.
        playScroll(game, true);
        assertNull(game.screen());
        assertTrue(game.told().contains("You have learned the Qi Fist!"), game.told()::toString);
        assertTrue(data(game).hasQiFist());
        assertEquals(1, data(game).getQiFistLevel());
        assertFalse(data(game).isQiFistActive());
        assertEquals(0, count(game, ModItems.QI_FIST_SCROLL.get()));

        // A second scroll is refused and kept.
        game.give("qi_fist_scroll", 1);
        // Using the second scroll opens no challenge.
        game.use();
        assertNull(game.screen());
        assertTrue(game.told().contains("[action bar] You already know the Qi Fist."));
        assertEquals(1, count(game, ModItems.QI_FIST_SCROLL.get()));
        game.quit();
    }

    @Test
    void failingAbandoningOrForgingTheResultTeachesNothingAndKeepsTheScroll() {
        Game game = new Game(world);
        game.login();
        // A lost challenge keeps the scroll for another try.
        playScroll(game, false);
        assertNull(game.screen());
        assertTrue(game.told().contains("[action bar] You failed to grasp the scroll's technique."), game.told()::toString);
        assertEquals(1, count(game, ModItems.QI_FIST_SCROLL.get()));

        game.use();
        int mark = game.told().size();
        // Escape during the challenge counts as a failure and gives exactly one failure message.
        game.pressKey("escape");
        assertNull(game.screen());
        assertEquals(List.of("[action bar] You failed to grasp the scroll's technique."), game.toldSince(mark));
        assertFalse(data(game).hasQiFist());
        assertEquals(1, count(game, ModItems.QI_FIST_SCROLL.get()));

        // Forged results: a foreign session is ignored and leaves the challenge open; a success
        // with the wrong sequence closes it unlearned, so the right answer afterwards is too late.
        game.use();
        ScrollQTEScreen screen = (ScrollQTEScreen) game.screen();
        UUID session = field(screen, "sessionId");
        String sequence = field(screen, "sequence");
        // A random session id matches no open challenge, so it is ignored and the real session
        // stays open.
        ModNetwork.sendScrollMiniGameResult(TechniqueChallengeType.QI_FIST, UUID.randomUUID(), Outcome.SUCCESS, sequence);
        game.tick(1);
        assertFalse(data(game).hasQiFist());
        // Picks a sequence that is sure to differ from the real one, whichever it is.
        ModNetwork.sendScrollMiniGameResult(TechniqueChallengeType.QI_FIST, session, Outcome.SUCCESS, "AAAAAA".equals(sequence) ? "BBBBBB" : "AAAAAA");
        // The wrong sequence already closed the session, so the correct answer is refused too.
        ModNetwork.sendScrollMiniGameResult(TechniqueChallengeType.QI_FIST, session, Outcome.SUCCESS, sequence);
        game.tick(1);
        assertFalse(data(game).hasQiFist());
        assertEquals(1, count(game, ModItems.QI_FIST_SCROLL.get()));
        game.quit();
    }

    @Test
    void activeQiFistHitsHarderGainsMasteryOnKillsAndDrainsQi() {
        Game game = new Game(world);
        game.login();
        playScroll(game, true);
        game.command("/css set realm 1 1");
        game.command("/css add qi 500");
        game.command("/css set mastery technique qi_fist 5");
        WanderingCultivator target = (WanderingCultivator) game.spawn("wandering_cultivator");
        // A fixed Qi Condensation 1 foe (a rolled one may hit far harder) and a healed player, who outlives its blows.
        target.configureStoryEncounter(CultivationRealm.QI_CONDENSATION, 1, false);
        game.player().m_21153_(game.player().m_21233_());
        float health = target.m_21223_();
        game.attack(target.m_19879_());
        // Damage from a plain hit is the baseline for the activated fist.
        float plain = health - target.m_21223_();

        game.pressKey("skills_menu");
        click(game, "Activate");
        game.pressKey("escape");
        assertTrue(data(game).isQiFistActive());
        game.tick(11);
        health = target.m_21223_();
        game.attack(target.m_19879_());
        assertTrue(health - target.m_21223_() > plain, () -> plain + " vs " + target.m_21223_());

        int level = data(game).getQiFistLevel();
        int points = data(game).getQiFistMasteryPoints();
        // Leaving the target at half a point of health makes the next hit a kill.
        target.m_21153_(0.5F);
        game.tick(11);
        game.attack(target.m_19879_());
        assertFalse(target.m_6084_());
        // Mastery may roll over into a new level, so either a higher level or more points counts
        // as a gain.
        assertTrue(data(game).getQiFistLevel() > level || data(game).getQiFistMasteryPoints() > points);

        int qi = data(game).getQi();
        game.tick(20);
        // While active, the fist spends Qi over time, and one second of ticks is enough to see it.
        assertTrue(data(game).getQi() < qi);
        game.quit();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            var field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
