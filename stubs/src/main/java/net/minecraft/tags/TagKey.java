package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's TagKey (host): a named tag within one registry. Equal by value. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /** create (host-internal) */
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Tag in the given minecraft registry (host-internal, for the tag constant classes). */
    static <T> TagKey<T> vanilla(String registry, String path) {
        return create(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", registry)),
                ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
