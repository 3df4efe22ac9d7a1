package net.minecraft.client.particle;

/** Stand-in for the host's SpriteSet; sprites are not loaded, so it is only a handle the host passes to providers. */
public interface SpriteSet {
}
