package com.mojang.blaze3d.vertex;

/** Stand-in for the host's DefaultVertexFormat; only what the mod calls. */
public final class DefaultVertexFormat {
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
