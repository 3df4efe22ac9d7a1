package com.example.xianxia_cultivation.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Two swept-back horns for the partial dragon form. The geometry is in head space: the layers apply
 * the head transform first, so the horns follow head turns without any animation of their own.
 */
public final class DragonHornsModel extends EntityModel<LivingEntity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "dragon_horns"), "main");

    private final ModelPart root;

    public DragonHornsModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Each horn is a base block on the top of the head (the head spans y -8..0, x -4..4) with a
     * thinner tip behind it, mirrored left and right on a 32x32 texture.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("left_horn", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-1.0F, -3.0F, -1.0F, 2.0F, 3.0F, 2.0F, CubeDeformation.f_171458_)
                .m_171514_(8, 0).m_171488_(-0.5F, -5.0F, 0.0F, 1.0F, 2.0F, 2.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(2.5F, -8.0F, 0.0F));
        root.m_171599_("right_horn", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171480_().m_171488_(-1.0F, -3.0F, -1.0F, 2.0F, 3.0F, 2.0F, CubeDeformation.f_171458_)
                .m_171514_(8, 0).m_171488_(-0.5F, -5.0F, 0.0F, 1.0F, 2.0F, 2.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-2.5F, -8.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /** Nothing to pose: the head transform applied by the layer already places the horns. */
    @Override
    public void m_6973_(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
    }

    /** The layers always pass an untinted, opaque colour, so the colour factors are not used. */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        this.root.m_104301_(poseStack, consumer, packedLight, packedOverlay);
    }
}
