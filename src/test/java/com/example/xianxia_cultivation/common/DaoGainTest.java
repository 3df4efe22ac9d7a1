/*
 * Plays kills and ore mining through the host Game and checks how much dao comprehension each
 * grants against the ProgressionConfig values. Each test builds a Game on the temporary world,
 * logs in and usually awakens the player through Progress.awaken. Dao is always measured as a
 * before and after difference, mostly through the kill helper, so earlier gains in the same game
 * do not count. The static block registers attributes for the two test entity types before any
 * test spawns them. Some tests change ProgressionConfig values partway through, and the later
 * checks in that test read the changed values.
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
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.content.WanderingCultivator;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;

/** Dao for kills and rare ore, per the [daoGains] settings, shown on the client. */
class DaoGainTest {
    /**
     * Test-local entity types in the MONSTER and MISC categories, so the tests can spawn these
     * mobs directly and give them a chosen health.
     */
    private static final EntityType<Ghast> GHAST =
            EntityType.Builder.<Ghast>m_20704_(Ghast::new, MobCategory.MONSTER).m_20712_("ghast");
    private static final EntityType<IronGolem> GOLEM =
            EntityType.Builder.<IronGolem>m_20704_(IronGolem::new, MobCategory.MISC).m_20712_("iron_golem");

    static {
        // Attribute defaults must exist for both types before any instance is created. The golem's
        // entry sets Attributes.f_22276_ to 100, the same attribute that the ghast helper sets
        // from its maxHealth argument.
        AttributeSupplier.defaults().put(GHAST, Monster.m_33035_().m_22265_());
        AttributeSupplier.defaults().put(GOLEM, Monster.m_33035_().m_22268_(Attributes.f_22276_, 100.0D).m_22265_());
    }

    @TempDir
    Path world;

    /** The player kills the entity; returns the dao it gained. */
    private static double kill(Game game, LivingEntity victim) {
        // Only the difference between the reads before and after is returned. A kill that grants
        // nothing therefore returns exactly 0.
        ICultivationData data = Progress.data(game);
        double before = data.getDaoComprehension();
        // 1.0E7 is far above any health these tests give a victim, so one call with a
        // player-attack source is meant to finish it. One tick then passes before the assertion
        // and the second read.
        victim.m_6469_(game.player().m_269291_().playerAttack(game.player()), 1.0E7F);
        game.tick(1);
        assertFalse(victim.m_6084_());
        return data.getDaoComprehension() - before;
    }

    /**
     * The attribute and the current value are both set from maxHealth, so each ghast differs only
     * by that number. The mob test uses 10 (hostile range), 40 (heavy mob) and 200 (boss).
     */
    private static Ghast ghast(Game game, double maxHealth) {
        Ghast ghast = GHAST.m_20615_(game.player().m_284548_());
        ghast.m_21051_(Attributes.f_22276_).m_22100_(maxHealth);
        ghast.m_21153_((float) maxHealth);
        ghast.m_7678_(2.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        game.player().m_284548_().m_7967_(ghast);
        return ghast;
    }

    /**
     * Inclusive at both ends. The failure message shows the value and the range.
     */
    private static void assertBetween(double low, double high, double value) {
        assertTrue(value >= low && value <= high, value + " not in " + low + ".." + high);
    }

    @Test
    void killingACultivatorGrantsDaoAndTheHudShowsIt() {
        Game game = new Game(world);
        game.login();
        Progress.awaken(game);
        // From Qi Condensation 1 every cultivator is equal or higher.
        double gained = kill(game, (LivingEntity) game.spawn("wandering_cultivator"));
        assertBetween(ProgressionConfig.EQUAL_CULTIVATOR_DAO_MIN.get(), ProgressionConfig.EQUAL_CULTIVATOR_DAO_MAX.get(), gained);
        // Takes the first screen line that ends in " Dao Comprehension" and parses the text from
        // index 5 up to the next space as the displayed number. -1 stands for no such line, and
        // that value fails the check below.
        double shown = game.describeScreen().stream().filter(line -> line.endsWith(" Dao Comprehension"))
                .mapToDouble(line -> Double.parseDouble(line.substring(5, line.indexOf(' ', 5)))).findFirst().orElse(-1.0D);
        // A tolerance of 0.006 leaves room for a display rounded to two decimals, where the error
        // is at most 0.005.
        assertEquals(gained, shown, 0.006D);

        // Realm 5 stage 4 is the SOUL_FORMATION 4 used in the comparison below, so a newly spawned
        // cultivator may now rank below the player.
        game.command("/css set realm 5 4");
        WanderingCultivator victim = (WanderingCultivator) game.spawn("wandering_cultivator");
        // The test does not fix the victim's realm. It ranks the victim and the player with
        // powerRank and picks the weaker range or the equal range from that.
        boolean weaker = CultivationRealm.powerRank(victim.getCultivationRealm(), victim.getCultivationStage())
                < CultivationRealm.powerRank(CultivationRealm.SOUL_FORMATION, 4);
        gained = kill(game, victim);
        assertBetween(weaker ? ProgressionConfig.WEAKER_CULTIVATOR_DAO_MIN.get() : ProgressionConfig.EQUAL_CULTIVATOR_DAO_MIN.get(),
                weaker ? ProgressionConfig.WEAKER_CULTIVATOR_DAO_MAX.get() : ProgressionConfig.EQUAL_CULTIVATOR_DAO_MAX.get(), gained);
        game.quit();
    }

    @Test
    void mobKillsFollowTheirKind() {
        Game game = new Game(world);
        game.login();
        // Mortals comprehend nothing.
        assertEquals(0.0D, kill(game, ghast(game, 10.0D)));
        Progress.awaken(game);
        // A ghast is hostile without being a Monster.
        assertBetween(ProgressionConfig.HOSTILE_DAO_MIN.get(), ProgressionConfig.HOSTILE_DAO_MAX.get(), kill(game, ghast(game, 10.0D)));
        // Heavy and boss kills grant fixed amounts, so they are checked to 1e-9 rather than
        // against a range.
        assertEquals(ProgressionConfig.HEAVY_MOB_DAO.get(), kill(game, ghast(game, 40.0D)), 1e-9);
        assertEquals(ProgressionConfig.BOSS_DAO.get(), kill(game, ghast(game, 200.0D)), 1e-9);
        // The golem has 100 health, more than the 40 that made a ghast heavy, yet it must grant
        // nothing. Health alone does not decide the gain.
        IronGolem golem = GOLEM.m_20615_(game.player().m_284548_());
        golem.m_21153_(100.0F);
        game.player().m_284548_().m_7967_(golem);
        assertEquals(0.0D, kill(game, golem));
        // A swapped min/max pair still yields a value between them.
        ProgressionConfig.HOSTILE_DAO_MIN.set(4.0D);
        ProgressionConfig.HOSTILE_DAO_MAX.set(2.0D);
        assertBetween(2.0D, 4.0D, kill(game, ghast(game, 10.0D)));
        // Dao stops at 100, and only the real gain counts.
        Progress.data(game).setDaoComprehension(99.5D);
        assertEquals(0.5D, kill(game, ghast(game, 200.0D)), 1e-9);
        game.quit();
    }

    @Test
    void miningDiamondOreGrantsUpToTheRareOreMaximum() {
        Game game = new Game(world);
        game.login();
        Progress.awaken(game);
        ICultivationData data = Progress.data(game);
        var level = game.player().m_284548_();
        // Caps ore dao at 2.0, so each ore's gain can be checked against 0..2.
        ProgressionConfig.RARE_ORE_DAO_MAX.set(2.0D);
        // Plain stone is placed and broken first to show that a common block grants no dao.
        level.m_7731_(new BlockPos(3, 64, 3), Blocks.STONE.m_49966_(), 3);
        game.breakBlock(3, 64, 3);
        assertEquals(0.0D, data.getDaoComprehension());
        // Both ores reuse the same position, and each pass measures its own difference.
        for (String ore : new String[] {"diamond_ore", "deepslate_diamond_ore"}) {
            double before = data.getDaoComprehension();
            // As a player would: set the ore down from the hand, then mine it.
            game.give(ore, 1);
            game.useBlock(3, 64, 3);
            game.breakBlock(3, 64, 3);
            assertBetween(0.0D, 2.0D, data.getDaoComprehension() - before);
            // The block state at the spot is checked after the break, so the next ore can be
            // placed there again.
            assertTrue(level.m_8055_(new BlockPos(3, 64, 3)).m_60795_());
        }
        // A range that starts at 0 would pass with no gain at all. The total over both ores must
        // therefore be positive.
        assertTrue(data.getDaoComprehension() > 0.0D);
        game.quit();
    }
}
