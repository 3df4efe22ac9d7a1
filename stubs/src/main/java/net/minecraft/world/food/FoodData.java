package net.minecraft.world.food;

/** Stand-in for Minecraft's FoodData (host); only what the mod calls. The player's hunger state. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** setFoodLevel */
    public void m_38705_(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    /** setSaturation */
    public void m_38717_(float saturation) {
        this.saturationLevel = saturation;
    }

    /** setExhaustion */
    public void m_150378_(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }

    /** Host-internal */
    public int getFoodLevel() {
        return foodLevel;
    }

}
