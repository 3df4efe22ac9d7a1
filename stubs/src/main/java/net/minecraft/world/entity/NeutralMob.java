package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's NeutralMob (host); only what the mod calls. A mob that stays angry at
 * one entity, by UUID, for a timed while; the implementor keeps the timer and the UUID.
 */
public interface NeutralMob {
    /** getRemainingPersistentAngerTime */
    int m_6784_();

    /** setRemainingPersistentAngerTime */
    void m_7870_(int time);

    /** getPersistentAngerTarget */
    @Nullable
    UUID m_6120_();

    /** setPersistentAngerTarget */
    void m_6925_(@Nullable UUID target);

    /** startPersistentAngerTimer */
    void m_6825_();

    /** getTarget */
    @Nullable
    LivingEntity m_5448_();

    /** setTarget */
    void m_6710_(@Nullable LivingEntity target);

    /** addPersistentAngerSaveData */
    default void m_21678_(CompoundTag tag) {
        tag.m_128405_("AngerTime", m_6784_());
        if (m_6120_() != null) {
            tag.m_128362_("AngryAt", m_6120_());
        }
    }

    /** readPersistentAngerSaveData: restores the timer and, on a server level, the target if it is there. */
    default void m_147285_(Level level, CompoundTag tag) {
        m_7870_(tag.m_128451_("AngerTime"));
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!tag.m_128403_("AngryAt")) {
            m_6925_(null);
            return;
        }
        UUID angryAt = tag.m_128342_("AngryAt");
        m_6925_(angryAt);
        if (serverLevel.m_8791_(angryAt) instanceof LivingEntity living) {
            m_6710_(living);
        }
    }

    /**
     * updatePersistentAnger: follows a new target with a fresh timer, counts the timer down while
     * the target is away or (when {@code updateAnger} is false) always, and forgets the anger at
     * zero or when the angry-at entity has died.
     */
    default void m_21666_(ServerLevel level, boolean updateAnger) {
        LivingEntity target = m_5448_();
        UUID angryAt = m_6120_();
        if ((target == null || target.m_21224_()) && angryAt != null && level.m_8791_(angryAt) instanceof Mob) {
            stopBeingAngry();
            return;
        }
        if (target != null && !target.m_20148_().equals(angryAt)) {
            m_6925_(target.m_20148_());
            m_6825_();
        }
        boolean targetIsPlayer = target instanceof net.minecraft.world.entity.player.Player;
        if (m_6784_() > 0 && (target == null || !targetIsPlayer || !updateAnger)) {
            m_7870_(m_6784_() - 1);
            if (m_6784_() == 0) {
                stopBeingAngry();
            }
        }
    }

    /** Host-internal stopBeingAngry */
    default void stopBeingAngry() {
        m_6710_(null);
        m_6925_(null);
        m_7870_(0);
    }

    /** Host-internal isAngryAt */
    default boolean isAngryAt(LivingEntity entity) {
        return entity.m_20148_().equals(m_6120_());
    }
}
