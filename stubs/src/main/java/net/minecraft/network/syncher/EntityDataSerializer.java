package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataSerializer (host). Values are mirrored in-process, so it only
 * tags the value type; immutable values need no copy.
 */
public interface EntityDataSerializer<T> {
}
