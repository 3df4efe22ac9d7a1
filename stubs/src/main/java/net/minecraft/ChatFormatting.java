package net.minecraft;

/**
 * Stand-in for Minecraft's ChatFormatting (host); only the colours the mod uses. Stored on styles,
 * never drawn.
 */
public enum ChatFormatting {
    DARK_PURPLE(0xAA00AA),
    GOLD(0xFFAA00),
    DARK_GRAY(0x555555),
    BLUE(0x5555FF),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** RGB colour (host-internal). */
    public int getColor() {
        return color;
    }
}
