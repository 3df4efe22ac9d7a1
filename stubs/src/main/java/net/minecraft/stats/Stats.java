package net.minecraft.stats;

import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's statistic types (host); only the one the mod awards. */
public final class Stats {
    /** ITEM_USED */
    public static final StatType<Item> f_12982_ = new StatType<>("used");

    private Stats() {
    }
}
