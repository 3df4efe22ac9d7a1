package net.minecraft.client;

/** Stand-in for the host's MouseHandler: the cursor position in window pixels, set by the host. */
public class MouseHandler {
    private double x;
    private double y;

    /** xpos */
    public double m_91589_() {
        return x;
    }

    /** ypos */
    public double m_91594_() {
        return y;
    }

    /** Host-internal: moves the cursor (window pixels). */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
