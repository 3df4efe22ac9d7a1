package com.example.xianxia_cultivation.mission;

import java.util.List;
import java.util.regex.Pattern;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.registry.ModItems;

import host.Game;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;

/** Player actions shared by the mission tests (missions, elder, scroll, Qi Fist). */
public final class Play {
    private static final Pattern NOTE = Pattern.compile(" {2}\\| [A-Z]");

    private Play() {
    }

    public static ICultivationData data(Game game) {
        return game.player().getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    public static MissionStatus status(Game game, int missionId) {
        return com.example.xianxia_cultivation.common.CultivationQuestManager.status(data(game), missionId);
    }

    public static int count(Game game, Item item) {
        return game.player().m_150109_().m_18947_(item);
    }

    /** Clicks the first visible widget whose label is {@code label}. */
    public static void click(Game game, String label) {
        game.describeScreen(); // look first: the screen sets its buttons up as it draws
        List<AbstractWidget> widgets = game.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            if (widgets.get(i).m_6035_().getString().equals(label)) {
                game.click(i);
                return;
            }
        }
        throw new AssertionError("No widget " + label + " in " + game.describeScreen());
    }

    public static boolean shows(Game game, String label) {
        game.describeScreen();
        return game.widgets().stream().anyMatch(widget -> widget.m_6035_().getString().equals(label));
    }

    /** Opens the cultivation menu (key H) on the Missions tab, on the given sub-tab. */
    public static void missions(Game game, String subTab) {
        if (game.screen() == null) game.pressKey("cultivation_menu");
        click(game, "Missions");
        click(game, subTab);
    }

    /**
     * At Foundation Establishment 1, with the automatic secondary missions started, takes the
     * elder's constitution topic to its end; returns the elder's id.
     */
    public static int acceptConstitutionTrials(Game game) {
        game.command("/css set realm 2 1");
        game.tick(20);
        int elder = game.spawn("anciao_desconhecido").m_19879_();
        talkTo(game, elder);
        click(game, "Constitution Awakening");
        talkThrough(game);
        return elder;
    }

    /** Opens the Secondary tab on the constitution mission: the list scrolled to its end, the bottom row. */
    public static void selectConstitutionMission(Game game) {
        missions(game, "Secondary");
        for (int turn = 0; turn < 13; turn++) game.scroll(60, 120, -1);
        game.clickAt(60, 160);
    }

    /** Starts the ready constitution trial from the Secondary tab. */
    public static void startConstitutionTrial(Game game) {
        selectConstitutionMission(game);
        click(game, "Start Trial");
        game.pressKey("escape");
    }

    /** Hits the elder's projection until the strength trial is complete (or 40 hits). */
    public static void passStrengthTrial(Game game) {
        Entity projection = only(game, "Projection");
        for (int hit = 0; hit < 40 && !game.told().contains("Strength trial complete!"); hit++) {
            game.attack(projection.m_19879_());
            game.tick(11);
        }
    }

    /** Walks up to the entity (it may have wandered off) and right-clicks it. */
    public static void talkTo(Game game, int id) {
        Entity target = game.player().m_284548_().m_6815_(id);
        game.player().m_6021_(target.m_20185_() + 1.0D, target.m_20186_(), target.m_20189_());
        game.interact(id);
    }

    /** Clicks through the elder's dialogue (first button each time) until it closes. */
    public static void talkThrough(Game game) {
        for (int i = 0; i < 30 && game.screen() != null; i++) {
            game.click(0);
        }
    }

    /** Reads the Qi Fist scroll: each note is hit in the zone, or with a wrong key when failing. */
    public static void playScroll(Game game, boolean succeed) {
        game.give("qi_fist_scroll", 1);
        game.hold(slotOf(game, ModItems.QI_FIST_SCROLL.get()));
        game.use();
        for (int note = 0; note < 6 && game.screen() != null; note++) {
            game.tick(44);
            String letter = game.describeScreen().stream().filter(line -> NOTE.matcher(line).matches())
                    .findFirst().orElseThrow().substring(4);
            game.pressKey(succeed ? letter : letter.equals("Q") ? "W" : "Q");
        }
    }

    private static int slotOf(Game game, Item item) {
        for (int slot = 0; slot < 9; slot++) {
            if (game.player().m_150109_().m_8020_(slot).m_150930_(item)) return slot;
        }
        throw new AssertionError("not in hotbar");
    }

    public static Entity only(Game game, String name) {
        return game.entities().stream().filter(entity -> entity.m_7755_().getString().contains(name))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name + " in " + game.describeEntities()));
    }
}
