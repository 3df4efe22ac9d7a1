/*
 * Boots the mod in the host harness on a temporary world folder, logs in, runs /css get
 * progression as the player and checks that the single feedback line is translated. It then quits,
 * restarts on the same folder and expects identical feedback.
 */
package com.example.xianxia_cultivation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Game;
import net.minecraft.network.chat.Component;

/** Starts the mod in the host harness, runs a command as the player and reads what it was told. */
class LaunchSmokeTest {
    @TempDir
    Path world;

    @Test
    void commandFeedbackIsTranslatedAndSurvivesARestart() {
        Game game = new Game(world);
        game.login();
        game.tick(5);
        List<String> told = game.command("/css get progression");

        assertEquals(1, told.size(), () -> "told: " + told);
        String mortal = Component.m_237115_("cultivation.realm.mortal").getString();
        // If the lang file were missing, getString would return the key itself, so equality with
        // the key means translations never loaded.
        assertNotEquals("cultivation.realm.mortal", mortal, "lang file not loaded");
        assertTrue(told.get(0).contains(mortal), told.get(0));
        assertTrue(Files.isRegularFile(world.resolve("config/xianxia_cultivation-progression.toml")));

        game.quit();
        // The quit must have written the player file before the second Game reads the same folder.
        assertTrue(Files.isRegularFile(world.resolve("playerdata/" + Game.PLAYER_UUID + ".dat")));
        Game again = new Game(world);
        again.login();
        assertEquals(told, again.command("/css get progression"));
        again.quit();
    }
}
