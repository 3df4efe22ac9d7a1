package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Stand-in for the host's EntityModelSet: the layer definitions registered per location (plus the
 * vanilla player layer); each lookup bakes a fresh part tree. Only what the mod calls plus host plumbing.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> definitions = new HashMap<>();

    /** Host-internal: takes the definitions collected from RegisterLayerDefinitions. */
    public EntityModelSet(Map<ModelLayerLocation, Supplier<LayerDefinition>> registered) {
        definitions.put(ModelLayers.f_171162_, LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        registered.forEach((location, supplier) -> definitions.put(location, supplier.get()));
    }

    /** bakeLayer */
    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = definitions.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.m_171564_();
    }
}
