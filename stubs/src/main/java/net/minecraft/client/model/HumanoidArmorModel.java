package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for the host's HumanoidArmorModel: a humanoid shell worn over the body. */
public class HumanoidArmorModel<T extends LivingEntity> extends HumanoidModel<T> {
    public HumanoidArmorModel(ModelPart root) {
        super(root);
    }

    /** createBodyLayer: the humanoid mesh grown by the armour's deformation. */
    public static MeshDefinition m_269566_(CubeDeformation deformation) {
        return HumanoidModel.createMesh(deformation);
    }
}
