package com.example.xianxia_cultivation.client.damage;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/** Draws the floating damage numbers as camera-facing text that rises and fades out. */
public final class DamageNumberRenderer {
    private static final int NORMAL_COLOR = 0xFFFFFF;
    private static final int CRITICAL_COLOR = 0xFFC84D;
    private static final float BASE_SCALE = 0.025F;
    /** Total rise in blocks over a number's lifetime. */
    private static final double RISE = 0.6D;

    private DamageNumberRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        // The event fires for every stage; drawing after particles keeps the text above them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || ClientDamageNumbers.numbers().isEmpty()) {
            return;
        }

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        Font font = minecraft.f_91062_;
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        float partialTick = event.getPartialTick();

        for (ClientDamageNumbers.DamageNumber number : ClientDamageNumbers.numbers()) {
            float life = Mth.m_14036_((number.age() + partialTick) / ClientDamageNumbers.LIFETIME_TICKS, 0.0F, 1.0F);
            // Fully opaque for the first half, then fading; alpha below 4 makes the font skip it.
            int alpha = Math.max(4, (int) (255 * Math.min(1.0F, 2.0F * (1.0F - life))));
            // Critical hits start larger and shrink back while they rise.
            float scale = BASE_SCALE * (number.critical() ? 1.5F - 0.3F * life : 1.0F);
            int color = (alpha << 24) | (number.critical() ? CRITICAL_COLOR : NORMAL_COLOR);
            Component text = Component.m_237113_(number.critical() ? number.text() + "!" : number.text());

            poseStack.m_85836_();
            try {
                // The pose stack is camera-relative, so the world position is applied as an offset.
                poseStack.m_85837_(number.x() - cameraPosition.f_82479_,
                        number.y() + life * RISE - cameraPosition.f_82480_,
                        number.z() - cameraPosition.f_82481_);
                poseStack.m_252781_(camera.m_253121_());
                // X and Y are negated so the glyphs read upright and unmirrored.
                poseStack.m_85841_(-scale, -scale, scale);
                Matrix4f matrix = poseStack.m_85850_().m_252922_();
                float x = -font.m_92852_(text) / 2.0F;
                font.m_272077_(text, x, 0.0F, color, true, matrix, buffers,
                        Font.DisplayMode.NORMAL, 0, 0xF000F0);
            } finally {
                poseStack.m_85849_();
            }
        }
        buffers.m_109911_();
    }
}
