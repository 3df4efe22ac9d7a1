/*
 * Defines player models whose torso and limb cuboids depend on a body type and on whether the skin
 * is slim, with one layer name for each of the six pairings. createBodyLayer builds the geometry
 * for a pairing and layerLocation picks its name. The constructor stores the body type that the
 * pose method reads later, and all three treat null as STANDARD. At pose time the inherited setup
 * runs first. For non-standard bodies, the arms are then moved to the shoulder distance their
 * geometry uses and the outer parts are synced. CultivationAnimationController.applyModel runs
 * last.
 */
package com.example.xianxia_cultivation.client.model;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.client.animation.CultivationAnimationController;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Player model whose torso and limb geometry matches the selected body type.
 *
 * <p>Narrow and broad builds replace the vanilla torso, arm, sleeve and (for narrow) leg cuboids
 * while keeping the vanilla player texture offsets.
 */
public final class CultivatorPlayerModel extends PlayerModel<AbstractClientPlayer> {

    /**
     * Each constant names a layer under xianxia_cultivation:cultivator_body/, for example
     * cultivator_body/narrow_slim. All six are needed because layerLocation can return any of
     * them.
     */
    public static final ModelLayerLocation STANDARD_DEFAULT = layer("standard_default");
    public static final ModelLayerLocation STANDARD_SLIM = layer("standard_slim");
    public static final ModelLayerLocation NARROW_DEFAULT = layer("narrow_default");
    public static final ModelLayerLocation NARROW_SLIM = layer("narrow_slim");
    public static final ModelLayerLocation BROAD_DEFAULT = layer("broad_default");
    public static final ModelLayerLocation BROAD_SLIM = layer("broad_slim");

    /**
     * Never null after construction; it decides whether the pose method moves the arms.
     */
    private final BodyType bodyType;

    public CultivatorPlayerModel(ModelPart root, boolean slim, BodyType bodyType) {
        super(root, slim);
        this.bodyType = bodyType == null ? BodyType.STANDARD : bodyType;
    }

    public static ModelLayerLocation layerLocation(BodyType bodyType, boolean slim) {
        // A switch expression with no default must cover every BodyType constant. Null is turned
        // into STANDARD before the switch, so it never reaches it.
        return switch (bodyType == null ? BodyType.STANDARD : bodyType) {
            case NARROW -> slim ? NARROW_SLIM : NARROW_DEFAULT;
            case BROAD -> slim ? BROAD_SLIM : BROAD_DEFAULT;
            case STANDARD -> slim ? STANDARD_SLIM : STANDARD_DEFAULT;
        };
    }

    public static LayerDefinition createBodyLayer(BodyType bodyType, boolean slim) {
        BodyType resolved = bodyType == null ? BodyType.STANDARD : bodyType;
        // Starts from PlayerModel's own mesh for the slim flag, so STANDARD keeps that mesh as is.
        // Other types overwrite only the parts they redefine; broad legs, for example, stay from
        // this mesh.
        MeshDefinition mesh = PlayerModel.m_170825_(CubeDeformation.f_171458_, slim);
        PartDefinition root = mesh.m_171576_();
        if (resolved == BodyType.NARROW) {
            defineNarrowGeometry(root, slim);
        } else if (resolved == BodyType.BROAD) {
            defineBroadGeometry(root, slim);
        }
        // Player textures use a 64 by 64 grid, matching the texture rows down to 48 used below.
        return LayerDefinition.m_171565_(mesh, 64, 64);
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
        // Standard bodies skip this block and keep the inherited arm placement.
        if (bodyType != BodyType.STANDARD) {
            // 5.75 and 4.55 are the arm pivot x values used in defineBroadGeometry and
            // defineNarrowGeometry.
            float shoulderDistance = bodyType == BodyType.BROAD ? 5.75F : 4.55F;
            // The offset is added to the inherited y rather than assigned. Narrow arms therefore
            // drop 0.15 and broad arms rise 0.1 from wherever the inherited setup put them.
            float shoulderYOffset = bodyType == BodyType.NARROW ? 0.15F : -0.1F;
            float bodyYaw = this.f_102810_.f_104204_;
            // Worked example for broad at body yaw 0: cos is 1 and sin is 0, so f_102811_ ends at
            // x -5.75, z 0 and f_102812_ at x 5.75, z 0, which are the geometry pivots. At yaw π/2
            // the x values fall to about 0 and z becomes 5.75 and -5.75, so the arms turn with the
            // body.
            float cos = (float) Math.cos(bodyYaw);
            float sin = (float) Math.sin(bodyYaw);
            // Place the arms at this body type's shoulder distance, rotated with the body yaw,
            // then copy the poses onto the outer layers.
            this.f_102811_.f_104200_ = -cos * shoulderDistance;
            this.f_102811_.f_104202_ = sin * shoulderDistance;
            this.f_102812_.f_104200_ = cos * shoulderDistance;
            this.f_102812_.f_104202_ = -sin * shoulderDistance;
            this.f_102811_.f_104201_ += shoulderYOffset;
            this.f_102812_.f_104201_ += shoulderYOffset;
            // The copies run after the x, z and y changes, so the outer parts take the final arm
            // positions rather than the inherited ones.
            this.f_103374_.m_104315_(this.f_102812_);
            this.f_103375_.m_104315_(this.f_102811_);
            this.f_103376_.m_104315_(this.f_102814_);
            this.f_103377_.m_104315_(this.f_102813_);
            this.f_103378_.m_104315_(this.f_102810_);
        }
        // Runs for every body type and after the repositioning, so anything the controller sets
        // overrides the body-type placement.
        CultivationAnimationController.applyModel(player, this, ageInTicks);
    }

    /**
     * The narrow torso tapers. The upper cube is 7 wide, 7 tall and 3.5 deep. The lower cube, from
     * y 7 to 12, is 6 wide, 5 tall and 3.25 deep, keeping the total height at 12.
     */
    private static void defineNarrowGeometry(PartDefinition root, boolean slim) {
        CubeListBuilder torso = CubeListBuilder.m_171558_()
                .m_171514_(17, 16).m_171488_(-3.5F, 0.0F, -1.75F, 7.0F, 7.0F, 3.5F, CubeDeformation.f_171458_)
                .m_171514_(18, 23).m_171488_(-3.0F, 7.0F, -1.625F, 6.0F, 5.0F, 3.25F, CubeDeformation.f_171458_);
        root.m_171599_("body", torso, PartPose.f_171404_);

        // The jacket repeats both torso cubes inflated by 0.25, with texture rows moved down by 16
        // (16 to 32, 23 to 39).
        CubeListBuilder jacket = CubeListBuilder.m_171558_()
                .m_171514_(17, 32)
                .m_171488_(-3.5F, 0.0F, -1.75F, 7.0F, 7.0F, 3.5F, new CubeDeformation(0.25F))
                .m_171514_(18, 39)
                .m_171488_(-3.0F, 7.0F, -1.625F, 6.0F, 5.0F, 3.25F, new CubeDeformation(0.25F));
        root.m_171599_("jacket", jacket, PartPose.f_171404_);

        // The inner arm edge stays fixed and slim trims only the outer side. The right arm spans x
        // -3 to 1 (non-slim) or -2 to 1 (slim); the left arm spans -1 to 3 or -1 to 2.
        float armWidth = slim ? 3.0F : 4.0F;
        float rightArmX = slim ? -2.0F : -3.0F;
        float leftArmX = -1.0F;

        // Slim arms pivot at y 2.65, which is 0.5 below the 2.15 used for non-slim arms.
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16)
                        .m_171488_(rightArmX, -2.0F, -1.75F, armWidth, 12.0F, 3.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-4.55F, slim ? 2.65F : 2.15F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(32, 48)
                        .m_171488_(leftArmX, -2.0F, -1.75F, armWidth, 12.0F, 3.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(4.55F, slim ? 2.65F : 2.15F, 0.0F));
        // Each sleeve reuses its arm's cube and pivot inflated by 0.25, so it wraps the arm
        // exactly.
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_()
                        .m_171514_(40, 32)
                        .m_171488_(rightArmX, -2.0F, -1.75F, armWidth, 12.0F, 3.5F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(-4.55F, slim ? 2.65F : 2.15F, 0.0F));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_()
                        .m_171514_(48, 48)
                        .m_171488_(leftArmX, -2.0F, -1.75F, armWidth, 12.0F, 3.5F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(4.55F, slim ? 2.65F : 2.15F, 0.0F));

        // Narrow legs shrink to 3.5 by 3.5 and pivot at x ±1.7. The pants below use the same cubes
        // inflated by 0.25.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-1.75F, 0.0F, -1.75F, 3.5F, 12.0F, 3.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-1.7F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 48)
                        .m_171488_(-1.75F, 0.0F, -1.75F, 3.5F, 12.0F, 3.5F, CubeDeformation.f_171458_),
                PartPose.m_171419_(1.7F, 12.0F, 0.0F));
        root.m_171599_("right_pants", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32)
                        .m_171488_(-1.75F, 0.0F, -1.75F, 3.5F, 12.0F, 3.5F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(-1.7F, 12.0F, 0.0F));
        root.m_171599_("left_pants", CubeListBuilder.m_171558_()
                        .m_171514_(0, 48)
                        .m_171488_(-1.75F, 0.0F, -1.75F, 3.5F, 12.0F, 3.5F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(1.7F, 12.0F, 0.0F));
    }

    /**
     * The broad torso is 8 by 12 by 4, plus two pads of 1.25 by 3.75 by 4.2. The pads run from z
     * -2.1 to 2.1, so they stand 0.1 proud of the torso's front and back.
     */
    private static void defineBroadGeometry(PartDefinition root, boolean slim) {
        CubeListBuilder torso = CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, CubeDeformation.f_171458_)
                .m_171514_(16, 16).m_171488_(-5.25F, 0.0F, -2.1F, 1.25F, 3.75F, 4.2F, CubeDeformation.f_171458_)
                .m_171514_(25, 16).m_171488_(4.0F, 0.0F, -2.1F, 1.25F, 3.75F, 4.2F, CubeDeformation.f_171458_);
        root.m_171599_("body", torso, PartPose.f_171404_);

        // The jacket mirrors the torso and pads with 0.25 inflation and texture rows moved down by
        // 16.
        CubeListBuilder jacket = CubeListBuilder.m_171558_()
                .m_171514_(16, 32)
                .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.25F))
                .m_171514_(16, 32)
                .m_171488_(-5.25F, 0.0F, -2.1F, 1.25F, 3.75F, 4.2F, new CubeDeformation(0.25F))
                .m_171514_(25, 32)
                .m_171488_(4.0F, 0.0F, -2.1F, 1.25F, 3.75F, 4.2F, new CubeDeformation(0.25F));
        root.m_171599_("jacket", jacket, PartPose.f_171404_);

        // Broad arms are 4 deep and use the same x spans as narrow ones. They pivot at x ±5.75,
        // and at y 1.9, or 2.4 when slim. Legs and pants are not redefined here.
        float armWidth = slim ? 3.0F : 4.0F;
        float rightArmX = slim ? -2.0F : -3.0F;

        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                        .m_171514_(40, 16)
                        .m_171488_(rightArmX, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(-5.75F, slim ? 2.4F : 1.9F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                        .m_171514_(32, 48)
                        .m_171488_(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(5.75F, slim ? 2.4F : 1.9F, 0.0F));
        root.m_171599_("right_sleeve", CubeListBuilder.m_171558_()
                        .m_171514_(40, 32)
                        .m_171488_(rightArmX, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(-5.75F, slim ? 2.4F : 1.9F, 0.0F));
        root.m_171599_("left_sleeve", CubeListBuilder.m_171558_()
                        .m_171514_(48, 48)
                        .m_171488_(-1.0F, -2.0F, -2.0F, armWidth, 12.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(5.75F, slim ? 2.4F : 1.9F, 0.0F));
    }

    /**
     * Every body layer uses the layer name main under the cultivator_body/ prefix.
     */
    private static ModelLayerLocation layer(String path) {
        return new ModelLayerLocation(
                ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "cultivator_body/" + path),
                "main"
        );
    }
}
