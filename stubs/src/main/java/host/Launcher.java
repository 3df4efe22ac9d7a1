/*
 * Plays the game by typed lines: each trimmed, non-blank stdin line goes to run, where a leading
 * slash goes straight to Game.command and otherwise the first word picks the action. Any
 * RuntimeException, a bad number or a missing word included, is printed after "!" and the loop
 * goes on. EOF or quit saves through Game.quit.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's launcher (host). Plays the mod by typed lines:
 * {@code java -cp <stubs jar, its libs, mod jar> host.Launcher [worldDir]}.
 * Loads the mod, logs the operator player in, then reads one action per line from stdin and prints
 * what the player is told. EOF or {@code quit} saves and exits.
 */
public final class Launcher {
    private static final String HELP = """
            /COMMAND ...        run a command as the player (operator)
            say TEXT            chat
            tick [N]            let N game ticks pass (default 1; 20 = one second)
            key NAME            press and release a key: mapping name (e.g. cultivation_menu), letter, escape, enter, f5
            hold-key NAME / release-key NAME   keep a key down / let it go
            screen              show the open screen (numbered widgets and its text), or the HUD text, the
                                sounds playing and the particles (by kind: how many, around which point)
            click N / click X Y   click widget N of the screen / click screen point X Y (e.g. on a colour wheel)
            point X Y           move the mouse to screen point X Y (e.g. over the power wheel)
            scroll X Y DELTA    turn the mouse wheel over screen point X Y (DELTA 1 scrolls up a step, -1 down)
            type TEXT           type into the focused field
            slots / slot N [shift]   list the open container's filled slots / click slot N (shift-click)
            give ID [COUNT]     give items (bare ids are the mod's)
            hold SLOT           select hotbar slot 0-8
            use                 right-click with the held item (then tick for eating)
            block X Y Z         right-click the block there, or place the held block item there
            break X Y Z         break the block there (drops as its loot table says)
            walk X Z            walk toward that point at the player's movement speed, a step each tick,
                                until there (stops early on death, an open screen or a step that gets no closer)
            dimension ID        go to overworld, the_nether or the_end (PlayerChangedDimensionEvent)
            spawn TYPE          spawn a mob two blocks away (the mod's, or minecraft's zombie, ravager,
                                wither, pillager, iron_golem, ghast)
            entities            list entities with their ids
            attack ID / interact ID   hit or right-click an entity
            relog / respawn     log out and in again / die and respawn
            login NAME / logout NAME   log another player in (server side only) / out
            as NAME /COMMAND    run a command as that other player
            help / quit""";

    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        // Without an argument the world folder is "run", resolved against the working directory.
        Path world = Path.of(args.length > 0 ? args[0] : "run");
        Game game = new Game(world).echo(line -> System.out.println("> " + line));
        game.login();
        System.out.println("World " + game.worldDir() + ": logged in as " + Game.PLAYER_NAME + ". Type help.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                run(game, line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        game.quit();
        System.out.println("Saved.");
    }

    private static void run(Game game, String line) {
        if (line.startsWith("/")) {
            game.command(line);
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "say" -> game.chat(rest);
            case "tick" -> game.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "key" -> game.pressKey(rest);
            case "hold-key" -> game.holdKey(rest, true);
            case "release-key" -> game.holdKey(rest, false);
            case "screen" -> print(game.describeScreen());
            case "click" -> {
                if (words.length > 2) game.clickAt(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                else game.click(Integer.parseInt(rest));
            }
            case "point" -> game.point(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "scroll" -> game.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "type" -> game.type(rest);
            case "slots" -> print(game.describeMenu());
            case "slot" -> game.clickSlot(Integer.parseInt(words[1]), words.length > 2 && words[2].equals("shift"));
            case "give" -> game.give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "hold" -> game.hold(Integer.parseInt(rest));
            case "use" -> game.use();
            case "break" -> game.breakBlock(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "block" -> game.useBlock(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            case "walk" -> game.walk(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "dimension" -> game.changeDimension(rest);
            case "spawn" -> System.out.println("Spawned #" + game.spawn(rest).m_19879_());
            case "entities" -> print(game.describeEntities());
            case "attack" -> game.attack(Integer.parseInt(rest));
            case "interact" -> game.interact(Integer.parseInt(rest));
            case "relog" -> game.relog();
            case "respawn" -> game.respawn();
            case "login" -> game.loginOther(rest);
            case "logout" -> game.logoutOther(rest);
            case "as" -> game.commandAs(words[1], rest.substring(words[1].length()).strip());
            case "help" -> {
                System.out.println(HELP);
                for (KeyMapping mapping : Game.keyMappings()) {
                    // The short name is what "key" takes; the label is the mapping's translated name, not its key.
                    String name = mapping.name().substring(mapping.name().lastIndexOf('.') + 1);
                    System.out.println("  key " + name + " = " + mapping.m_90863_().getString()
                            + " (" + Component.m_237115_(mapping.name()).getString() + ")");
                }
            }
            default -> System.out.println("? unknown: " + words[0] + " (type help)");
        }
    }

    private static void print(List<String> lines) {
        lines.forEach(System.out::println);
    }
}
