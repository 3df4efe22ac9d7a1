package net.minecraft.tags;

import net.minecraft.world.damagesource.DamageType;

/** Stand-in for Minecraft's damage type tags (host); only the one the mod uses. */
public final class DamageTypeTags {
    /** IS_FIRE */
    public static final TagKey<DamageType> f_268745_ = TagKey.vanilla("damage_type", "is_fire");

    private DamageTypeTags() {
    }
}
