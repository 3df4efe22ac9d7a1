package net.minecraft.world.level.material;

/** Stand-in for Minecraft's FluidState (host); the stand-in world has no fluids. */
public final class FluidState {
    /** Host-internal: the state of a cell without fluid. */
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    /** isEmpty. */
    public boolean m_76178_() {
        return this == EMPTY;
    }
}
