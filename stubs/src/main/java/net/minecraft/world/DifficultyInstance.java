package net.minecraft.world;

/** Stand-in for Minecraft's DifficultyInstance (host); the mod only passes it through to spawns, so it carries no scaling. */
public class DifficultyInstance {
    public DifficultyInstance(Difficulty difficulty) {
    }
}
