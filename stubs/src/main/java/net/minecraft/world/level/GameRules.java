package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's GameRules (host); only the rule the mod reads, settable by the host. */
public class GameRules {
    /** doMobSpawning. */
    public static final GameRules.Key<GameRules.BooleanValue> f_46134_ = new GameRules.Key<>("doMobSpawning", true);

    private final Map<GameRules.Key<GameRules.BooleanValue>, Boolean> values = new HashMap<>();

    /** getBoolean. */
    public boolean m_46207_(GameRules.Key<GameRules.BooleanValue> key) {
        return values.getOrDefault(key, key.defaultValue);
    }

    /** Host-internal: changes a boolean rule. */
    public void set(GameRules.Key<GameRules.BooleanValue> key, boolean value) {
        values.put(key, value);
    }

    /** Names one rule. */
    public static final class Key<T> {
        private final String name;
        private final boolean defaultValue;

        Key(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Type marker of boolean rules. */
    public static final class BooleanValue {
        private BooleanValue() {
        }
    }
}
