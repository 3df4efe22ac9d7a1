package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for the host's MultiBufferSource: hands out vertex sinks per render type. Only what the mod calls. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    /** The batching source; nothing is drawn, so every type shares one sink and ending a batch does nothing. */
    class BufferSource implements MultiBufferSource {
        private final BufferBuilder sink = new BufferBuilder();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return sink;
        }

        /** endBatch */
        public void m_109911_() {
        }

        /** endBatch(RenderType) */
        public void m_109912_(RenderType renderType) {
        }
    }
}
