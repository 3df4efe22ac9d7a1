/*
 * Drives a logged-in client in a fresh temporary world for each test, using key presses, held
 * keys, widget clicks, scrolling and ticks. It then checks the open screen or HUD description, the
 * static ClientConfig values, the server player's cultivation capability, and the particles and
 * sounds the client currently lists. Each test builds a Game in start() and quits it in stop().
 * stop() also restores the key guide flag that one test switches off. The helpers set realm and
 * stage by command, read the capability, and reduce particles and sounds to simple class names, so
 * assertions compare plain strings.
 */
package com.example.xianxia_cultivation.client;

import static com.example.xianxia_cultivation.client.ClientPlay.click;
import static com.example.xianxia_cultivation.client.ClientPlay.screenName;
import static com.example.xianxia_cultivation.client.ClientPlay.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.client.render.layer.DragonHornsLayer;
import com.example.xianxia_cultivation.client.render.layer.QiFistRenderLayer;
import com.example.xianxia_cultivation.registry.ModParticles;

import host.Game;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

/**
 * Key mappings, menu tabs, guide, elder screens, and the per-frame client work the
 * host runs after each client tick (HUD overlays, entity renderers and layers, particles, sounds).
 */
class ClientJobsTest {
    /**
     * JUnit hands each test a new directory for the world, so saved cultivation data never carries
     * from one test to the next.
     */
    @TempDir
    Path world;
    Game game;

    @BeforeEach
    void start() {
        game = new Game(world);
        game.login();
    }

    @AfterEach
    void stop() {
        game.quit();
        // The settings test clicks the key guide off, and the flag is static, so it is set back
        // here before the next test runs in the same JVM.
        ClientConfig.showKeybindHUD = true;
    }

    /**
     * Uses the mod's own realm command, then gives it two ticks to take effect before the caller
     * presses keys or reads screens and data.
     */
    private void cultivator(int realm, int stage) {
        game.command("/css set realm " + realm + " " + stage);
        game.tick(2);
    }

    private ICultivationData data() {
        // Reads the capability on the server-side player; if the player has none this yields null
        // and the caller's next call fails.
        return game.player().getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    private List<String> particles() {
        // Maps every particle the client currently lists to its simple class name, so a test can
        // look for a kind such as QiAuraParticle by name.
        return Minecraft.m_91087_().f_91061_.particles().stream().map(p -> p.getClass().getSimpleName()).toList();
    }

    private List<String> sounds() {
        // Same reduction for the sounds the client lists as playing, e.g. QiAuraLoopSound while Qi
        // is gathered.
        return Minecraft.m_91087_().m_91106_().playing().stream().map(s -> s.getClass().getSimpleName()).toList();
    }

    @Test
    void everyKeyMappingIsRegisteredAndOpensItsScreen() {
        // A mortal gets neither the sect screen nor the power wheel.
        game.pressKey("sect_menu");
        game.pressKey("power_menu");
        // Both keys are pressed before this single check, so null shows that neither of them
        // opened anything for a mortal.
        assertNull(game.screen());

        // From here on the player is a Qi Condensation stage 1 cultivator, and each screen is
        // closed with escape before the next key, so every check sees only the screen that key
        // opened.
        cultivator(1, 1);
        game.pressKey("cultivation_menu");
        assertTrue(shown(game).contains("Realm: Qi Condensation - Stage 1"), () -> shown(game));
        game.pressKey("escape");
        game.pressKey("skills_menu");
        assertTrue(shown(game).contains("Skill Slots"), () -> shown(game));
        game.pressKey("escape");
        game.pressKey("sect_menu");
        assertTrue(shown(game).contains("You belong to no sect."), () -> shown(game));
        game.pressKey("escape");
        game.pressKey("guide_menu");
        assertEquals("GuideMenuScreen", screenName(game));
        game.pressKey("escape");
        game.pressKey("power_menu");
        assertTrue(shown(game).contains("Choose a power"), () -> shown(game));
        game.pressKey("escape");
        assertNull(game.screen());

        // Captures everything told so far; its size marks where the messages from the following
        // key presses begin.
        List<String> told = game.toldSince(0);
        game.pressKey("sword_flight");
        game.holdKey("gather_qi", true);
        // The meditation key is held down for twenty ticks rather than tapped, then released, so
        // its message has time to arrive.
        game.tick(20);
        game.holdKey("gather_qi", false);
        List<String> now = game.toldSince(told.size());
        // At stage 1 sword flight is refused with the stage it needs, while meditation starts
        // normally.
        assertTrue(now.contains("[action bar] Sword flight needs Qi Condensation stage 5."), now::toString);
        assertTrue(now.contains("[action bar] Meditating... gathering Qi."), now::toString);
    }

    @Test
    void menuTabsShowTheDataAndSettingsAndSkillsWork() {
        // A mortal's menu opens on Missions and the cultivator tabs stay shut.
        game.pressKey("cultivation_menu");
        assertTrue(shown(game).contains("Beyond Mortality"), () -> shown(game));
        click(game, "Status");
        // No realm line after clicking Status shows the tab stayed shut for a mortal.
        assertFalse(shown(game).contains("Realm:"), () -> shown(game));
        game.pressKey("escape");

        cultivator(1, 1);
        game.pressKey("cultivation_menu");
        click(game, "Talents & Traits");
        assertTrue(shown(game).contains("Talent and Traits"), () -> shown(game));
        click(game, "Constitution");
        assertTrue(shown(game).contains("Transformations"), () -> shown(game));
        click(game, "Missions");
        assertTrue(shown(game).contains("Beyond Mortality"), () -> shown(game));
        click(game, "Settings");
        click(game, "Key Guide: On");
        // The click flips the static flag that stop() later restores.
        assertFalse(ClientConfig.showKeybindHUD);
        // Each click takes the label the button currently shows, cycling Full, Off, Reduced: three
        // clicks starting from Full end on Full again, which the mode and label checks confirm.
        click(game, "Particles: Full");
        click(game, "Particles: Off");
        click(game, "Particles: Reduced");
        assertEquals(ClientConfig.CustomParticleMode.FULL, ClientConfig.customParticleMode());
        assertTrue(shown(game).contains("Particles: Full"), () -> shown(game));
        game.pressKey("escape");
        // With no screen open this reads the HUD, and with the key guide switched off above,
        // Gather Qi no longer appears there.
        assertFalse(shown(game).contains("Gather Qi"), () -> shown(game));

        // The ability and 200 Qi are granted first, so Activate is offered and succeeds.
        game.command("/css add ability qi_fist");
        game.command("/css add qi 200");
        game.pressKey("skills_menu");
        click(game, "Qi Fist");
        int mark = game.told().size();
        click(game, "Activate");
        assertEquals(List.of("[action bar] Qi Fist enabled."), game.toldSince(mark));
        // The click reaches the server-side data, which data() reads directly.
        assertTrue(data().isQiFistActive());
        game.pressKey("escape");
        // Four ticks after closing the menu give the active fist time to put aura particles on the
        // client.
        game.tick(4);
        assertTrue(particles().contains("QiAuraParticle"), particles()::toString);

        // True flight starts enabled at Nascent Soul and is switched from its skill.
        cultivator(4, 1);
        game.pressKey("skills_menu");
        click(game, "Movement");
        // Only one card fits at this size, so the list is scrolled down to the second.
        var card = game.widgets().stream().filter(w -> w.m_6035_().getString().equals("Sword Flight")).findFirst().orElseThrow();
        // The scroll happens at the card's own x and y so the list under that point moves; a
        // negative amount moves it down, bringing True Flight into reach of click.
        game.scroll(card.m_252754_(), card.m_252907_(), -5);
        click(game, "True Flight");
        // Because flight starts enabled, the button offered is Deactivate, and it switches flight
        // off.
        click(game, "Deactivate");
        assertFalse(data().isFlightEnabled());
    }

    @Test
    void particleModeOffStopsTheQiFistSparksButNotTheSuppressionMotes() {
        cultivator(1, 1);
        game.command("/css add ability qi_fist");
        game.command("/css add qi 200");
        game.pressKey("cultivation_menu");
        click(game, "Settings");
        // The mode starts at Full in this test, so one click moves it to Off.
        click(game, "Particles: Full");
        assertEquals(ClientConfig.CustomParticleMode.OFF, ClientConfig.customParticleMode());
        click(game, "Skills");
        click(game, "Qi Fist");
        click(game, "Activate");
        game.pressKey("escape");
        game.tick(6);
        assertTrue(data().isQiFistActive());
        // Six ticks with Qi Fist active still leave the client with no particles at all.
        assertTrue(particles().isEmpty(), particles()::toString);
        var engine = Minecraft.m_91087_().f_91061_;
        // The same engine call returns null for the red fist particle but an object for the
        // suppression particle, so Off refuses one kind at creation and lets the other through.
        assertNull(engine.m_107370_(ModParticles.fist(AuraColor.RED), 0, 65, 0, 0, 0, 0));
        assertTrue(engine.m_107370_(ModParticles.QI_SUPPRESSION.get(), 0, 65, 0, 0, 0.1D, 0).m_107276_());
    }

    @Test
    void guideOpensEachCategoryAndTheItemsPageShowsBothRecipes() {
        // Each round opens the guide afresh, enters a category, goes Back to the guide menu and
        // escapes, so the next round starts with no screen open.
        for (String category : List.of("Cultivation", "Progression", "Enemies", "Skills", "Items")) {
            game.pressKey("guide_menu");
            click(game, category);
            String page = shown(game);
            assertTrue(page.contains("Guide: " + category), page);
            if (category.equals("Items")) {
                // Only the Items page is also checked for both recipe names.
                assertTrue(page.contains("Alchemy Cauldron") && page.contains("Common Spiritual Sword"), page);
            }
            click(game, "Back");
            assertEquals("GuideMenuScreen", screenName(game));
            game.pressKey("escape");
        }
    }

    @Test
    void leavingTheElderTopicOrDialogueStartsNoTraining() {
        cultivator(2, 1);
        int elder = game.spawn("anciao_desconhecido").m_19879_();
        // Interacting with the spawned elder opens its topic screen, and Leave closes it with
        // nothing open afterwards.
        game.interact(elder);
        assertEquals("UnknownElderTopicScreen", screenName(game));
        click(game, "Leave");
        assertNull(game.screen());

        game.interact(elder);
        click(game, "Realm Suppression");
        assertEquals("NPCDialogueScreen", screenName(game));
        // Leaving mid-dialogue sends nothing.
        click(game, "Leave");
        // This searches the whole told list rather than a slice, so the training message must not
        // have appeared at any point.
        assertFalse(game.told().contains("Realm Suppression training has begun."));
    }

    @Test
    void hudRenderersParticlesAndLoopSoundsRunEachFrame() {
        // Stage 5 is the one the flight refusal asked for above, so the sword flight key works
        // later in this test.
        cultivator(1, 5);
        game.pressKey("cultivation_menu");
        click(game, "Missions");
        // Tracking the main mission puts it on the HUD, and the added comprehension then shows
        // beside it as a +2 line.
        click(game, "Track");
        game.pressKey("escape");
        game.command("/css add comprehension 2");
        String hud = shown(game);
        assertTrue(hud.contains("Main: Beyond Mortality") && hud.contains("+2 Dao Comprehension"), hud);

        // Player layers are added to both skin renderers; in third person the local player is drawn too.
        for (var renderer : Minecraft.m_91087_().m_91290_().playerRenderers().values()) {
            var layers = ((LivingEntityRenderer<?, ?>) renderer).f_115291_;
            assertTrue(layers.stream().anyMatch(l -> l instanceof DragonHornsLayer)
                    && layers.stream().anyMatch(l -> l instanceof QiFistRenderLayer), layers::toString);
        }
        // Switches to the third-person free look view before gathering Qi, so the local player's
        // effects run.
        game.pressKey("f5");
        game.holdKey("gather_qi", true);
        boolean sparks = false;
        // A particle need not be alive on any given tick, so the loop ORs over forty ticks and
        // passes if any tick had one.
        for (int i = 0; i < 40; i++) {
            game.tick(1);
            sparks |= !particles().isEmpty();
        }
        assertTrue(sparks && sounds().contains("QiAuraLoopSound"), sounds()::toString);
        game.holdKey("gather_qi", false);
        // Sixty ticks after release give the loop sound time to end.
        game.tick(60);
        assertFalse(sounds().contains("QiAuraLoopSound"), sounds()::toString);

        // A common spirit sword is given and held in slot 0 before the flight key, which is
        // pressed twice, two ticks apart, to start and then stop the flight loop sound.
        game.give("espada_espiritual_comum", 1);
        game.hold(0);
        game.pressKey("sword_flight");
        game.tick(2);
        assertTrue(sounds().contains("CultivatorFlightLoopSound"), sounds()::toString);
        game.pressKey("sword_flight");
        game.tick(2);
        assertFalse(sounds().contains("CultivatorFlightLoopSound"), sounds()::toString);

        // A fight last: the mob may win it.
        int mob = game.spawn("wandering_cultivator").m_19879_();
        game.attack(mob);
        game.tick(1);
        // One tick after the attack, the HUD names the mob, the damage number list is filled, and
        // a line of digits with an optional ! appears under the world label.
        assertTrue(shown(game).contains("world | Wandering Cultivator"), () -> shown(game));
        assertFalse(ClientDamageNumbers.numbers().isEmpty());
        assertTrue(game.describeScreen().stream().anyMatch(line -> line.matches("  world \\| [0-9.,]+!?")),
                () -> shown(game));
    }
}
