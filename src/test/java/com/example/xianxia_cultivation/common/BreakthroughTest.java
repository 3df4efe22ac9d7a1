/*
 * Runs stage and realm breakthroughs on an awakened player by pressing the breakthrough key and
 * ticking through the channel. ProgressionConfig values are set so each roll is certain to succeed
 * or fail, and the lightning either harms nothing or is lethal. Progress.ready prepares the player
 * with a chosen dao amount before a channel. The checks then read realm, stage, Qi, dao, the Qi
 * deviation effect, tribulation state and the client's breakthrough and advancement effects.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughEffectManager;
import com.example.xianxia_cultivation.client.effect.ClientAdvancementEffects;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.registry.ModEffects;

import host.Game;

/** Stage breakthroughs by chance and dao, realm breakthroughs through the tribulation. */
class BreakthroughTest {
    @TempDir
    Path world;

    private static Game awakened(Path world) {
        Game game = new Game(world);
        game.login();
        Progress.awaken(game);
        // Zeroed so every stage success in this class is expected to add exactly one stage.
        ProgressionConfig.CRITICAL_STAGE_ADVANCE_CHANCE.set(0.0D);
        return game;
    }

    /** Presses the breakthrough key and waits out the channel. */
    private static void channel(Game game) {
        game.pressKey("breakthrough");
        // One tick past the configured channel length, so the outcome is applied before the caller
        // checks.
        game.tick(ProgressionConfig.STAGE_BREAKTHROUGH_TICKS.get() + 1);
    }

    @Test
    void stageBreakthroughSpendsDaoAndTheClientSeesIt() {
        Game game = awakened(world);
        ICultivationData data = Progress.data(game);
        ProgressionConfig.QI_CONDENSATION_STAGE_SUCCESS.set(1.0D);
        // Readied with 20 dao: the success spends the 15 that the refusal test quotes, leaving 5.
        Progress.ready(game, 20.0D);
        int maxQi = data.getMaxQi();
        game.pressKey("breakthrough");
        // Ten ticks in, the client already shows the aura change, and the remaining ticks make up
        // exactly the channel length.
        game.tick(10);
        assertTrue(BreakthroughEffectManager.auraModifier(game.localPlayer()).active());
        game.tick(ProgressionConfig.STAGE_BREAKTHROUGH_TICKS.get() - 10);
        assertEquals(2, data.getCultivationStage());
        assertEquals(5.0D, data.getDaoComprehension(), 1e-9);
        assertTrue(data.getMaxQi() > maxQi);
        assertTrue(ClientAdvancementEffects.hasActiveCameraEffect());
        game.quit();
    }

    @Test
    void stageRefusalsAndFailureCost() {
        Game game = awakened(world);
        ICultivationData data = Progress.data(game);
        // Qi not full: nothing starts.
        data.setDaoComprehension(50.0D);
        channel(game);
        assertEquals(1, data.getCultivationStage());
        assertEquals(50.0D, data.getDaoComprehension());
        // Dao short: the player is told what is needed.
        Progress.ready(game, 14.0D);
        int mark = game.told().size();
        channel(game);
        assertTrue(Progress.told(game, mark, "You need 15 Dao comprehension to advance a stage."), game.toldSince(mark)::toString);
        assertEquals(1, data.getCultivationStage());
        // A failed roll empties Qi and costs the failure dao.
        ProgressionConfig.QI_CONDENSATION_STAGE_SUCCESS.set(0.0D);
        ProgressionConfig.MIN_STAGE_SUCCESS.set(0.0D);
        Progress.ready(game, 20.0D);
        channel(game);
        assertEquals(1, data.getCultivationStage());
        assertEquals(0, data.getQi());
        // Qi drops to 0, and dao falls from 20 by the configured failure cost.
        assertEquals(20.0D - ProgressionConfig.STAGE_FAILURE_DAO_COST.get(), data.getDaoComprehension(), 1e-9);
        game.quit();
    }

    @Test
    void realmBreakthroughCallsTheTribulationAndEndsInTheNextRealm() {
        Game game = awakened(world);
        ICultivationData data = Progress.data(game);
        // Foundation Establishment stage 4, so this breakthrough is a realm one into Core
        // Formation.
        game.command("/css set realm 2 4");
        // Success is certain and the lightning does no harm; with the tribulation lasting 100
        // ticks, the 200 ticks below outlast it.
        ProgressionConfig.MAX_BREAKTHROUGH_SUCCESS.set(1.0D);
        ProgressionConfig.CORE_BREAKTHROUGH_SUCCESS.set(1.0D);
        ProgressionConfig.TRIBULATION_MIN_HEALTH_DAMAGE.set(0.0D);
        ProgressionConfig.TRIBULATION_MAX_HEALTH_DAMAGE.set(0.0D);
        ProgressionConfig.TRIBULATION_DURATION.set(100);
        Progress.ready(game, 100.0D);
        int mark = game.told().size();
        channel(game);
        assertTrue(Progress.told(game, mark, "Heavenly tribulation descends upon Dev!"));
        // While the tribulation runs, the realm has not advanced yet.
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, data.getRealm());
        assertTrue(BreakthroughEffectManager.auraModifier(game.localPlayer()).active());
        game.tick(200);
        assertEquals(CultivationRealm.CORE_FORMATION, data.getRealm());
        assertEquals(ProgressionConfig.BREAKTHROUGH_SUCCESS_DAO_RESET.get(), data.getDaoComprehension(), 1e-9);
        game.quit();
    }

    @Test
    void realmFailuresCostDaoAndBringQiDeviation() {
        Game game = awakened(world);
        ICultivationData data = Progress.data(game);
        game.command("/css set realm 2 4");
        // A failed roll: no tribulation, Qi kept, dao cost and deviation.
        ProgressionConfig.CORE_BREAKTHROUGH_SUCCESS.set(0.0D);
        ProgressionConfig.MIN_BREAKTHROUGH_SUCCESS.set(0.0D);
        Progress.ready(game, 100.0D);
        int qi = data.getQi();
        channel(game);
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, data.getRealm());
        assertEquals(qi, data.getQi());
        // From 100 dao the realm failure leaves 85.
        assertEquals(85.0D, data.getDaoComprehension(), 1e-9);
        // The effect's level read here is 0, against 1 after the lethal tribulation below.
        assertEquals(0, game.player().m_21124_(ModEffects.QI_DEVIATION.get()).m_19564_());
        assertFalse(TribulationManager.isInTribulation(game.player()));

        // Dying to the lightning fails harder: half the Qi and a stronger deviation.
        game.player().m_21195_(ModEffects.QI_DEVIATION.get());
        ProgressionConfig.CORE_BREAKTHROUGH_SUCCESS.set(1.0D);
        ProgressionConfig.MAX_BREAKTHROUGH_SUCCESS.set(1.0D);
        // Lightning damage is set to 100 at both ends, so the tribulation kills the player.
        ProgressionConfig.TRIBULATION_MIN_HEALTH_DAMAGE.set(100.0D);
        ProgressionConfig.TRIBULATION_MAX_HEALTH_DAMAGE.set(100.0D);
        Progress.ready(game, 100.0D);
        channel(game);
        assertTrue(TribulationManager.isInTribulation(game.player()));
        game.tick(400);
        assertFalse(TribulationManager.isInTribulation(game.player()));
        assertEquals(CultivationRealm.FOUNDATION_ESTABLISHMENT, data.getRealm());
        // Qi halves, with integer division, from the value read before the first attempt.
        assertEquals(qi / 2, data.getQi());
        // Dao again ends at 85, although ready set it back to 100.
        assertEquals(85.0D, data.getDaoComprehension(), 1e-9);
        assertEquals(1, game.player().m_21124_(ModEffects.QI_DEVIATION.get()).m_19564_());
        game.quit();
    }
}
