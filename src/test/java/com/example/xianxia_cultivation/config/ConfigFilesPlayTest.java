/*
 * Checks that the mod writes its seven TOML config files into the world's config folder and reads
 * edited values on the next login. The first game confirms the files exist and checks one default
 * karma threshold, then quits. Text replacements are made in the files, and a second game on the
 * same world checks the new karma threshold, base health and client particle mode. Finally a click
 * on the settings button must write the next particle mode back into the client file.
 */
package com.example.xianxia_cultivation.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.Awakening;
import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.client.ClientConfig;

import host.Game;

/** Every config is written as TOML with its defaults, and an edited file is what the mod then reads. */
class ConfigFilesPlayTest {
    @TempDir
    Path world;

    /**
     * Fails and prints the whole file if the expected default text is missing. A changed default
     * or format therefore shows up here instead of as a replace that changes nothing.
     */
    private void edit(String file, String from, String to) throws IOException {
        Path path = world.resolve("config/xianxia_cultivation-" + file + ".toml");
        String text = Files.readString(path);
        assertTrue(text.contains(from), text);
        Files.writeString(path, text.replace(from, to));
    }

    @Test
    void configFilesHoldDefaultsAndEditedValuesAreRead() throws IOException {
        Game game = Awakening.login(world);
        for (String name : new String[] {"progression", "mob_spawns", "talents_and_traits", "pills_and_alchemy",
                "player_attributes", "karma", "client"}) {
            assertTrue(Files.isRegularFile(world.resolve("config/xianxia_cultivation-" + name + ".toml")), name);
        }
        // With the default threshold of 300, karma of exactly 300 already counts as righteous.
        assertEquals(KarmaStanding.RIGHTEOUS, KarmaStanding.fromKarma(300));
        game.quit();

        edit("karma", "demonicHostileAtKarma = 300", "demonicHostileAtKarma = 500");
        edit("player_attributes", "cultivatorBaseHealth = 30.0", "cultivatorBaseHealth = 100.0");
        edit("client", "customParticleMode = \"FULL\"", "customParticleMode = \"OFF\"");
        Game again = Awakening.login(world);
        // After raising the threshold to 500, karma 300 drops to neutral and 500 is righteous, so
        // reaching the threshold is enough.
        assertEquals(KarmaStanding.NEUTRAL, KarmaStanding.fromKarma(300));
        assertEquals(KarmaStanding.RIGHTEOUS, KarmaStanding.fromKarma(500));
        // Realm 1 stage 1 makes the player a cultivator, so the edited base health of 100 applies.
        again.command("/css set realm 1 1");
        assertTrue(again.player().m_21233_() >= 100.0F, () -> "max health " + again.player().m_21233_());
        assertEquals(ClientConfig.CustomParticleMode.OFF, ClientConfig.customParticleMode());
        // The settings button shows the file's mode and a click moves it on, back into the file.
        again.pressKey("cultivation_menu");
        Awakening.click(again, "Settings");
        // The button label names the current mode, and a click moves OFF on to REDUCED.
        Awakening.click(again, "Particles: Off");
        assertEquals(ClientConfig.CustomParticleMode.REDUCED, ClientConfig.customParticleMode());
        assertTrue(Files.readString(world.resolve("config/xianxia_cultivation-client.toml")).contains("\"REDUCED\""));
        again.quit();
    }
}
