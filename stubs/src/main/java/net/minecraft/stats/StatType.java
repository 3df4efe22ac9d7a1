package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's StatType (host): a family of statistics, one per value. */
public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    public StatType(String name) {
        this.name = name;
    }

    /** get(value): the (shared) statistic for the value. */
    public Stat<T> m_12902_(T value) {
        return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
    }

    /** Stat family name (host-internal). */
    public String getName() {
        return name;
    }
}
