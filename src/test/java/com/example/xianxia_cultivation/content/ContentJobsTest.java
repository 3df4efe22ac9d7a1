/*
 * Plays the mod's content through the host: the creative tab and registry ids, pills, the alchemy
 * cauldron and its JEI recipe view, herb blocks and the spiritual sword, and cultivator entities
 * across a save and reload. Each test starts its own game through start, which stores it in the
 * game field, so the AfterEach method can quit it even when an assertion fails. The reload test
 * replaces that field with a second game on the same world. The data helper reads the cultivation
 * capability of whichever player is current.
 */
package com.example.xianxia_cultivation.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.integration.jei.SpiritualFurnaceRecipeCategory;
import com.example.xianxia_cultivation.registry.ModBlocks;
import com.example.xianxia_cultivation.registry.ModCreativeTabs;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** One test per job of the blocks, items, effects, cauldron and factions, played through the host as the launcher plays it. */
class ContentJobsTest {
    @TempDir
    Path world;
    /**
     * Assigned by start and by the reload test, so quit always sees the game that is open last.
     */
    private Game game;

    private Game start() {
        game = new Game(world);
        game.login();
        return game;
    }

    @AfterEach
    void quit() {
        // A test that never called start leaves the field null.
        if (game != null && game.player() != null) game.quit();
    }

    private ICultivationData data() {
        return game.player().getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    /**
     * Resolves a translation key to the text that messages and names are compared against.
     */
    private static String text(String key) {
        return Component.m_237115_(key).getString();
    }

    @Test
    void creativeTabListsTheItemsUnderTheirIds() {
        start();
        List<ItemStack> shown = ModCreativeTabs.CULTIVATION.get().displayItems();
        // The tab must list exactly 18 stacks with the unlocking pill first. The key checks pin
        // the registry ids of the sword and the lotus.
        assertEquals(18, shown.size());
        assertEquals(ModItems.QI_UNLOCKING_PILL.get(), shown.get(0).m_41720_());
        assertEquals("xianxia_cultivation:espada_espiritual_comum",
                ForgeRegistries.ITEMS.getKey(ModItems.COMMON_SPIRITUAL_SWORD.get()).toString());
        assertEquals("xianxia_cultivation:deep_ice_lotus", ForgeRegistries.BLOCKS.getKey(ModBlocks.DEEP_ICE_LOTUS.get()).toString());
        assertEquals(ModBlocks.ALCHEMY_CAULDRON.get(),
                ((net.minecraft.world.item.BlockItem) Game.item("alchemy_cauldron")).getBlock());
    }

    @Test
    void pillsStartAwakeningApplyEffectsAndRespectCooldownsAndEligibility() {
        start();
        // Two pills are given. The first use starts the awakening channel and consumes one. The
        // second use, at realm 1 stage 1, must leave that last pill uneaten.
        game.give("qi_unlocking_pill", 2);
        game.use();
        game.tick(40);
        assertTrue(data().getMeditationTicks() > 0, "awakening channel started");
        assertTrue(game.player().m_21023_(MobEffects.f_19597_));
        assertEquals(1, game.player().m_21205_().m_41613_());

        game.command("/css set realm 1 1");
        game.use();
        game.tick(40);
        assertEquals(1, game.player().m_21205_().m_41613_(), "a cultivator keeps the unlocking pill");

        // Draining 1000 Qi makes the refill to max visible. A second use during the cooldown must
        // leave the stack at 1 and Qi below max.
        game.command("/css add qi -1000");
        game.give("pure_condensation_pill", 2);
        game.hold(1);
        game.use();
        game.tick(40);
        assertEquals(data().getMaxQi(), data().getQi());
        assertTrue(game.player().m_36335_().m_41519_(ModItems.PURE_CONDENSATION_PILL.get()));
        game.command("/css add qi -1000");
        game.use();
        game.tick(40);
        assertEquals(1, game.player().m_21205_().m_41613_(), "on cooldown: not eaten");
        assertTrue(data().getQi() < data().getMaxQi());

        game.give("boiling_blood_pill", 1);
        game.hold(2);
        game.use();
        game.tick(40);
        assertTrue(game.player().m_21023_(MobEffects.f_19605_));
        game.give("spiritual_echo_pill", 1);
        game.use();
        game.tick(40);
        // After the echo pill, the temporary Qi gain multiplier must be 2.0.
        assertEquals(2.0D, data().getTemporaryQiGainMultiplier(), 1e-9);
    }

    @Test
    void cauldronTurnsRecipeHerbsIntoItsPillAndJeiShowsTheSameRecipes() {
        start();
        game.give("alchemy_cauldron", 1);
        // The first use places the cauldron. The second, after the herbs are given, opens its
        // menu.
        game.useBlock(3, 64, 0);
        game.give("spirit_herb_tier_1", 2);
        game.give("spirit_herb_tier_3", 2);
        game.give("ethereal_wind_orchid", 2);
        game.useBlock(3, 64, 0);
        // Hotbar slots 0-2 sit at menu slots 31-33; shift-clicks move them into the three herb slots.
        game.clickSlot(31, true);
        game.clickSlot(32, true);
        game.clickSlot(33, true);
        // Clicking result slot 3 must yield the echo pill. Two orchids went in and one remains in
        // slot 2, so one craft uses one of each herb.
        game.clickSlot(3, false);
        assertEquals(ModItems.SPIRITUAL_ECHO_PILL.get(), game.player().f_36096_.m_142621_().m_41720_());
        assertTrue(game.describeMenu().contains("  slot 2: 1 xianxia_cultivation:ethereal_wind_orchid"),
                game.describeMenu()::toString);

        List<Object> recipes = Game.jei().recipes(SpiritualFurnaceRecipeCategory.RECIPE_TYPE);
        // JEI must list exactly the grade-one recipes in the same order, with the cauldron as the
        // first catalyst.
        assertEquals(SpiritualFurnaceRecipes.gradeOneRecipes(), recipes);
        assertEquals(ModItems.ALCHEMY_CAULDRON.get(),
                Game.jei().catalysts(SpiritualFurnaceRecipeCategory.RECIPE_TYPE).get(0).m_41720_());
    }

    @Test
    void herbsPlaceAndDropThemselvesAndTheSpiritualSwordCarriesSwordFlight() {
        start();
        game.give("deep_ice_lotus", 1);
        game.useBlock(2, 64, 2);
        assertEquals(ModBlocks.DEEP_ICE_LOTUS.get(), game.player().m_284548_().m_8055_(new BlockPos(2, 64, 2)).m_60734_());
        // Breaking the placed lotus must leave an item entity holding the lotus item.
        game.breakBlock(2, 64, 2);
        assertTrue(game.entities().stream().anyMatch(e -> e instanceof ItemEntity drop
                && drop.m_32055_().m_41720_() == ModItems.DEEP_ICE_LOTUS.get()));

        game.command("/css set realm 1 5");
        // Realm 1 stage 5 and 50 Qi meet sword flight's requirement. The action bar line is
        // compared through its translated text.
        game.command("/css add qi 50");
        game.give("espada_espiritual_comum", 1);
        int mark = game.told().size();
        game.pressKey("sword_flight");
        assertTrue(data().isSwordFlightActive());
        assertTrue(game.toldSince(mark).contains("[action bar] " + text("message.xianxia_cultivation.sword_flight_enabled")));
    }

    @Test
    void cultivatorsSpawnEquippedAndNamedAndKeepTheirStateAcrossAReload() {
        start();
        // Each kind must spawn as a WanderingCultivator above MORTAL with Attributes.f_22276_
        // above 20. Only the anciao entity skips the check that the realm name appears in its
        // displayed name.
        for (String id : List.of("wandering_cultivator", "orthodox_cultivator", "demonic_cultivator", "anciao_desconhecido")) {
            Entity entity = game.spawn(id);
            WanderingCultivator cultivator = assertInstanceOf(WanderingCultivator.class, entity);
            assertNotEquals(CultivationRealm.MORTAL, cultivator.getCultivationRealm());
            assertTrue(cultivator.m_21051_(Attributes.f_22276_).m_22135_() > 20.0D);
            if (cultivator instanceof AnciaoDesconhecidoEntity) continue;
            String name = cultivator.m_7770_().getString();
            assertTrue(name.contains(text(cultivator.getCultivationRealm().getTranslationKey())), name);
        }
        // Index 1 relies on the entity list keeping spawn order, which puts the orthodox
        // cultivator, the second one spawned, here.
        WanderingCultivator orthodox = (WanderingCultivator) game.entities().get(1);
        CultivationRealm realm = orthodox.getCultivationRealm();
        int stage = orthodox.getCultivationStage();
        PlayerRace race = orthodox.getCultivatorRace();
        // Realm, stage, race, max health, a health lowered to 10 and a custom name are recorded
        // before quitting. They are compared on the reloaded entity that carries the same id.
        double maxHealth = orthodox.m_21233_();
        orthodox.m_21153_(10.0F);
        orthodox.m_6593_(Component.m_237113_("Old Wu")); // as a name tag names it
        game.quit();

        game = new Game(world);
        game.login();
        OrthodoxCultivatorEntity loaded = game.entities().stream().filter(e -> e instanceof OrthodoxCultivatorEntity)
                .map(OrthodoxCultivatorEntity.class::cast).findFirst().orElseThrow();
        assertEquals(orthodox.m_20148_(), loaded.m_20148_());
        assertEquals(realm, loaded.getCultivationRealm());
        assertEquals(stage, loaded.getCultivationStage());
        assertEquals(race, loaded.getCultivatorRace());
        assertEquals(maxHealth, loaded.m_21233_(), 1e-6);
        assertEquals(10.0F, loaded.m_21223_(), 1e-4);
        assertEquals("Old Wu", loaded.m_7770_().getString());
        // All four spawned cultivators must still be present after the reload.
        assertEquals(4, game.entities().size());

        // A spawn egg used on a block hatches its cultivator on top of it.
        game.give("deep_ice_lotus", 1);
        // The lotus gives the egg a block to be used on. The cultivator must stand at y 65, one
        // above the block at 64.
        game.useBlock(6, 64, 6);
        game.give("demonic_cultivator_spawn_egg", 1);
        game.useBlock(6, 64, 6);
        assertTrue(game.entities().stream().anyMatch(e -> e instanceof DemonicCultivatorEntity && e.m_20186_() == 65.0D));

        // The weapon pool arms some spawns with the sword and leaves the rest unarmed.
        Set<Item> held = new HashSet<>();
        // The held items of twelve spawns are collected, and the set must be exactly
        // Items.f_41852_ for the unarmed ones plus the sword.
        for (int i = 0; i < 12; i++) {
            held.add(((WanderingCultivator) game.spawn("wandering_cultivator")).m_6844_(EquipmentSlot.MAINHAND).m_41720_());
        }
        assertEquals(Set.of(Items.f_41852_, ModItems.COMMON_SPIRITUAL_SWORD.get()), held);
    }
}
