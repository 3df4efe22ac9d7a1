package net.minecraft.stats;

/** Stand-in for Minecraft's Stat (host): one statistic, a type paired with a value. */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    /** The family (host-internal). */
    public StatType<T> getType() {
        return type;
    }

    /** The counted value (host-internal). */
    public T getValue() {
        return value;
    }
}
