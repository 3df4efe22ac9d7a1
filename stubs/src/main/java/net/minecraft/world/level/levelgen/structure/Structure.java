package net.minecraft.world.level.levelgen.structure;

/** Stand-in for Minecraft's Structure (host); only its identity is used, through tags. */
public class Structure {
}
