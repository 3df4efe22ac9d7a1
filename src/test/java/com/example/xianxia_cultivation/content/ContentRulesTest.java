/*
 * Exercises the content rules in a live game, each test in a fresh temporary world. It covers
 * alchemy recipe lookup through SpiritualFurnaceRecipes and the AlchemyCauldronMenu output slot.
 * It also covers how orthodox, demonic and wandering cultivators pick whom to attack from the
 * player's karma and a config switch, retaliation between cultivators, and the spawn predicates
 * with the timed fallback spawner. Each test calls start() first, which logs a player in and keeps
 * the Game in the shared field so quit() can end the session after every test, even one that fails
 * partway. Config values a test changes are set back in finally blocks.
 */
package com.example.xianxia_cultivation.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.config.KarmaConfig;
import com.example.xianxia_cultivation.config.MobSpawnsConfig;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The rules the content jobs rest on: recipe matching, alignment targeting, retaliation, spawn rules. */
class ContentRulesTest {
    /**
     * JUnit gives each test its own fresh directory, so every Game starts from an unvisited world.
     */
    @TempDir
    Path world;
    /**
     * Stays null until start() runs; quit() checks it so a test that fails before logging in does
     * not throw a second time at teardown.
     */
    private Game game;

    private Game start() {
        game = new Game(world);
        game.login();
        return game;
    }

    @AfterEach
    void quit() {
        // The player check skips quitting when login never produced a player.
        if (game != null && game.player() != null) game.quit();
    }

    private void setKarma(int karma) {
        // Writes straight into the player's cultivation capability; if the capability is absent
        // the lambda never runs and karma keeps its old value.
        game.player().getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> data.setPlayerKarma(karma));
    }

    /** Ticks until the mob picks a target, at most 300 ticks (its 1-in-10 search roll misses that long about once in 10^14). */
    private LivingEntity hunt(Mob mob) {
        // The loop stops on the first tick that yields a target, so a quick pick costs a single
        // tick; a null after 300 ticks reaches the caller's assertSame, which then fails with its
        // message.
        for (int i = 0; i < 300 && mob.m_5448_() == null; i++) game.tick(1);
        return mob.m_5448_();
    }

    private static SimpleContainer herbs(ItemLike... items) {
        // The container is sized from the menu's input count, so the recipe check sees the same
        // number of slots the cauldron has.
        SimpleContainer container = new SimpleContainer(AlchemyCauldronMenu.INPUT_SLOTS);
        // Slots fill from 0 in argument order, so herbs(a, b) leaves the last input slot empty.
        for (int i = 0; i < items.length; i++) container.m_6836_(i, new ItemStack(items[i]));
        return container;
    }

    @Test
    void recipesNeedTheirThreeHerbsInSlotOrder() {
        start();
        ItemLike t1 = ModItems.SPIRIT_HERB_TIER_1.get();
        ItemLike t2 = ModItems.SPIRIT_HERB_TIER_2.get();
        ItemLike t3 = ModItems.SPIRIT_HERB_TIER_3.get();
        // Recipes match slot by slot: tier 1, tier 2 and Deep Ice Lotus in that order give the
        // Pure Condensation pill.
        assertEquals(ModItems.PURE_CONDENSATION_PILL.get(),
                SpiritualFurnaceRecipes.resultFor(herbs(t1, t2, ModItems.DEEP_ICE_LOTUS.get())).m_41720_());
        assertEquals(ModItems.BOILING_BLOOD_PILL.get(),
                SpiritualFurnaceRecipes.resultFor(herbs(t2, t3, ModItems.CRIMSON_VITAL_ROOT.get())).m_41720_());
        // The same three herbs as the first recipe with the first two swapped give nothing, so
        // position is part of the match and not just the set of items.
        assertTrue(SpiritualFurnaceRecipes.resultFor(herbs(t2, t1, ModItems.DEEP_ICE_LOTUS.get())).m_41619_(), "order matters");
        assertTrue(SpiritualFurnaceRecipes.resultFor(herbs(t1, t2)).m_41619_(), "a missing herb makes nothing");
        // Tier 3 where tier 2 belongs is a near miss that must not fall through to some other
        // recipe.
        assertTrue(SpiritualFurnaceRecipes.resultFor(herbs(t1, t3, ModItems.DEEP_ICE_LOTUS.get())).m_41619_());
    }

    @Test
    void cauldronResultFollowsTheHerbs() {
        start();
        SimpleContainer inputs = herbs(ModItems.SPIRIT_HERB_TIER_1.get(), ModItems.SPIRIT_HERB_TIER_3.get());
        // The menu wraps the container the test still holds, so later writes to inputs reach the
        // menu without any click.
        AlchemyCauldronMenu menu = new AlchemyCauldronMenu(1, game.player().m_150109_(), inputs);
        // Index 3 is the slot after the three inputs; with only two herbs placed it must be empty.
        assertTrue(menu.f_38839_.get(3).m_7993_().m_41619_());
        // Filling slot 2 completes tier 1, tier 3, Ethereal Wind Orchid, and the output changes on
        // the next read with no tick in between.
        inputs.m_6836_(2, new ItemStack(ModItems.ETHEREAL_WIND_ORCHID.get()));
        assertEquals(ModItems.SPIRITUAL_ECHO_PILL.get(), menu.f_38839_.get(3).m_7993_().m_41720_());
        inputs.m_6836_(0, ItemStack.f_41583_);
        assertTrue(menu.f_38839_.get(3).m_7993_().m_41619_(), "removing a herb clears the pill");
    }

    @Test
    void alignedCultivatorsHuntPlayersByKarmaStanding() {
        start();
        // A hunter may strike in the tick it picks its target: a healed Soul Formation player outlives that.
        game.command("/css set realm 5 4");
        game.player().m_21153_(game.player().m_21233_());
        OrthodoxCultivatorEntity orthodox = (OrthodoxCultivatorEntity) game.spawn("orthodox_cultivator");
        DemonicCultivatorEntity demonic = (DemonicCultivatorEntity) game.spawn("demonic_cultivator");
        setKarma(0);
        // Sixty ticks at zero karma give both mobs many target searches; both staying null shows
        // zero karma provokes neither side.
        game.tick(60);
        assertNull(orthodox.m_5448_(), "neutral players are left alone");
        assertNull(demonic.m_5448_());

        // Karma set exactly to the threshold already draws the demonic hunt, so that comparison
        // includes the threshold value itself.
        setKarma(KarmaConfig.DEMONIC_HOSTILE_THRESHOLD.get());
        assertSame(game.player(), hunt(demonic), "demonic cultivators hunt righteous players");
        assertNull(orthodox.m_5448_());
        demonic.m_146870_();

        setKarma(KarmaConfig.ORTHODOX_HOSTILE_THRESHOLD.get());
        assertSame(game.player(), hunt(orthodox), "orthodox cultivators hunt wicked players");
    }

    @Test
    void demonicCultivatorsPreyOnNeutralOnesOnlyWhenConfigured() {
        start();
        // With the switch off, the demonic cultivator has two other cultivators nearby for 60
        // ticks and still picks nobody.
        MobSpawnsConfig.DEMONIC_TARGET_NEUTRAL_CULTIVATORS.set(false);
        try {
            WanderingCultivator neutral = (WanderingCultivator) game.spawn("wandering_cultivator");
            DemonicCultivatorEntity demonic = (DemonicCultivatorEntity) game.spawn("demonic_cultivator");
            // The orthodox cultivator is a second possible prey; the final assertSame shows the
            // demonic one goes for the neutral wanderer instead.
            game.spawn("orthodox_cultivator");
            game.tick(60);
            assertNull(demonic.m_5448_());
            // Turning the switch on takes effect on the live mob without respawning it.
            MobSpawnsConfig.DEMONIC_TARGET_NEUTRAL_CULTIVATORS.set(true);
            assertSame(neutral, hunt(demonic));
        } finally {
            // Leaves the switch on for the tests that run afterwards, even when an assertion above
            // fails.
            MobSpawnsConfig.DEMONIC_TARGET_NEUTRAL_CULTIVATORS.set(true);
        }
    }

    @Test
    void cultivatorsRetaliateButNotAgainstTheirOwnAlignment() {
        start();
        WanderingCultivator wandering = (WanderingCultivator) game.spawn("wandering_cultivator");
        game.attack(wandering.m_19879_());
        // Two ticks after the player's hit are enough for the wanderer to turn on the player.
        game.tick(2);
        assertSame(game.player(), wandering.m_5448_());

        DemonicCultivatorEntity first = (DemonicCultivatorEntity) game.spawn("demonic_cultivator");
        DemonicCultivatorEntity second = (DemonicCultivatorEntity) game.spawn("demonic_cultivator");
        // With the switch off, a demonic cultivator has no config reason to target another, so any
        // target that appears could only come from retaliation.
        MobSpawnsConfig.DEMONIC_TARGET_NEUTRAL_CULTIVATORS.set(false);
        try {
            // Deals 1.0 damage to second with a source built from first, making one demonic
            // cultivator the attacker of another.
            second.m_6469_(second.m_269291_().m_269333_(first), 1.0F);
            game.tick(2);
            assertNull(second.m_5448_(), "a same-alignment attacker is refused");
        } finally {
            MobSpawnsConfig.DEMONIC_TARGET_NEUTRAL_CULTIVATORS.set(true);
        }
    }

    @Test
    void spawnRulesNeedGroundAndDaylightAndTheHandlerSpawnsOnGround() {
        start();
        ServerLevel level = game.player().m_284548_();
        BlockPos pos = new BlockPos(5, 64, 5);
        assertFalse(OrthodoxCultivatorEntity.checkOrthodoxSpawnRules(ModEntities.ORTHODOX_CULTIVATOR.get(), level,
                MobSpawnType.NATURAL, new BlockPos(5, 80, 5), level.m_213780_()), "no ground");
        assertTrue(OrthodoxCultivatorEntity.checkOrthodoxSpawnRules(ModEntities.ORTHODOX_CULTIVATOR.get(), level,
                MobSpawnType.NATURAL, pos, level.m_213780_()));
        assertTrue(DemonicCultivatorEntity.checkDemonicSpawnRules(ModEntities.DEMONIC_CULTIVATOR.get(), level,
                MobSpawnType.NATURAL, pos, level.m_213780_()));
        // In the standard 24000-tick day, 13000 is after dusk, so the orthodox rule refuses; 1000
        // puts the world back in the morning for the remaining checks.
        level.setDayTime(13000L);
        assertFalse(OrthodoxCultivatorEntity.checkOrthodoxSpawnRules(ModEntities.ORTHODOX_CULTIVATOR.get(), level,
                MobSpawnType.NATURAL, pos, level.m_213780_()), "orthodox cultivators are day-only");
        level.setDayTime(1000L);
        // Peaceful blocks the demonic rule even in daylight.
        level.setDifficulty(Difficulty.PEACEFUL);
        assertFalse(DemonicCultivatorEntity.checkDemonicSpawnRules(ModEntities.DEMONIC_CULTIVATOR.get(), level,
                MobSpawnType.NATURAL, pos, level.m_213780_()));
        // Waiting a full fallback interval on peaceful shows the fallback spawner also honours
        // difficulty.
        game.tick(MobSpawnsConfig.FALLBACK_INTERVAL.get());
        assertTrue(game.entities().isEmpty(), "nothing spawns on peaceful");

        level.setDifficulty(Difficulty.NORMAL);
        // The same wait on normal difficulty produces exactly one wandering cultivator.
        game.tick(MobSpawnsConfig.FALLBACK_INTERVAL.get());
        List<WanderingCultivator> spawned = game.entities().stream().filter(WanderingCultivator.class::isInstance)
                .map(WanderingCultivator.class::cast).toList();
        assertEquals(1, spawned.size());
        WanderingCultivator cultivator = spawned.get(0);
        assertFalse(cultivator instanceof DemonicCultivatorEntity, "no demonic cultivators on plains by day");
        // The cultivator is placed on top of the ground, at y 64.
        assertEquals(64.0D, cultivator.m_20186_(), 1e-6);
        double distance = Math.sqrt(cultivator.m_20275_(0.5D, 64.0D, 0.5D));
        // Its distance from 0.5, 64, 0.5 must lie between the configured search radii, with one
        // block of slack on each side.
        assertTrue(distance >= MobSpawnsConfig.SEARCH_RADIUS_MIN.get() - 1 && distance <= MobSpawnsConfig.SEARCH_RADIUS_MAX.get() + 1);
    }
}
