package net.minecraft.world.entity.monster;

/** Stand-in for Minecraft's Enemy (host): the marker every hostile mob carries, Monster or not. */
public interface Enemy {
}
