package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's registry view (host): lookups both ways. */
public interface IForgeRegistry<V> {
    /** Null when nothing is registered under {@code key}. */
    V getValue(ResourceLocation key);

    /** Null when {@code value} is not registered. */
    ResourceLocation getKey(V value);
}
