package net.minecraft.world.level.biome;

/** Stand-in for Minecraft's Biome (host); only its identity is used, through keys and tags. */
public class Biome {
}
