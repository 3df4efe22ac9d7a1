/*
 * Picks an armor layer matched to the player's body type on each frame. The constructor builds one
 * HumanoidArmorLayer per BodyType constant, each with its own inner and outer
 * CultivatorArmorPoseModel baked from the model set. The m_6494_ override asks
 * BodyModelRenderManager which body type the player has, then forwards all render arguments
 * unchanged to that delegate.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.client.model.CultivatorArmorModel;
import com.example.xianxia_cultivation.client.model.CultivatorArmorPoseModel;
import com.example.xianxia_cultivation.client.render.BodyModelRenderManager;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.model.ModelManager;

public final class BodyTypeArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Holds one delegate per BodyType, all filled in the constructor. The map is never changed
     * after construction.
     */
    private final EnumMap<BodyType, HumanoidArmorLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>, HumanoidArmorModel<AbstractClientPlayer>>> delegates = new EnumMap<>(
            BodyType.class);

    public BodyTypeArmorLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            EntityModelSet modelSet,
            ModelManager modelManager) {
        super(parent);
        for (BodyType bodyType : BodyType.values()) {
            // The true flag selects the inner armor layer location for this body type, and false
            // on the next model selects the outer one.
            HumanoidArmorModel<AbstractClientPlayer> inner = new CultivatorArmorPoseModel(
                    modelSet.m_171103_(CultivatorArmorModel.layerLocation(bodyType, true)));
            HumanoidArmorModel<AbstractClientPlayer> outer = new CultivatorArmorPoseModel(
                    modelSet.m_171103_(CultivatorArmorModel.layerLocation(bodyType, false)));
            delegates.put(bodyType,
                    new HumanoidArmorLayer<>(parent, inner, outer, modelManager));
        }
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        HumanoidArmorLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>, HumanoidArmorModel<AbstractClientPlayer>> delegate = delegates
                .get(BodyModelRenderManager.resolveBodyType(player));
        // Every BodyType is mapped, so a null delegate arises only when resolveBodyType yields
        // null. In that case no armor is drawn for this player on this frame.
        if (delegate != null) {
            delegate.m_6494_(poseStack, buffers, packedLight, player, limbSwing, limbSwingAmount,
                    partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }
}
