package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for the host's ModelManager: the extra models named through ModelEvent.RegisterAdditional. */
public class ModelManager {
    private static final BakedModel MISSING = () -> null;
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    /** Host-internal: loads the registered extra models. */
    public void loadAdditional(Set<ResourceLocation> locations) {
        for (ResourceLocation location : locations) {
            models.put(location, () -> location);
        }
    }

    /** getModel (Forge): the model loaded under that id, or the missing model. */
    public BakedModel getModel(ResourceLocation location) {
        return models.getOrDefault(location, MISSING);
    }
}
