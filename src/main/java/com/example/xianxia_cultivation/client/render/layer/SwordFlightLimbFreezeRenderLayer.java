/*
 * Draws a player's arms, legs and any shown sleeve and pants parts in a fixed neutral pose while
 * sword flight is active, so the limbs do not swing during flight. freezeLimbs resets pose values
 * on the four base limbs and copies them onto the matching overlay parts. hideBaseLimbs then
 * clears the boolean flag (f_104207_) on all eight parts, which renderPart temporarily sets while
 * it draws. The public statics are meant to bracket a render: prepareForRender before it, and
 * restoreAfterRender afterwards, because hideBaseLimbs leaves every flag false until
 * restoreAfterRender sets them again.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.client.render.SwordFlightRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.player.PlayerModelPart;

public final class SwordFlightLimbFreezeRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public SwordFlightLimbFreezeRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing is drawn or changed on the model when the flight state is inactive for this
        // player or when the player's m_20145_ check is true.
        if (!SwordFlightRenderState.isActive(player) || player.m_20145_()) return;
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        freezeLimbs(model);
        // One vertex consumer, taken from the RenderType built from the player's m_108560_ value,
        // is shared by all eight part draws.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(player.m_108560_()));
        int overlay = LivingEntityRenderer.m_115338_(player, 0.0F);
        renderPart(model.f_102811_, poseStack, consumer, light, overlay);
        renderPart(model.f_102812_, poseStack, consumer, light, overlay);
        renderPart(model.f_102813_, poseStack, consumer, light, overlay);
        renderPart(model.f_102814_, poseStack, consumer, light, overlay);
        // Each overlay part is drawn only when the player's setting for the matching
        // PlayerModelPart is on; the four base limbs are always drawn.
        if (player.m_36170_(PlayerModelPart.RIGHT_SLEEVE)) renderPart(model.f_103375_, poseStack, consumer, light, overlay);
        if (player.m_36170_(PlayerModelPart.LEFT_SLEEVE)) renderPart(model.f_103374_, poseStack, consumer, light, overlay);
        if (player.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG)) renderPart(model.f_103377_, poseStack, consumer, light, overlay);
        if (player.m_36170_(PlayerModelPart.LEFT_PANTS_LEG)) renderPart(model.f_103376_, poseStack, consumer, light, overlay);
        // All eight flags are left false after drawing, so a later draw of the whole model skips
        // these parts until restoreAfterRender runs.
        hideBaseLimbs(model);
    }

    /**
     * Applies the frozen values and hides the parts without drawing anything; the caller must call
     * restoreAfterRender afterwards or the limbs stay hidden.
     */
    public static void prepareForRender(PlayerModel<AbstractClientPlayer> model) {
        freezeLimbs(model);
        hideBaseLimbs(model);
    }

    /**
     * Base limbs get their flag back unconditionally, while each overlay flag follows the player's
     * part setting, so hidden sleeves or pants stay hidden.
     */
    public static void restoreAfterRender(PlayerModel<AbstractClientPlayer> model, AbstractClientPlayer player) {
        model.f_102811_.f_104207_ = true;
        model.f_102812_.f_104207_ = true;
        model.f_102813_.f_104207_ = true;
        model.f_102814_.f_104207_ = true;
        model.f_103375_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_SLEEVE);
        model.f_103374_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_SLEEVE);
        model.f_103377_.f_104207_ = player.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG);
        model.f_103376_.f_104207_ = player.m_36170_(PlayerModelPart.LEFT_PANTS_LEG);
    }

    /**
     * Sets a model-level float to zero, sets both arm poses to EMPTY, and zeroes the same three
     * floats on each base limb.
     */
    public static void freezeLimbs(PlayerModel<AbstractClientPlayer> model) {
        model.f_102608_ = 0.0F;
        model.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        model.f_102815_ = HumanoidModel.ArmPose.EMPTY;
        model.f_102811_.f_104203_ = 0.0F; model.f_102811_.f_104204_ = 0.0F; model.f_102811_.f_104205_ = 0.0F;
        model.f_102812_.f_104203_ = 0.0F; model.f_102812_.f_104204_ = 0.0F; model.f_102812_.f_104205_ = 0.0F;
        model.f_102813_.f_104203_ = 0.0F; model.f_102813_.f_104204_ = 0.0F; model.f_102813_.f_104205_ = 0.0F;
        model.f_102814_.f_104203_ = 0.0F; model.f_102814_.f_104204_ = 0.0F; model.f_102814_.f_104205_ = 0.0F;
        // Each overlay part takes its values from its base limb, so this copying must come after
        // the zeroing for the overlays to pick up the zeroed values.
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
    }

    private static void hideBaseLimbs(PlayerModel<AbstractClientPlayer> model) {
        model.f_102811_.f_104207_ = false;
        model.f_102812_.f_104207_ = false;
        model.f_102813_.f_104207_ = false;
        model.f_102814_.f_104207_ = false;
        model.f_103375_.f_104207_ = false;
        model.f_103374_.f_104207_ = false;
        model.f_103377_.f_104207_ = false;
        model.f_103376_.f_104207_ = false;
    }

    /**
     * Sets the part's flag to true for this one draw and then restores its previous value, so
     * parts hidden by hideBaseLimbs can still be drawn here without changing their state for other
     * code.
     */
    private static void renderPart(ModelPart part, PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        boolean previous = part.f_104207_;
        part.f_104207_ = true;
        part.m_104301_(poseStack, consumer, light, overlay);
        part.f_104207_ = previous;
    }
}
