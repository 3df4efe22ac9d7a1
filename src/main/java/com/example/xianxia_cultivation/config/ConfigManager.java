package com.example.xianxia_cultivation.config;

import com.example.xianxia_cultivation.client.ClientConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Registers every config spec of the mod. The gameplay ones are COMMON configs because both sides
 * read them: player data built on the client reads talent, trait and attribute values too. The
 * display settings are a CLIENT config.
 */
public final class ConfigManager {
    private ConfigManager() {
    }

    public static void register() {
        ModLoadingContext context = ModLoadingContext.get();
        context.registerConfig(ModConfig.Type.COMMON, ProgressionConfig.SPEC, "xianxia_cultivation-progression.toml");
        context.registerConfig(ModConfig.Type.COMMON, MobSpawnsConfig.SPEC, "xianxia_cultivation-mob_spawns.toml");
        context.registerConfig(ModConfig.Type.COMMON, TalentsAndTraitsConfig.SPEC, "xianxia_cultivation-talents_and_traits.toml");
        context.registerConfig(ModConfig.Type.COMMON, PillsAndAlchemyConfig.SPEC, "xianxia_cultivation-pills_and_alchemy.toml");
        context.registerConfig(ModConfig.Type.COMMON, PlayerAttributesConfig.SPEC, "xianxia_cultivation-player_attributes.toml");
        context.registerConfig(ModConfig.Type.COMMON, KarmaConfig.SPEC, "xianxia_cultivation-karma.toml");
        context.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "xianxia_cultivation-client.toml");
    }
}
