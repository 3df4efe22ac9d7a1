package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's DamageSource (host); only what the mod calls. The damage kind, its
 * tags, and who caused it (the causing entity) and what hit (the direct entity).
 */
public class DamageSource {
    private final ResourceKey<DamageType> key;
    private final Set<TagKey<DamageType>> tags;
    private final boolean bypassesArmor;
    private final boolean bypassesInvulnerability;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> key, Set<TagKey<DamageType>> tags, boolean bypassesArmor,
                        boolean bypassesInvulnerability, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.key = key;
        this.tags = tags;
        this.bypassesArmor = bypassesArmor;
        this.bypassesInvulnerability = bypassesInvulnerability;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getEntity: who is to blame (the shooter for projectiles). */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: what actually hit. */
    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    /** is(tag) */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }

    /** is(key) */
    public boolean m_276093_(ResourceKey<DamageType> type) {
        return key.equals(type);
    }

    /** Host-internal */
    public boolean bypassesArmor() {
        return bypassesArmor;
    }

    /** Host-internal */
    public boolean bypassesInvulnerability() {
        return bypassesInvulnerability;
    }

}
