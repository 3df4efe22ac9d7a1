/*
 * Builds armor layer geometry and layer names for each body type and for the inner or outer layer.
 * layerLocation and createBodyLayer both treat a null body type as STANDARD, so a layer made for
 * null is named and built as the standard one. STANDARD keeps the mesh from
 * HumanoidArmorModel.m_269566_ unchanged. Narrow and broad builds overwrite some of its parts with
 * cuboids that follow CultivatorPlayerModel's narrow and broad bodies.
 */
package com.example.xianxia_cultivation.client.model;

import com.example.xianxia_cultivation.capability.BodyType;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class CultivatorArmorModel {

    /**
     * Inner layers inflate every cuboid by 0.5 and outer layers by 1.0, so the outer layer wraps
     * the same geometry a little wider than the inner one.
     */
    private static final CubeDeformation INNER_DEFORMATION = new CubeDeformation(0.5F);
    private static final CubeDeformation OUTER_DEFORMATION = new CubeDeformation(1.0F);

    private CultivatorArmorModel() {
    }

    /**
     * Returns names like xianxia_cultivation:cultivator_armor/<id>_inner or _outer, with layer
     * main, where <id> comes from BodyType.getId(). Registration and lookup must pass the same
     * body type and flag to reach the same layer.
     */
    public static ModelLayerLocation layerLocation(BodyType bodyType, boolean inner) {
        BodyType resolved = bodyType == null ? BodyType.STANDARD : bodyType;
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "cultivator_armor/" + resolved.getId() + (inner ? "_inner" : "_outer")),
                "main"
        );
    }

    public static LayerDefinition createBodyLayer(BodyType bodyType, boolean inner) {
        BodyType resolved = bodyType == null ? BodyType.STANDARD : bodyType;
        // The same deformation goes into the base mesh and every replacement cuboid, so replaced
        // parts inflate as much as untouched ones.
        CubeDeformation deformation = inner ? INNER_DEFORMATION : OUTER_DEFORMATION;
        MeshDefinition mesh = HumanoidArmorModel.m_269566_(deformation);
        PartDefinition root = mesh.m_171576_();

        if (resolved == BodyType.NARROW) {
            defineNarrowArmor(root, deformation);
        } else if (resolved == BodyType.BROAD) {
            defineBroadArmor(root, deformation);
        }
        // Armor textures are laid out on a 64 by 32 grid, half the height of the player layers.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * The narrow body is 7 wide and 3.5 deep. Arms are 3.5 wide and 3.5 deep, pivoting at x ±4.55,
     * y 2.15, the same pivots CultivatorPlayerModel gives non-slim narrow arms, so this armor
     * lines up with them.
     */
    private static void defineNarrowArmor(PartDefinition root, CubeDeformation deformation) {
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(17, 16).m_171488_(-3.5F, 0.0F, -1.75F, 7.0F, 12.0F, 3.5F, deformation),
                PartPose.f_171404_);

        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-2.75F, -2.0F, -1.75F, 3.5F, 12.0F, 3.5F, deformation),
                PartPose.m_171419_(-4.55F, 2.15F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171480_().m_171488_(-0.75F, -2.0F, -1.75F, 3.5F, 12.0F, 3.5F, deformation),
                PartPose.m_171419_(4.55F, 2.15F, 0.0F));

        // Legs take a deformation derived from the layer's own through m_171469_(-0.1F). Their
        // pivots at x ±1.7, y 12 match the narrow player legs.
        CubeDeformation legDeformation = deformation.m_171469_(-0.1F);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171488_(-1.75F, 0.0F, -1.75F, 3.5F, 12.0F, 3.5F, legDeformation),
                PartPose.m_171419_(-1.7F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171480_().m_171488_(-1.75F, 0.0F, -1.75F, 3.5F, 12.0F, 3.5F, legDeformation),
                PartPose.m_171419_(1.7F, 12.0F, 0.0F));
    }

    /**
     * The broad body adds two pads, each 1.25 wide, beside the 8-wide torso, at x -5.25 to -4 and
     * 4 to 5.25 over its top 3.75 units, as the broad player torso does. Legs are not redefined,
     * so they stay as in the base mesh.
     */
    private static void defineBroadArmor(PartDefinition root, CubeDeformation deformation) {
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation)
                .m_171514_(16, 16).m_171488_(-5.25F, 0.0F, -2.1F, 1.25F, 3.75F, 4.2F, deformation)
                .m_171514_(25, 16).m_171488_(4.0F, 0.0F, -2.1F, 1.25F, 3.75F, 4.2F, deformation),
                PartPose.f_171404_);

        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.m_171419_(-5.75F, 1.9F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.m_171419_(5.75F, 1.9F, 0.0F));
    }
}
