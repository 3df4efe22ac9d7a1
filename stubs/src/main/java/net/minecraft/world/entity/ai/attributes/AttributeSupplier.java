package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's AttributeSupplier (host); only what the mod calls. Base values per attribute. */
public class AttributeSupplier {
    /** Host-internal: default attributes per entity type. */
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> DEFAULTS = new HashMap<>();

    private final Map<Attribute, Double> baseValues;

    private AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    /** Host-internal: the live table of default attributes; the host hands it to EntityAttributeCreationEvent. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> defaults() {
        return DEFAULTS;
    }

    /** Host-internal: the type's default attributes, or none. */
    public static AttributeSupplier defaultFor(EntityType<?> type) {
        return DEFAULTS.getOrDefault(type, new AttributeSupplier(Map.of()));
    }

    /** Host-internal */
    Map<Attribute, Double> baseValues() {
        return baseValues;
    }

    /** Collects base values; later additions for the same attribute win. */
    public static class Builder {
        private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

        /** add */
        public Builder m_22268_(Attribute attribute, double value) {
            baseValues.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(baseValues);
        }
    }
}
