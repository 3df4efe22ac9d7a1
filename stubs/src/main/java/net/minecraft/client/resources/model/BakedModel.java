package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for the host's BakedModel: model files are not read, so a baked model only knows its id. */
public interface BakedModel {
    /** Host-internal: the model id, or null for the missing model. */
    ResourceLocation location();
}
