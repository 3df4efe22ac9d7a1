package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's identified HUD overlay (host). */
public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
