package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's ItemCooldowns (host); cooldowns keyed per Item, counted down by the owner's tick. */
public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    /** isOnCooldown. */
    public boolean m_41519_(Item item) {
        return remaining.getOrDefault(item, 0) > 0;
    }

    /** addCooldown: replaces any running cooldown for the item. */
    public void m_41524_(Item item, int ticks) {
        if (ticks > 0) {
            remaining.put(item, ticks);
        }
    }

    /** Host-internal: one tick passes; ended cooldowns are dropped. */
    public void tick() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
