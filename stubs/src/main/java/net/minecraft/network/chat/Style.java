package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Stand-in for Minecraft's text Style (host); stores the colour only, since the mod styles text
 * with colours alone and the host draws nothing.
 */
public final class Style {
    public static final Style EMPTY = new Style(null);

    private final Integer color;

    private Style(Integer color) {
        this.color = color;
    }

    /** RGB colour or null (host-internal). */
    public Integer getColor() {
        return color;
    }

    /** This style with the RGB colour, or none for null (host-internal). */
    public Style withColor(Integer rgb) {
        return new Style(rgb);
    }

    /** This style with the formatting's colour (host-internal). */
    public Style withFormat(ChatFormatting format) {
        return new Style(format.getColor());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style other && java.util.Objects.equals(color, other.color);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(color);
    }
}
