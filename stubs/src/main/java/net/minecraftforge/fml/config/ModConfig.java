package net.minecraftforge.fml.config;

/** Stand-in for Forge's mod config descriptor (host); only the config kinds. */
public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
