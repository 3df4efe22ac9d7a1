package net.minecraft.client.multiplayer;

/** Stand-in for the host's MultiPlayerGameMode. Only what the mod calls. */
public class MultiPlayerGameMode {
    /** getPickRange: the survival block reach. */
    public float m_105286_() {
        return 4.5F;
    }
}
