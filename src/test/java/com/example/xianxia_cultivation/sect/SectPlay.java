package com.example.xianxia_cultivation.sect;

import java.nio.file.Path;
import java.util.List;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;

import host.Game;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;

/** Shared steps for the sect tests: a cultivator at the sect screen, widgets found by their label. */
final class SectPlay {
    private SectPlay() {
    }

    /** Logs Dev in as a Foundation Establishment cultivator (7000 max Qi) holding {@code qi}. */
    static Game cultivator(Path world, int qi) {
        Game game = new Game(world);
        game.login();
        game.command("/css set realm 2 1");
        if (qi > 0) game.command("/css add qi " + qi);
        return game;
    }

    /** Logs another cultivator in (server side only). */
    static ServerPlayer other(Game game, String name) {
        ServerPlayer other = game.loginOther(name);
        game.commandAs(name, "/css set realm 2 1");
        return other;
    }

    /** Opens the sect screen with key O and founds a sect, as the player would. */
    static void found(Game game, String name) {
        game.pressKey("o");
        click(game, "Sect Name");
        game.type(name);
        click(game, "Found Sect");
    }

    static void click(Game game, String label) {
        game.describeScreen(); // draws a frame, as the player sees it before clicking
        List<AbstractWidget> widgets = game.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).m_6035_().getString().equals(label)) {
                game.click(i);
                return;
            }
        }
        throw new AssertionError("No widget " + label + " in " + game.describeScreen());
    }

    /** Whether the labelled widget is shown and can be clicked. */
    static boolean active(Game game, String label) {
        game.describeScreen();
        return game.widgets().stream().anyMatch(w -> w.m_6035_().getString().equals(label) && w.f_93623_);
    }

    static void enter(Game game, String field, String text) {
        click(game, field);
        game.type(text);
    }

    static ICultivationData data(ServerPlayer player) {
        return player.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    static SectManager manager(Game game) {
        return SectManager.get(game.server().m_129783_());
    }

    static Sect sect(Game game, String name) {
        return manager(game).getSect(name).orElseThrow(() -> new AssertionError("No sect " + name));
    }
}
