package net.minecraft.world.item;

/** Stand-in for Minecraft's Tier (host): the material of a tool. */
public interface Tier {
    /** Host-internal: extra attack damage of tools made of this tier. */
    float attackDamageBonus();
}
