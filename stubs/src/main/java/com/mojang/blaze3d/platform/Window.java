package com.mojang.blaze3d.platform;

/**
 * Stand-in for the host's Window: no real window exists, only a handle, a framebuffer size and a
 * gui scale that the host sets. Only what the mod calls plus host plumbing.
 */
public final class Window {
    private final long handle = 1L;
    private final int width = 854;
    private final int height = 480;
    private int guiScale = 2;

    /** getWindow: the (fake) native handle. */
    public long m_85439_() {
        return handle;
    }

    /** getScreenWidth */
    public int m_85443_() {
        return width;
    }

    /** getScreenHeight */
    public int m_85444_() {
        return height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return (width + guiScale - 1) / guiScale;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (height + guiScale - 1) / guiScale;
    }

}
