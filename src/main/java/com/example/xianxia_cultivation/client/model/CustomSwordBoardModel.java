/*
 * Loads and draws a standalone baked model at xianxia_cultivation:item/flyingswordtest. register
 * adds that location during the additional-model event so the model gets baked. render later looks
 * up the baked model by the same location and draws it with the given stack, pose, buffers, light
 * and overlay.
 */
package com.example.xianxia_cultivation.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ModelEvent;

public final class CustomSwordBoardModel {
    public static final ResourceLocation MODEL_LOCATION = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "item/flyingswordtest");

    private CustomSwordBoardModel() {
    }

    public static void register(ModelEvent.RegisterAdditional event) {
        event.register(MODEL_LOCATION);
    }

    public static void render(
            ItemStack sourceStack,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The lookup relies on register having added MODEL_LOCATION during model loading.
        BakedModel model = minecraft.m_91304_().getModel(MODEL_LOCATION);
        // The looked-up model is passed in directly and drawn together with sourceStack under
        // ItemDisplayContext.NONE.
        minecraft.m_91291_().m_115143_(
                sourceStack,
                ItemDisplayContext.NONE,
                false,
                poseStack,
                buffers,
                packedLight,
                packedOverlay,
                model
        );
    }
}
