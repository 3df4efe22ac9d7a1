package net.minecraft.client.renderer;

/** Stand-in for the host's ShaderInstance (an opaque handle; nothing is compiled). */
public class ShaderInstance {
}
