/*
 * Renders DemonicCultivatorEntity as a HumanoidModel from ModelLayers.f_171162_ with a 0.5f shadow
 * radius. A halo layer and a dragon-horns layer sit on top, and every entity gets the fixed
 * demonic_cultivator texture.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.client.model.DragonHornsModel;
import com.example.xianxia_cultivation.client.render.layer.AuraBackHaloLayer;
import com.example.xianxia_cultivation.client.render.layer.CultivatorDragonHornsLayer;
import com.example.xianxia_cultivation.content.DemonicCultivatorEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DemonicCultivatorRenderer extends HumanoidMobRenderer<DemonicCultivatorEntity, HumanoidModel<DemonicCultivatorEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "textures/entity/demonic_cultivator.png");

    public DemonicCultivatorRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5f);
        this.m_115326_(new AuraBackHaloLayer<>(this));
        // The horns layer is added after the halo and is given its own DragonHornsModel, baked
        // from DragonHornsModel.LAYER_LOCATION.
        this.m_115326_(new CultivatorDragonHornsLayer<>(this, new DragonHornsModel(context.m_174023_(DragonHornsModel.LAYER_LOCATION))));
    }

    @Override
    public ResourceLocation m_5478_(DemonicCultivatorEntity entity) {
        // The entity is ignored, so individual demonic cultivators cannot differ in texture here.
        return TEXTURE;
    }
}
