package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Stand-in for the host's ItemInHandLayer: offers each non-empty hand item to {@link #m_117184_}. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private final ItemInHandRenderer itemInHandRenderer;

    public ItemInHandLayer(RenderLayerParent<T, M> parent, ItemInHandRenderer itemInHandRenderer) {
        super(parent);
        this.itemInHandRenderer = itemInHandRenderer;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        HumanoidArm mainArm = entity.m_5737_();
        HumanoidArm offArm = mainArm == HumanoidArm.LEFT ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
        // The game gives the right-hand context to whichever item sits in the right arm; here the
        // main-hand item always gets it, even for a left-handed entity.
        m_117184_(entity, entity.m_21205_(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, mainArm, poseStack, buffers, packedLight);
        m_117184_(entity, entity.m_21206_(), ItemDisplayContext.THIRD_PERSON_LEFT_HAND, offArm, poseStack, buffers, packedLight);
    }

    /** renderArmWithItem: hands the item to the in-hand renderer (which draws nothing). */
    protected void m_117184_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, HumanoidArm arm,
                             PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        if (!stack.m_41619_()) {
            itemInHandRenderer.m_269530_(entity, stack, displayContext, arm == HumanoidArm.LEFT, poseStack, buffers, packedLight);
        }
    }
}
