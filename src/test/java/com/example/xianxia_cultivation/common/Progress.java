package com.example.xianxia_cultivation.common;

import java.util.List;

import com.example.xianxia_cultivation.capability.Awakening;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;

import host.Game;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

/** Steps shared by the progression tests: awaken through character creation, read the data, wait. */
final class Progress {
    private Progress() {
    }

    static ICultivationData data(Game game) {
        return game.player().getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    /** Eats the pill, then clicks through character creation as "Li Wei" with default choices. */
    static ICultivationData awaken(Game game) {
        Awakening.awaken(game);
        Awakening.click(game, "Next");
        Awakening.click(game, "Next");
        type(game, "First Name", "Li");
        type(game, "Surname", "Wei");
        Awakening.click(game, "Confirm");
        return data(game);
    }

    static void type(Game game, String field, String text) {
        game.describeScreen();
        List<AbstractWidget> widgets = game.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i) instanceof EditBox && widgets.get(i).m_6035_().getString().equals(field)) {
                game.click(i);
                game.type(text);
                return;
            }
        }
        throw new AssertionError("No field " + field);
    }

    /** Full health, then Qi filled and dao set, so a breakthrough may be asked for. */
    static void ready(Game game, double dao) {
        ICultivationData data = data(game);
        game.player().m_21153_(game.player().m_21233_());
        data.setQi(data.getMaxQi());
        data.setDaoComprehension(dao);
    }

    /** Whether any told line contains the text. */
    static boolean told(Game game, int mark, String text) {
        return game.toldSince(mark).stream().anyMatch(line -> line.contains(text));
    }
}
