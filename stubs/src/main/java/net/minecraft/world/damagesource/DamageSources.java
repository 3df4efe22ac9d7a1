package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's DamageSources (host); only what the mod calls, plus the kinds the host deals. */
public class DamageSources {
    /** Host-internal: the factory every entity hands out. */
    public static final DamageSources INSTANCE = new DamageSources();

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(DamageTypes.MOB_ATTACK, Set.of(), false, false, mob, mob);
    }

    /** Host-internal playerAttack */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(DamageTypes.f_268464_, Set.of(), false, false, player, player);
    }

    /** Host-internal generic */
    public DamageSource generic() {
        return new DamageSource(DamageTypes.GENERIC, Set.of(), false, false, null, null);
    }

    /** Host-internal magic: ignores armour. */
    public DamageSource magic() {
        return new DamageSource(DamageTypes.MAGIC, Set.of(), true, false, null, null);
    }

    /** lightningBolt */
    public DamageSource m_269548_() {
        return new DamageSource(DamageTypes.LIGHTNING_BOLT, Set.of(DamageTypeTags.f_268745_), false, false, null, null);
    }

    /** Host-internal genericKill (the /kill command): nothing resists it. */
    public DamageSource genericKill() {
        return new DamageSource(DamageTypes.GENERIC_KILL, Set.of(), true, true, null, null);
    }

    /** Host-internal: indirect hit, e.g. a projectile and its owner. */
    public DamageSource indirect(Entity direct, Entity owner) {
        return new DamageSource(DamageTypes.MOB_ATTACK, Set.of(), false, false, direct, owner);
    }
}
