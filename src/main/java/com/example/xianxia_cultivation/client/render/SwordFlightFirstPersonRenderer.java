/*
 * Draws the sword board in first person during sword flight, at the level stage after entities,
 * only while the main-hand sword is being hidden. It interpolates the player's position and yaw
 * for the frame and places the board 0.2 above the feet relative to the camera. It then applies
 * SwordFlightRenderLayer's inclination and a 2.1 scale, lights the board from the player's block,
 * and finishes the buffer batch before restoring the pose.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.client.model.CustomSwordBoardModel;
import com.example.xianxia_cultivation.client.render.layer.SwordFlightRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class SwordFlightFirstPersonRenderer {
    private static final double BOARD_ORIGIN_ABOVE_FEET = 0.2D;

    private SwordFlightFirstPersonRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !minecraft.f_91066_.m_92176_().m_90612_()
                || !SwordFlightRenderState.isActive(player)) {
            return;
        }
        ItemStack sword = player.m_21205_();
        // Drawing uses the same test that hides the main-hand sword, so the board and the hidden
        // sword stay in step.
        if (!SwordFlightRenderState.shouldHideMainHandSword(player, sword)) {
            return;
        }

        float partialTick = event.getPartialTick();
        // Previous-tick and current values are blended by partialTick so the board moves smoothly
        // between ticks; yaw uses Mth.m_14189_ instead of m_14139_.
        double playerX = Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_());
        double playerY = Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_());
        double playerZ = Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_());
        Vec3 cameraPosition = event.getCamera().m_90583_();
        float yaw = Mth.m_14189_(partialTick, player.f_19859_, player.m_146908_());

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // The pose stack here is camera-relative, so the camera position is subtracted to place
        // the board at the player's feet plus BOARD_ORIGIN_ABOVE_FEET.
        poseStack.m_85837_(playerX - cameraPosition.f_82479_, playerY - cameraPosition.f_82480_ + BOARD_ORIGIN_ABOVE_FEET,
                playerZ - cameraPosition.f_82481_);
        // Orients the board by the player's yaw first, so the inclination applied next tilts it
        // within that rotated frame.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
        SwordFlightRenderLayer.applyInclination(poseStack, player);
        poseStack.m_85841_(2.1F, 2.1F, 2.1F);
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        int packedLight = LevelRenderer.m_109541_(player.m_9236_(),
                BlockPos.m_274561_(playerX, playerY, playerZ));
        CustomSwordBoardModel.render(sword, poseStack, buffers, packedLight, OverlayTexture.f_118083_);
        buffers.m_109911_();
        poseStack.m_85849_();
    }
}
