package net.minecraft.world.entity;

/** Stand-in for Minecraft's EquipmentSlot (host): the two hands and four armour slots. */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
