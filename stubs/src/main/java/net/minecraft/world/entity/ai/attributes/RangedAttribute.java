package net.minecraft.world.entity.ai.attributes;

/**
 * Stand-in for Minecraft's RangedAttribute (host); only what the mod calls. Values are clamped to
 * min..max; the mod's access transformer makes the max {@code f_22308_} public and writable.
 */
public class RangedAttribute extends Attribute {
    private final double f_22307_;
    /** maxValue */
    public double f_22308_;

    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue);
        this.f_22307_ = min;
        this.f_22308_ = max;
    }

    /** getMaxValue */
    public double m_147362_() {
        return f_22308_;
    }

    @Override
    public double m_6740_(double value) {
        return Double.isNaN(value) ? f_22307_ : Math.max(f_22307_, Math.min(f_22308_, value));
    }
}
