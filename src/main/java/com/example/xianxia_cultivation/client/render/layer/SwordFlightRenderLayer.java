/*
 * Draws the player's held sword as a board under the feet while sword flight is active. It uses
 * the sword model at a fixed offset and scale. applyInclination is a separate helper that tilts a
 * pose stack by the player's movement input, up to fixed angles. The caller of applyInclination is
 * not part of the render method.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.client.model.CustomSwordBoardModel;
import com.example.xianxia_cultivation.client.render.SwordFlightRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/**
 * Renders the held sword as a board under the player's feet while sword flight is active.
 */
public final class SwordFlightRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final float MODEL_SCALE = 2.1F;
    /**
     * These are the tilt angles, in degrees, reached at full input in each direction.
     */
    private static final float MAX_PITCH = 18.0F;
    private static final float MAX_ROLL = 20.0F;
    /**
     * This offset is applied before scaling, so it is measured in unscaled units.
     */
    private static final double BOARD_FEET_Y = 1.67;

    public SwordFlightRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (player.m_20145_() || !SwordFlightRenderState.isActive(player)) {
            return;
        }

        ItemStack sword = player.m_21205_();
        // No board is drawn when the stack is empty or its item is not a SwordItem.
        if (sword.m_41619_() || !(sword.m_41720_() instanceof SwordItem)) {
            return;
        }

        // The push and pop pair keeps this translate and scale from carrying over into later
        // layers.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, BOARD_FEET_Y, 0.04D);
        // Scaling comes after the translate, so the 1.67 and 0.04 offsets are not multiplied by
        // 2.1.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        CustomSwordBoardModel.render(sword, poseStack, buffers, light, OverlayTexture.f_118083_);
        poseStack.m_85849_();
    }

    public static void applyInclination(PoseStack poseStack, AbstractClientPlayer player) {
        // Both inputs are clamped to [-1, 1], which caps the tilt. For example, a forward value of
        // 1 gives a pitch of -18 degrees, and a side value of -0.5 gives a roll of -10 degrees.
        // Pitch is applied before roll.
        float forward = Mth.m_14036_(player.f_20902_, -1.0F, 1.0F);
        float side = Mth.m_14036_(player.f_20900_, -1.0F, 1.0F);
        float pitch = -forward * MAX_PITCH;
        float roll = side * MAX_ROLL;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
    }

}
