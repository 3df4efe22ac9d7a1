package com.example.xianxia_cultivation.capability;

import java.util.List;

import host.Game;
import net.minecraft.client.gui.components.AbstractWidget;

/** Shared steps: awaken Qi with the pill as a player would, and click widgets by their label. */
public final class Awakening {
    private Awakening() {
    }

    /** Starts a game on the folder and logs in; a screen left open by an earlier failed test is closed. */
    public static Game login(java.nio.file.Path world) {
        Game game = new Game(world);
        game.login();
        net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
        return game;
    }

    /** Eats a Qi Unlocking Pill and waits out the channel until the character creation screen opens. */
    public static void awaken(Game game) {
        game.give("qi_unlocking_pill", 1);
        game.hold(0);
        game.use();
        for (int i = 0; i < 40 && (game.screen() == null
                || !game.screen().getClass().getSimpleName().equals("CharacterCreationScreen")); i++) {
            game.tick(20);
        }
    }

    public static void click(Game game, String label) {
        game.describeScreen();
        List<AbstractWidget> widgets = game.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            String text = widgets.get(i).m_6035_().getString();
            if (text.equals(label) || text.equals("[" + label + "]")) {
                game.click(i);
                return;
            }
        }
        throw new AssertionError("No widget " + label + " in " + game.describeScreen());
    }
}
