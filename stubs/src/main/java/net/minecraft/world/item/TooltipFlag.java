package net.minecraft.world.item;

/** Stand-in for Minecraft's TooltipFlag (host); the mod only receives it. */
public interface TooltipFlag {
    /** Host-internal: the flag for ordinary (non-advanced) tooltips. */
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
