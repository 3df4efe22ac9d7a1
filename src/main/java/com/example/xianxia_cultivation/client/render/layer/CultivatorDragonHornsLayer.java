/*
 * Draws dragon horns on a wandering cultivator's head. It draws only when m_20145_ is false and
 * the cultivator is both a pure dragon and in partial dragon transformation. The layer applies the
 * parent model's f_102808_ part transform to the pose stack, so the horns follow that part. It
 * then passes the frame's animation values to the horns model and renders it with the horns
 * texture at full white tint and opacity.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.client.model.DragonHornsModel;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 纯龙族流浪修士在局部龙化时的龙角渲染层。
 */
public final class CultivatorDragonHornsLayer<T extends WanderingCultivator, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation HORNS_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation",
            "textures/entity/dragon_horns.png");

    /**
     * Supplied by the caller and reused for every cultivator this layer draws. Its animation
     * values are overwritten by m_6973_ each frame before rendering.
     */
    private final DragonHornsModel hornsModel;

    public CultivatorDragonHornsLayer(RenderLayerParent<T, M> parent, DragonHornsModel hornsModel) {
        super(parent);
        this.hornsModel = hornsModel;
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            T cultivator,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        if (cultivator.m_20145_() || !cultivator.isPureDragon() || !cultivator.isPartialDragonTransformationActive()) {
            return;
        }

        poseStack.m_85836_();

        HumanoidModel<T> parentModel = this.m_117386_();
        // Applying the parent's f_102808_ transform here, inside the m_85836_/m_85849_ pair,
        // places the horns in that part's space without changing what later layers see.
        parentModel.f_102808_.m_104299_(poseStack);

        // Animation values must be set before m_7695_, otherwise the horns render with the
        // previous entity's values.
        this.hornsModel.m_6973_(cultivator, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(HORNS_TEXTURE));
        this.hornsModel.m_7695_(
                poseStack,
                consumer,
                packedLight,
                OverlayTexture.f_118083_,
                1.0F,
                1.0F,
                1.0F,
                1.0F);

        poseStack.m_85849_();
    }
}
