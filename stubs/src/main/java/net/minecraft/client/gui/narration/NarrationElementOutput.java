package net.minecraft.client.gui.narration;

/** Stand-in for the host's NarrationElementOutput; narration is not spoken, so it holds nothing. */
public interface NarrationElementOutput {
}
