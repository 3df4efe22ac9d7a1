package com.example.xianxia_cultivation.client;

import java.util.List;

import host.Game;
import net.minecraft.client.gui.components.AbstractWidget;

/** Shared steps for the client tests: what is on show, and clicking a widget by its label. */
final class ClientPlay {
    private ClientPlay() {
    }

    /** The open screen's (or HUD's) description as one string. */
    static String shown(Game game) {
        return String.join("\n", game.describeScreen());
    }

    static String screenName(Game game) {
        return game.screen() == null ? "none" : game.screen().getClass().getSimpleName();
    }

    static void click(Game game, String label) {
        game.describeScreen();
        List<AbstractWidget> widgets = game.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).m_6035_().getString().equals(label)) {
                game.click(i);
                return;
            }
        }
        throw new AssertionError("No widget " + label + " in " + shown(game));
    }
}
