/*
 * Keeps the normal held-item rendering except for one case. When a client player's arm matches
 * their m_5737_ arm and SwordFlightRenderState.shouldHideMainHandSword approves the held stack,
 * that item is skipped. All other entities, the other arm, and every stack the check rejects go on
 * to the parent ItemInHandLayer's m_117184_ unchanged.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.client.render.SwordFlightRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * 御剑期间隐藏主手所持的剑模型。
 */
public final class SwordFlightItemInHandLayer extends ItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public SwordFlightItemInHandLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            ItemInHandRenderer itemInHandRenderer) {
        super(parent, itemInHandRenderer);
    }

    @Override
    protected void m_117184_(
            LivingEntity entity,
            ItemStack stack,
            ItemDisplayContext displayContext,
            HumanoidArm arm,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight) {
        // All three conditions must hold to skip. A non-player entity or the off arm always falls
        // through to the default rendering.
        if (entity instanceof AbstractClientPlayer player
                && arm == player.m_5737_()
                && SwordFlightRenderState.shouldHideMainHandSword(player, stack)) {
            return;
        }
        super.m_117184_(entity, stack, displayContext, arm, poseStack, buffers, packedLight);
    }
}
