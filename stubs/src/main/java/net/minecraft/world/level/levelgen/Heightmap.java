package net.minecraft.world.level.levelgen;

/** Stand-in for Minecraft's Heightmap (host); only the type the mod names. */
public final class Heightmap {
    private Heightmap() {
    }

    /** Which blocks count as the surface; the stand-in counts every non-air block. */
    public enum Types {
        MOTION_BLOCKING_NO_LEAVES
    }
}
