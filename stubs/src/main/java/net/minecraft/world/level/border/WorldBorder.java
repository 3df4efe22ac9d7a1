package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft's WorldBorder (host): a square around the origin. */
public class WorldBorder {
    private final double halfSize = 2.9999984E7D;

    /** isWithinBounds. */
    public boolean m_61937_(BlockPos pos) {
        return Math.abs(pos.m_123341_() + 0.5D) < halfSize && Math.abs(pos.m_123343_() + 0.5D) < halfSize;
    }
}
