package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Attribute (host); only what the mod calls. A named value with a default. */
public class Attribute {
    /** Host-internal: every attribute by description id, for loading saved entities. */
    private static final Map<String, Attribute> BY_ID = new HashMap<>();

    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        BY_ID.put(descriptionId, this);
    }

    /** getDefaultValue */
    public double m_22082_() {
        return defaultValue;
    }

    /** sanitizeValue: plain attributes accept any value. */
    public double m_6740_(double value) {
        return value;
    }

    /** getDescriptionId */
    public String m_22087_() {
        return descriptionId;
    }

    /** Host-internal */
    public static Attribute byDescriptionId(String id) {
        return BY_ID.get(id);
    }
}
