package com.mojang.blaze3d.vertex;

/** Stand-in for the host's VertexFormat (an opaque tag here); only what the mod calls. */
public class VertexFormat {
    /** Primitive modes. */
    public enum Mode {
        TRIANGLES, QUADS
    }
}
