package net.minecraftforge.client.gui.overlay;

/** Stand-in for Forge's in-game HUD (host): handed to every overlay; the overlays draw through GuiGraphics. */
public class ForgeGui {
}
