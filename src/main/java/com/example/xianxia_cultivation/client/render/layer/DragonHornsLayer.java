/*
 * Draws dragon horns on a player's head while that player is a dragon-race cultivator in partial
 * dragon transformation and m_20145_ is false. shouldRenderHorns decides this from
 * ClientCultivationCache when it holds the player, and otherwise from the player's cultivation
 * capability. The render path matches the wandering-cultivator horns layer: it applies the parent
 * f_102808_ transform, sets the horns model's animation, draws with the horns texture at full
 * white tint, and restores the pose stack.
 */
package com.example.xianxia_cultivation.client.render.layer;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.model.DragonHornsModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class DragonHornsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation HORNS_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "xianxia_cultivation",
            "textures/entity/dragon_horns.png");

    private final DragonHornsModel hornsModel;

    public DragonHornsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
            DragonHornsModel hornsModel) {
        super(parent);
        this.hornsModel = hornsModel;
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
        if (player.m_20145_() || !shouldRenderHorns(player)) {
            return;
        }

        poseStack.m_85836_();

        PlayerModel<AbstractClientPlayer> parentModel = this.m_117386_();
        ModelPart head = parentModel.f_102808_;
        // The horns are positioned by the player model's f_102808_ part transform, pushed onto the
        // stack between m_85836_ and m_85849_ so it is undone afterwards.
        head.m_104299_(poseStack);

        // The shared horns model is animated per player right before drawing, so its state always
        // reflects the player being drawn.
        this.hornsModel.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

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

    /**
     * The cached snapshot, when present, decides alone, even if the capability disagrees. Without
     * a cache entry the capability is read, and a player without the capability never shows horns.
     */
    private static boolean shouldRenderHorns(AbstractClientPlayer player) {
        if (ClientCultivationCache.has(player)) {
            ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.get(player);
            return data.race() == PlayerRace.DRAGON && data.partialDragonTransformationActive();
        }

        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> data.getRace() == PlayerRace.DRAGON
                        && data.isPartialDragonTransformationActive())
                .orElse(false);
    }
}
