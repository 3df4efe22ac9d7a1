/*
 * Armor model that first runs the inherited pose setup and then passes itself to
 * CultivationAnimationController.applyModel, so armor gets the same cultivation animation as the
 * player model. Because the controller runs last, its settings override the inherited pose.
 */
package com.example.xianxia_cultivation.client.model;

import com.example.xianxia_cultivation.client.animation.CultivationAnimationController;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;

public final class CultivatorArmorPoseModel extends HumanoidArmorModel<AbstractClientPlayer> {

    public CultivatorArmorPoseModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        super.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        CultivationAnimationController.applyModel(player, this, ageInTicks);
    }
}
