package com.mojang.blaze3d.vertex;

/** Stand-in for the host's BufferUploader; drawing is a no-op. Only what the mod calls. */
public final class BufferUploader {
    private BufferUploader() {
    }

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
