package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Stand-in for Forge's mod loading context (host). Registering a config loads it at once from
 * {@code <configDir>/<file>}: the host is one process with both sides, so values are ready before
 * any player exists on either side.
 */
public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** Host-internal: folder holding the TOML files ({@code config/} under the working directory by default). */
    public static Path configDir = Path.of("config");
    /** Host-internal: id of the mod being loaded, the namespace of ids it registers by path only. */
    public static String activeModId = "xianxia_cultivation";
    private static final java.util.Map<String, ForgeConfigSpec> CONFIGS = new java.util.LinkedHashMap<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        CONFIGS.put(fileName, spec);
        spec.load(configDir.resolve(fileName));
    }

    /** Host-internal: loads every registered config again from {@code dir} (a new world folder). */
    public static void reloadConfigs(Path dir) {
        configDir = dir;
        CONFIGS.forEach((fileName, spec) -> spec.load(dir.resolve(fileName)));
    }
}
