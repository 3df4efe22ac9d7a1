/*
 * Adds custom melee hit sounds on the server and adjusts two kinds of vanilla sounds. On each hurt
 * event with positive damage, the attacker's main-hand item and cultivation state choose a sword,
 * qi fist or plain punch sound. The game time stored in the attacker's persistent data limits this
 * to one sound per tick. A sound listener zeroes the volume of six vanilla player-attack sounds
 * when the player standing at the sound's position has the cultivator flag set, and another scales
 * down one hurt sound for wandering cultivators. The two sound listeners run at highest priority
 * and the hit listener at lowest.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plays the mod's punch / sword swing sounds on melee hits, mutes the vanilla player-attack sounds
 * coming from a capability-backed cultivator, and quiets the hurt sound of wandering cultivators.
 */
@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivatorCombatSoundEvents {

    /**
     * Key in the attacker's persistent data holding the game time of the last custom hit sound, so
     * the value stays on the entity between hits.
     */
    private static final String LAST_SOUND_TICK_TAG = "xianxia_cultivation.last_custom_combat_sound_tick";
    /**
     * Squared distance: 0.04 means a player must be within 0.2 blocks of the sound position to
     * count as its source.
     */
    private static final double ATTACK_SOUND_SOURCE_TOLERANCE_SQUARED = 0.04D;
    private static final float CULTIVATOR_HURT_VOLUME_MULTIPLIER = 0.12F;

    private CultivatorCombatSoundEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void playHitSound(LivingHurtEvent event) {
        // Lowest priority lets earlier listeners change the amount first, so a hit reduced to zero
        // plays nothing; non-server levels are skipped.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F) {
            return;
        }

        Entity attacker = event.getSource().m_7639_();
        // Only hits whose source reports the same entity from both accessors are handled, and a
        // source with no attacker is ignored.
        if (attacker == null || event.getSource().m_7640_() != attacker) {
            return;
        }

        SoundEvent sound = soundFor(attacker);
        if (sound == null || alreadyPlayedThisTick(attacker)) {
            return;
        }

        // Storing the tick before playing means further hurt events from the same attacker in this
        // tick fail the check above and stay silent.
        attacker.getPersistentData().m_128356_(LAST_SOUND_TICK_TAG, level.m_46467_());
        SoundSource source = attacker instanceof ServerPlayer
                ? SoundSource.PLAYERS : SoundSource.HOSTILE;
        // Sword swings play slightly quieter than punches.
        float volume = sound == ModSounds.SPIRITUAL_SWORD_SWING.get() ? 0.70F : 0.85F;
        // Pitch starts at 0.96 and adds a random float scaled by 0.08.
        level.m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(),
                sound, source, volume, 0.96F + level.f_46441_.m_188501_() * 0.08F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void silenceVanillaCultivatorAttackSound(PlayLevelSoundEvent.AtPosition event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getSource() != SoundSource.PLAYERS
                || !isVanillaPlayerAttackSound(event.getSound().m_203334_())) {
            return;
        }

        // The attacking player is the one standing (almost) exactly at the sound's position.
        ServerPlayer attacker = null;
        // Starting the best distance at the tolerance means only players inside it can be picked;
        // because the test uses less-or-equal, a later player at an equal distance replaces the
        // earlier one.
        double nearest = ATTACK_SOUND_SOURCE_TOLERANCE_SQUARED;
        for (ServerPlayer player : level.m_6907_()) {
            double distance = event.getPosition().m_82557_(player.m_20182_());
            if (distance <= nearest) {
                nearest = distance;
                attacker = player;
            }
        }
        if (attacker == null) {
            return;
        }

        // Players without the capability count as non-cultivators and keep the vanilla sound.
        boolean cultivator = attacker.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::isCultivator)
                .orElse(false);
        if (cultivator) {
            event.setNewVolume(0.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void reduceCultivatorHurtSound(PlayLevelSoundEvent.AtEntity event) {
        if (!(event.getEntity() instanceof WanderingCultivator)) {
            return;
        }
        if (event.getSound().m_203334_() != SoundEvents.f_11915_) {
            return;
        }
        // For example, an original volume of 1.0 becomes 0.12.
        event.setNewVolume(event.getOriginalVolume() * CULTIVATOR_HURT_VOLUME_MULTIPLIER);
    }

    private static SoundEvent soundFor(Entity attacker) {
        ItemStack mainHand = attacker instanceof LivingEntity living
                ? living.m_21205_() : ItemStack.f_41583_;

        // The sword check comes first, so a mod sword gives the swing sound for any attacker type.
        if (isModSword(mainHand)) {
            return ModSounds.SPIRITUAL_SWORD_SWING.get();
        }
        // Any other held item means no custom sound; only an empty hand falls through to the punch
        // choice.
        if (!mainHand.m_41619_()) {
            return null;
        }

        // Wandering cultivators choose by their own qi fist state and players by the capability
        // flag; other entities get no sound.
        if (attacker instanceof WanderingCultivator cultivator) {
            return cultivator.isUsingQiFist() ? ModSounds.QI_FIST_PUNCH.get() : ModSounds.NORMAL_PUNCH.get();
        }
        if (attacker instanceof ServerPlayer player) {
            boolean qiFistActive = player.getCapability(CultivationProvider.CULTIVATION)
                    .map(data -> data.isQiFistActive())
                    .orElse(false);
            return qiFistActive ? ModSounds.QI_FIST_PUNCH.get() : ModSounds.NORMAL_PUNCH.get();
        }
        return null;
    }

    private static boolean isModSword(ItemStack stack) {
        if (!(stack.m_41720_() instanceof SwordItem)) {
            return false;
        }
        // A SwordItem registered under another namespace, or one with no registry key, is not
        // treated as a mod sword.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && "xianxia_cultivation".equals(id.m_135827_());
    }

    private static boolean isVanillaPlayerAttackSound(SoundEvent sound) {
        return sound == SoundEvents.f_12313_
                || sound == SoundEvents.f_12314_
                || sound == SoundEvents.f_12315_
                || sound == SoundEvents.f_12316_
                || sound == SoundEvents.f_12317_
                || sound == SoundEvents.f_12318_;
    }

    private static boolean alreadyPlayedThisTick(Entity attacker) {
        var tag = attacker.getPersistentData();
        // An attacker that never played a custom sound has no tag and is never treated as a
        // repeat.
        if (!tag.m_128441_(LAST_SOUND_TICK_TAG)) {
            return false;
        }
        long last = tag.m_128454_(LAST_SOUND_TICK_TAG);
        // Compares against the attacker's current level time, the same kind of value the hit
        // handler stores.
        return last == attacker.m_9236_().m_46467_();
    }
}
