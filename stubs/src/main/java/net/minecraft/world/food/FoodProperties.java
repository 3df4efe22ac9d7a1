package net.minecraft.world.food;

/** Stand-in for Minecraft's FoodProperties (host); only what the mod calls. What eating an item gives. */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;

    private FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
    }

    /** Host-internal */
    public int nutrition() {
        return nutrition;
    }

    /** Host-internal */
    public float saturationModifier() {
        return saturationModifier;
    }

    /** Host-internal */
    public boolean canAlwaysEat() {
        return canAlwaysEat;
    }

    /** Collects a food's values. */
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;

        /** nutrition */
        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationMod */
        public Builder m_38758_(float saturation) {
            this.saturationModifier = saturation;
            return this;
        }

        /** alwaysEat */
        public Builder m_38765_() {
            this.canAlwaysEat = true;
            return this;
        }

        /** build */
        public FoodProperties m_38767_() {
            // Foods built by this stub carry no meat, fast-eating or effect settings, all of which
            // Minecraft's FoodProperties also holds.
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat);
        }
    }
}
