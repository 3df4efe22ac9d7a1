package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;

/** Stand-in for Minecraft's biome tags (host); only the one the mod uses. */
public final class BiomeTags {
    /** IS_MOUNTAIN */
    public static final TagKey<Biome> f_207606_ = TagKey.vanilla("worldgen/biome", "is_mountain");

    private BiomeTags() {
    }
}
