package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Projectile (host); only what the mod calls. Remembers its owner by UUID. */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerId;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** Host-internal setOwner (a reflected fireball changes owner). */
    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    /** getOwner */
    @Nullable
    public Entity m_19749_() {
        // This stub keeps returning a cached owner even after it is removed; Minecraft drops a
        // removed one and looks the owner up again by UUID.
        if (cachedOwner == null && ownerId != null && m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.m_8791_(ownerId);
        }
        return cachedOwner;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        cachedOwner = null;
    }
}
