/*
 * Drives the power wheel, the aura and realm suppression keys and sword flight through held and
 * pressed keys in the host, then checks the player data, effects and messages that result. Before
 * an action a test records the size of the told list and then searches only the later lines
 * through Progress.told. The wheel helper opens the selection screen, points at one half and
 * releases the key to choose a power. Realm and Qi are set by commands, so each power's
 * requirement and cost are met or missed on purpose.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.effect.ClientAdvancementEffects;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEffects;

import host.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

/** The power wheel (X), realm suppression (held key and G) and sword flight (F). */
class PowersTest {
    @TempDir
    Path world;

    /** Holds X, points at the right (dragon) or left (constitution) half, lets go. */
    private static void wheel(Game game, boolean right) {
        // Holding the key opens the screen after one tick. The point is set while the screen is
        // open, and releasing the key must close it.
        game.holdKey("power_menu", true);
        game.tick(1);
        assertEquals("PowerSelectionScreen", game.screen().getClass().getSimpleName());
        // The wheel is centred on the 427x240 screen with radii 22..62.
        game.point(right ? 253 : 173, 120);
        game.holdKey("power_menu", false);
        game.tick(1);
        assertNull(game.screen());
        game.point(0, 0); // the mouse outlives this game; later wheels start unpointed
    }

    @Test
    void powerWheelTogglesDragonFormAndConstitution() {
        Game game = new Game(world);
        game.login();
        ICultivationData data = Progress.awaken(game);
        game.command("/css set race dragon");
        // 200 Qi pays for the transformation, and the player's max health must rise while it is
        // active.
        game.command("/css add qi 200");
        float health = game.player().m_21233_();
        wheel(game, true);
        assertTrue(data.isPartialDragonTransformationActive());
        assertTrue(game.player().m_21233_() > health);
        wheel(game, true);
        assertFalse(data.isPartialDragonTransformationActive());
        // Ending the form exhausts the dragon, which blocks the next activation.
        assertTrue(game.player().m_21023_(ModEffects.DRAGON_EXHAUSTION.get()));
        // A third use while exhausted must leave the form off.
        wheel(game, true);
        assertFalse(data.isPartialDragonTransformationActive());

        int mark = game.told().size();
        wheel(game, false);
        assertTrue(Progress.told(game, mark, "Your constitution is still dormant."));
        // Constitutions awaken from Foundation Establishment on.
        game.command("/css set realm 2 1");
        // The flag is set directly and 2000 Qi is added so the activation can succeed. The Qi drop
        // afterwards shows that a cost was paid.
        data.setConstitutionAwakened(true);
        game.command("/css add qi 2000");
        int qi = data.getQi();
        mark = game.told().size();
        wheel(game, false);
        assertTrue(data.isConstitutionActive(), game.toldSince(mark)::toString);
        assertTrue(data.getQi() < qi);
        game.quit();
    }

    @Test
    void heldSuppressionKeySuppressesWeakerPlayersAndGToggles() {
        Game game = new Game(world);
        game.login();
        ICultivationData data = Progress.awaken(game);
        game.command("/css set realm 2 4");
        game.command("/css add qi 5000");
        ServerPlayer bob = game.loginOther("Bob");
        // Holding the aura key for three ticks must put MobEffects.f_19597_ on Bob, who stays at a
        // lower realm. The value read from that effect must be 5.
        game.holdKey("aura_suppression", true);
        game.tick(3);
        game.holdKey("aura_suppression", false);
        assertEquals(5, bob.m_21124_(MobEffects.f_19597_).m_19564_());

        // G does nothing until the technique is learned, then toggles the concealing suppression.
        game.pressKey("realm_suppression");
        assertFalse(data.isRealmSuppressionActive());
        data.setHasRealmSuppression(true);
        // The flag is set on the server, then synced and followed by a tick, so the client side
        // knows the technique before G is pressed again.
        ModNetwork.syncToTrackingAndSelf(game.player());
        game.tick(1);
        int mark = game.told().size();
        game.pressKey("realm_suppression");
        assertTrue(Progress.told(game, mark, "Realm Suppression activated."), game.toldSince(mark)::toString);
        assertTrue(data.isRealmSuppressionActive());
        assertTrue(ClientCultivationCache.local().realmSuppressionActive());

        // A stronger player suppressing us shakes our screen (once Bob's own suppression ran out).
        game.tick(80);
        // Bob has no key input here. He is raised to realm 5 stage 4 with ample Qi, and his
        // suppression runs by calling the handler with him.
        game.commandAs("Bob", "/css set realm 5 4");
        game.commandAs("Bob", "/css add qi 50000");
        RealmSuppressionHandler.handleSuppressionInput(bob);
        game.tick(1);
        // The camera effect and the slowing effect on the main player show that a stronger
        // player's suppression reached them.
        assertTrue(ClientAdvancementEffects.hasActiveCameraEffect());
        assertTrue(game.player().m_21023_(MobEffects.f_19597_));
        game.quit();
    }

    @Test
    void swordFlightNeedsStageAndSword() {
        Game game = new Game(world);
        game.login();
        ICultivationData data = Progress.awaken(game);
        // The sword sits in slot 0. The first press fails on stage alone. After realm 1 stage 5,
        // holding slot 1, which does not have the sword, must give the sword message instead.
        game.give("espada_espiritual_comum", 1);
        game.hold(0);
        int mark = game.told().size();
        game.pressKey("sword_flight");
        assertTrue(Progress.told(game, mark, "Sword flight needs Qi Condensation stage 5."));
        game.command("/css set realm 1 5");
        game.command("/css add qi 300");
        game.hold(1);
        mark = game.told().size();
        game.pressKey("sword_flight");
        assertTrue(Progress.told(game, mark, "You need a spiritual sword to fly."), game.toldSince(mark)::toString);
        game.hold(0);
        game.pressKey("sword_flight");
        assertTrue(data.isSwordFlightActive());
        // Activation must also set the player field f_35935_, and a second press turns flight off
        // again.
        assertTrue(game.player().m_150110_().f_35935_);
        game.pressKey("sword_flight");
        assertFalse(data.isSwordFlightActive());
        game.quit();
    }
}
