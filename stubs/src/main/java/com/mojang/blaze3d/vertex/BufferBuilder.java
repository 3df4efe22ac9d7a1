/*
 * Unlike the game's BufferBuilder, which writes each element into its byte buffer and throws when
 * begun twice, these calls drop their values and endVertex only counts vertices.
 */
package com.mojang.blaze3d.vertex;

/** Stand-in for the host's BufferBuilder: counts vertices and draws nothing; only what the mod calls. */
public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private boolean building;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        building = true;
        vertices = 0;
    }

    /** end */
    public RenderedBuffer m_231175_() {
        building = false;
        return new RenderedBuffer(vertices);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        if (building) {
            vertices++;
        }
    }

    /** The finished buffer handed to BufferUploader. */
    public record RenderedBuffer(int vertexCount) {
    }
}
