package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's registry implementation (host): a name/value table filled during RegisterEvent. */
public final class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    ForgeRegistry(String name) {
        this.name = name;
    }

    @Override
    public V getValue(ResourceLocation key) {
        return byKey.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    /** Host-internal: adds an entry (vanilla content or a deferred entry); a name is taken only once. */
    public void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate " + name + " entry " + key);
        byKey.put(key, value);
        byValue.put(value, key);
    }

    /** Host-internal: every value in registration order. */
    public Collection<V> getValues() {
        return byKey.values();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + name + "]";
    }
}
