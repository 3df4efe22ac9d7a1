package net.minecraft.world.level.levelgen.structure;

/** Stand-in for Minecraft's StructureStart (host): whether a structure was found. */
public final class StructureStart {
    /** Host-internal: no structure. */
    public static final StructureStart INVALID = new StructureStart(false);
    /** Host-internal: a structure is there. */
    public static final StructureStart FOUND = new StructureStart(true);

    private final boolean valid;

    private StructureStart(boolean valid) {
        this.valid = valid;
    }

    /** isValid. */
    public boolean m_73603_() {
        return valid;
    }
}
