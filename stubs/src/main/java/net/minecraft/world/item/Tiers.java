package net.minecraft.world.item;

/** Stand-in for Minecraft's Tiers (host); only the tier the mod names. */
public enum Tiers implements Tier {
    IRON(2.0F);

    private final float attackDamageBonus;

    Tiers(float attackDamageBonus) {
        this.attackDamageBonus = attackDamageBonus;
    }

    @Override
    public float attackDamageBonus() {
        return attackDamageBonus;
    }
}
