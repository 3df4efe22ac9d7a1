/*
 * Checks in temporary worlds that raising realm and stage through the mod's command raises three
 * player values. It also checks that the attack modifier adds up from PlayerAttributesConfig and
 * the trait's multiplier, and that traits change hit damage and restore health and Qi on a kill.
 * Each test builds its own Game, awakens the player through Progress and quits at the end.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.PlayerAttributesConfig;
import com.example.xianxia_cultivation.config.TalentsAndTraitsConfig;

import host.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Realm and stage drive the attributes; traits act in combat and on kills. */
class AttributesAndTraitsTest {
    @TempDir
    Path world;

    /**
     * Three values compared index by index: two read from the server player and the maximum Qi
     * from the cultivation data.
     */
    private static double[] stats(Game game) {
        ServerPlayer player = game.player();
        return new double[] {player.m_21233_(), player.m_21051_(Attributes.f_22281_).m_22135_(), Progress.data(game).getMaxQi()};
    }

    @Test
    void higherRealmsAndStagesRaiseHealthAttackAndQi() {
        Game game = new Game(world);
        game.login();
        Progress.awaken(game);
        double[] previous = stats(game);
        // Each step is realm then stage and goes strictly higher than the last. Every value must
        // strictly rise; for example, "2 1" after "1 5" checks that a new realm beats the top
        // stage reached in the one below.
        for (String step : new String[] {"1 5", "2 1", "3 2", "5 4"}) {
            game.command("/css set realm " + step);
            double[] now = stats(game);
            for (int i = 0; i < now.length; i++) {
                assertTrue(now[i] > previous[i], step + ": stat " + i + " " + now[i] + " <= " + previous[i]);
            }
            previous = now;
        }

        // A named realm adds the peaks of the named realms below it, never its own peak.
        game.command("/css set realm 4 2");
        double attack = game.player().m_21051_(Attributes.f_22281_).m_22111_(CultivationAttributes.DAMAGE_MODIFIER_ID).m_22218_();
        // For realm 4 stage 2 the sum takes Foundation's base plus two stage steps, Core
        // Formation's realm bonus plus three stage steps, then Nascent Soul's realm bonus plus one
        // step.
        double expected = PlayerAttributesConfig.FOUNDATION_BASE_ATTACK.get() + 2 * PlayerAttributesConfig.FOUNDATION_DAMAGE_PER_STAGE.get()
                + PlayerAttributesConfig.CORE_FORMATION_REALM_DAMAGE.get() + 3 * PlayerAttributesConfig.CORE_FORMATION_STAGE_DAMAGE.get()
                + PlayerAttributesConfig.NASCENT_SOUL_REALM_DAMAGE.get() + PlayerAttributesConfig.NASCENT_SOUL_STAGE_DAMAGE.get();
        // The trait's damage multiplier scales the whole sum before it lands on the modifier.
        assertEquals(expected * Progress.data(game).getTrait().getDamageMultiplier(), attack, 1e-9);
        game.quit();
    }

    /** Health a fresh cultivator loses to a 10-point hit from the player. */
    private static float hit(Game game, LivingEntity target) {
        game.tick(20); // past the hurt cooldown of the last hit
        // The target is healed to full first, so every call measures a hit from the same starting
        // health.
        target.m_21153_(target.m_21233_());
        float before = target.m_21223_();
        target.m_6469_(game.player().m_269291_().playerAttack(game.player()), 10.0F);
        return before - target.m_21223_();
    }

    @Test
    void traitsActInCombatAndOnKills() {
        Game game = new Game(world);
        game.login();
        ICultivationData data = Progress.awaken(game);
        game.command("/css set realm 5 4");
        LivingEntity target = (LivingEntity) game.spawn("wandering_cultivator");
        // Disciplined gives the baseline hit. With the player at realm 5 stage 4, Celestial
        // Pride's lower-realm multiplier is the factor the proud hit must show.
        game.command("/css set talent mortal disciplined");
        float plain = hit(game, target);
        game.command("/css set talent mortal " + CultivationTrait.CELESTIAL_PRIDE.getCommandName());
        float proud = hit(game, target);
        assertEquals(plain * TalentsAndTraitsConfig.CELESTIAL_PRIDE_LOWER_REALM_DAMAGE_MULTIPLIER.get(), proud, 0.01D);

        // Devouring Soul feeds on kills: health and Qi come back.
        game.command("/css set talent mortal " + CultivationTrait.DEVOURING_SOUL.getCommandName());
        // Health is set to 10 and Qi to 0 so that a kill must raise both. The 1.0E7 hit makes the
        // kill certain.
        game.player().m_21153_(10.0F);
        data.setQi(0);
        target.m_6469_(game.player().m_269291_().playerAttack(game.player()), 1.0E7F);
        assertTrue(game.player().m_21223_() > 10.0F);
        assertTrue(data.getQi() >= 1);
        game.quit();
    }
}
