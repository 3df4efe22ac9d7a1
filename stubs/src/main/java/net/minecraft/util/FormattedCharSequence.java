package net.minecraft.util;

/**
 * Stand-in for Minecraft's FormattedCharSequence (host); a line of already-resolved text. The host
 * draws nothing, so only the plain text is kept.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    /** The resolved text (host-internal). */
    String plainText();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
