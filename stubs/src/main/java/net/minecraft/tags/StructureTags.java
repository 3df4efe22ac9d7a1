package net.minecraft.tags;

import net.minecraft.world.level.levelgen.structure.Structure;

/** Stand-in for Minecraft's structure tags (host); only the one the mod uses. */
public final class StructureTags {
    /** VILLAGE */
    public static final TagKey<Structure> f_215889_ = TagKey.vanilla("worldgen/structure", "village");

    private StructureTags() {
    }
}
