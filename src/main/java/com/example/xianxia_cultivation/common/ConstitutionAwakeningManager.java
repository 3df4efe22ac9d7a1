/*
 * Runs a quest that awakens a player's constitution. Once the player's realm and stage rank at or
 * above Foundation Establishment stage 1, talking to the elder unlocks a strength trial, a
 * resistance trial and a speed trial in turn, followed by a ritual that sets the awakened flag.
 * All progress lives in one CompoundTag under the mission key inside the player's cultivation
 * data. That tag holds the current Phase by name, and the per-attempt fields are cleared between
 * attempts. Network code calls in to read dialogue, handle dialogue actions and start trials,
 * while Forge event handlers tick running trials, count hits on a spawned training target, and
 * reset or restart attempts on death, logout, login and dimension change. Each change reads the
 * entry through missionEntry, edits it and writes it back with saveEntry, usually followed by a
 * sync to the player and trackers.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.mission.MissionStatus;
import com.example.xianxia_cultivation.network.ElderDialogueContext;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ConstitutionAwakeningManager {
    /**
     * Quest stages, stored by name under "AwakeningPhase". Each trial has a READY stage, which
     * waits for startReadyTrial, and an ACTIVE stage, in which "AttemptActive" is normally true
     * and tickTrials drives the trial. A blank stored value reads as TALK_TO_ELDER.
     */
    public enum Phase {
        TALK_TO_ELDER,
        STRENGTH_READY,
        STRENGTH_ACTIVE,
        RESISTANCE_READY,
        RESISTANCE_ACTIVE,
        SPEED_READY,
        SPEED_ACTIVE,
        RETURN_TO_ELDER,
        RITUAL,
        COMPLETE
    }

    /**
     * Total accepted damage on the training target that completes the strength trial. Progress is
     * a float sum compared with >=.
     */
    public static final int STRENGTH_DAMAGE_THRESHOLD = 80;
    /**
     * 500 ticks, shown to the player as 25 seconds.
     */
    public static final int STRENGTH_DURATION_TICKS = 25 * 20;
    /**
     * 700 ticks, which is 35 pressure pulses at one every 20 ticks. The resistance messages
     * hard-code the matching 35 seconds.
     */
    public static final int RESISTANCE_DURATION_TICKS = 35 * 20;
    /**
     * createRoute must return exactly this many checkpoints, or startSpeedTrial refuses to start.
     */
    public static final int SPEED_CHECKPOINT_COUNT = 8;
    /**
     * 140 ticks. The awakening climax fires 30 ticks before the end, at tick 110.
     */
    public static final int RITUAL_DURATION_TICKS = 7 * 20;

    /**
     * MISSION_KEY names the tag inside the mission data that holds all of this quest's state.
     */
    private static final int MISSION_ID = 113;
    private static final String MISSION_KEY = "Mission_" + MISSION_ID;
    /**
     * Written onto the training target by QuestEncounterIdentity.mark and checked by
     * isTrainingTarget against the target's persistent "XianxiaQuestObjective" string.
     */
    private static final String STRENGTH_OBJECTIVE_ID = "constitution_strength";
    /**
     * Used as the amount the player's bounding box grows on every side, so an elder up to 16
     * blocks away along each axis counts, box corners included.
     */
    private static final double ELDER_START_RADIUS = 16.0;
    /**
     * Kept squared to compare with squared distances: the player must stay within 15 blocks of the
     * stored trial centre.
     */
    private static final double TRIAL_AREA_RADIUS_SQR = 15.0 * 15.0;
    /**
     * 2.45 squared is about 6.0, so a checkpoint counts once the player is within 2.45 blocks of
     * it.
     */
    private static final double CHECKPOINT_RADIUS_SQR = 2.45 * 2.45;
    /**
     * Moving more than 10 blocks between two ticks counts as a teleport and fails the speed
     * attempt.
     */
    private static final double TELEPORT_THRESHOLD_SQR = 10.0 * 10.0;
    /**
     * At 20 maximum health this is 0.52 damage per pulse, before the phase multiplier.
     */
    private static final float RESISTANCE_HEALTH_FRACTION_PER_SECOND = 0.026F;

    private ConstitutionAwakeningManager() {
    }

    /**
     * Starts the quest for a player who is not yet awakened and ranks at or above Foundation
     * Establishment stage 1. A LOCKED, AVAILABLE, READY_TO_CLAIM or COMPLETED mission is forced to
     * ACTIVE with progress 0 and the phase reset to TALK_TO_ELDER. This means a completed mission
     * restarts while the awakened flag is still false. Any other status only gets TALK_TO_ELDER
     * written when no phase is stored.
     */
    public static void ensureQuestForFoundation(ServerPlayer player, ICultivationData data) {
        if (data == null || data.isConstitutionAwakened()) {
            return;
        }
        if (CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage())
                < CultivationRealm.powerRank(CultivationRealm.FOUNDATION_ESTABLISHMENT, 1)) {
            return;
        }
        MissionStatus status = CultivationQuestManager.status(data, MISSION_ID);
        // This read serves the blank-phase check in the else branch. The first branch fetches the
        // entry again after setManagedMissionState, so its phase and cleared fields are written
        // onto the entry as it stands after that call.
        CompoundTag entry = missionEntry(data);
        if (status == MissionStatus.LOCKED || status == MissionStatus.AVAILABLE
                || status == MissionStatus.READY_TO_CLAIM || status == MissionStatus.COMPLETED) {
            CultivationQuestManager.setManagedMissionState(data, MISSION_ID, MissionStatus.ACTIVE, 0);
            entry = missionEntry(data);
            entry.m_128359_("AwakeningPhase", Phase.TALK_TO_ELDER.name());
            clearAttemptFields(entry);
            saveEntry(data, entry);
            player.m_213846_(Component.m_237110_("message.xianxia_cultivation.constitution_quest_started",
                    Component.m_237115_("mission.xianxia_cultivation.constitution_awakening.title")));
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12496_,
                    SoundSource.PLAYERS, 0.8F, 1.15F);
            ModNetwork.syncToTrackingAndSelf(player);
        } else if (entry.m_128461_("AwakeningPhase").isBlank()) {
            entry.m_128359_("AwakeningPhase", Phase.TALK_TO_ELDER.name());
            saveEntry(data, entry);
        }
    }

    /**
     * Reconciles saved state on login. An awakened player whose mission is still ACTIVE is marked
     * COMPLETE with progress 4. This covers, for example, a ritual left by logout after its
     * climax, which the logout handler turns back into RETURN_TO_ELDER. Otherwise the active
     * toggle is switched off, the quest is started if eligible, legacy phase names are rewritten,
     * and any ACTIVE phase drops back to its READY stage, so no attempt survives a login.
     */
    public static void onLogin(ServerPlayer player, ICultivationData data) {
        if (data.isConstitutionAwakened()) {
            if (CultivationQuestManager.status(data, MISSION_ID) == MissionStatus.ACTIVE) {
                CompoundTag entry = missionEntry(data);
                entry.m_128359_("AwakeningPhase", Phase.COMPLETE.name());
                clearAttemptFields(entry);
                saveEntry(data, entry);
                CultivationQuestManager.setManagedMissionState(data, MISSION_ID, MissionStatus.COMPLETED, 4);
            }
            return;
        }
        if (data.isConstitutionActive()) {
            data.setConstitutionActive(false);
        }
        ensureQuestForFoundation(player, data);
        if (CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE) {
            return;
        }
        migrateLegacyPhase(data);
        restartCurrentAttemptSafely(player, data);
    }

    /**
     * Picks which elder conversation to show. Awakened players get a result context chosen by
     * constitution, even after the mission is complete. Otherwise the result is null unless the
     * mission is ACTIVE. A pending death reset comes first, then a speed retry while the phase is
     * SPEED_READY, then the plain phase. COMPLETE and a missing capability both give null.
     */
    public static ElderDialogueContext dialogueContext(ServerPlayer player) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            if (data.isConstitutionAwakened()) {
                return reactionContext(data.getConstitution());
            }
            if (CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE) {
                return null;
            }
            CompoundTag entry = missionEntry(data);
            if (entry.m_128471_("DeathResetPending")) {
                return ElderDialogueContext.CONSTITUTION_DEATH_RESET;
            }
            if (entry.m_128471_("SpeedRetryPending") && phase(entry) == Phase.SPEED_READY) {
                return ElderDialogueContext.CONSTITUTION_SPEED_RETRY;
            }
            return switch (phase(entry)) {
                case TALK_TO_ELDER -> ElderDialogueContext.CONSTITUTION_INTRO;
                case STRENGTH_READY -> ElderDialogueContext.CONSTITUTION_STRENGTH_READY;
                case STRENGTH_ACTIVE -> ElderDialogueContext.CONSTITUTION_STRENGTH_ACTIVE;
                case RESISTANCE_READY -> ElderDialogueContext.CONSTITUTION_RESISTANCE_READY;
                case RESISTANCE_ACTIVE -> ElderDialogueContext.CONSTITUTION_RESISTANCE_ACTIVE;
                case SPEED_READY -> ElderDialogueContext.CONSTITUTION_SPEED_READY;
                case SPEED_ACTIVE -> ElderDialogueContext.CONSTITUTION_SPEED_ACTIVE;
                case RETURN_TO_ELDER -> ElderDialogueContext.CONSTITUTION_RETURN;
                case RITUAL -> ElderDialogueContext.CONSTITUTION_RITUAL;
                case COMPLETE -> null;
            };
        }).orElse(null);
    }

    /**
     * Starts the trial whose READY phase is stored, using the nearest living elder in range as its
     * anchor. It returns true when a start method was called, even if that method then stops with
     * a failure message. It also returns true, with only an action-bar notice, when an attempt or
     * the ritual is already running. It returns false when the player is not eligible, no elder is
     * near, or the phase is advanced through dialogue instead, such as TALK_TO_ELDER or
     * RETURN_TO_ELDER.
     */
    public static boolean startReadyTrial(ServerPlayer player) {
        return player.getCapability(CultivationProvider.CULTIVATION).map(data -> {
            if (data.isConstitutionAwakened() || CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE) {
                return false;
            }
            AnciaoDesconhecidoEntity elder = nearestElder(player);
            if (elder == null) {
                player.m_213846_(Component.m_237115_("message.xianxia_cultivation.trial_elder_required"));
                return false;
            }
            CompoundTag entry = missionEntry(data);
            return switch (phase(entry)) {
                case STRENGTH_READY -> { startStrengthTrial(player, data, elder); yield true; }
                case RESISTANCE_READY -> { startResistanceTrial(player, data, elder); yield true; }
                case SPEED_READY -> { startSpeedTrial(player, data, elder); yield true; }
                case STRENGTH_ACTIVE, RESISTANCE_ACTIVE, SPEED_ACTIVE, RITUAL -> {
                    player.m_5661_(Component.m_237115_("message.xianxia_cultivation.trial_already_active"), true);
                    yield true;
                }
                default -> false;
            };
        }).orElse(false);
    }

    /**
     * Applies the only two dialogue-driven transitions: the intro moves TALK_TO_ELDER to
     * STRENGTH_READY with progress 0, and the return context starts the ritual from
     * RETURN_TO_ELDER. The context must match the stored phase, so a dialogue action arriving
     * after the phase moved on does nothing.
     */
    public static void handleDialogueAction(ServerPlayer player,
                                            AnciaoDesconhecidoEntity elder,
                                            ElderDialogueContext context) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.isConstitutionAwakened() || CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE) {
                return;
            }
            Phase current = phase(data);
            if (context == ElderDialogueContext.CONSTITUTION_INTRO && current == Phase.TALK_TO_ELDER) {
                setPhase(data, Phase.STRENGTH_READY, 0);
                player.m_213846_(Component.m_237115_("message.xianxia_cultivation.strength_ready"));
                ModNetwork.syncToTrackingAndSelf(player);
            } else if (context == ElderDialogueContext.CONSTITUTION_RETURN && current == Phase.RETURN_TO_ELDER) {
                startRitual(player, data, elder);
            }
        });
    }

    /**
     * True only while a speed attempt is running: mission ACTIVE, phase SPEED_ACTIVE and
     * AttemptActive set. A null player or a missing capability gives false.
     */
    public static boolean isSpeedTrialActive(ServerPlayer player) {
        return player != null && player.getCapability(CultivationProvider.CULTIVATION).map(data ->
                CultivationQuestManager.status(data, MISSION_ID) == MissionStatus.ACTIVE
                        && phase(data) == Phase.SPEED_ACTIVE && missionEntry(data).m_128471_("AttemptActive")).orElse(false);
    }

    /**
     * Runs at highest priority and cancels every hurt event on a training target, so the target
     * takes no damage from any source and can be hit for as long as needed. Only after cancelling
     * does it decide whether the hit counts. The causing and direct entity must be the same
     * ServerPlayer, the damage type must match the one tested, the main-hand check must pass, and
     * the target's owner must be this player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void trackStrengthDamage(LivingHurtEvent event) {
        if (!isTrainingTarget(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)
                || event.getSource().m_7640_() != player
                || !event.getSource().m_276093_(DamageTypes.f_268464_)
                || !player.m_21205_().m_41619_()) {
            return;
        }
        UUID owner = trainingTargetOwner(event.getEntity());
        if (owner == null || !owner.equals(player.m_20148_())) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            CompoundTag entry = missionEntry(data);
            // The attempt must still be live, and hits landed while data.isQiFistActive() is true
            // are ignored entirely.
            if (CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE
                    || phase(entry) != Phase.STRENGTH_ACTIVE
                    || !entry.m_128471_("AttemptActive")
                    || data.isQiFistActive()) {
                return;
            }
            // Negative amounts are clamped to 0, so nothing lowers progress. Example: three hits
            // of 30 give totals of 30, 60 and 90. The bar shows 30/80, 60/80, then 80/80 because
            // of Math.min, and the third hit completes the trial.
            float progress = entry.m_128457_("StrengthDamage") + Math.max(0.0F, event.getAmount());
            entry.m_128350_("StrengthDamage", progress);
            saveEntry(data, entry);
            player.m_5661_(Component.m_237110_("message.xianxia_cultivation.strength_progress",
                    Math.min(STRENGTH_DAMAGE_THRESHOLD, Math.round(progress)),
                    STRENGTH_DAMAGE_THRESHOLD), true);
            if (progress >= STRENGTH_DAMAGE_THRESHOLD) {
                completeStrengthTrial(player, data);
            }
        });
    }

    @SubscribeEvent
    public static void tickTrials(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE) {
                if (!data.isConstitutionAwakened() && player.f_19797_ % 40 == 0) {
                    ensureQuestForFoundation(player, data);
                }
                return;
            }
            Phase phase = phase(data);
            if (data.isConstitutionAwakened() && phase != Phase.RITUAL) {
                return;
            }
            switch (phase) {
                case STRENGTH_ACTIVE -> tickStrengthTrial(player, data);
                case RESISTANCE_ACTIVE -> tickResistanceTrial(player, data);
                case SPEED_ACTIVE -> tickSpeedTrial(player, data);
                case RITUAL -> tickRitual(player, data);
                default -> {
                }
            }
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void resetTrialsOnDeath(LivingDeathEvent event) {
        if (isTrainingTarget(event.getEntity())) {
            event.setCanceled(true);
            event.getEntity().m_21153_(event.getEntity().m_21233_());
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (CultivationQuestManager.status(data, MISSION_ID) != MissionStatus.ACTIVE) {
                return;
            }
            Phase phase = phase(data);
            if (data.isConstitutionAwakened()) {
                if (phase == Phase.RITUAL) {
                    completeMissionAfterAwakening(player, data);
                }
                return;
            }
            if (phase == Phase.STRENGTH_ACTIVE || phase == Phase.RESISTANCE_ACTIVE
                    || phase == Phase.SPEED_ACTIVE || phase == Phase.RITUAL) {
                cleanupTransientTrial(player, data);
                CompoundTag entry = missionEntry(data);
                entry.m_128379_("DeathResetPending", true);
                saveEntry(data, entry);
                setPhase(data, Phase.STRENGTH_READY, 0);
                player.m_213846_(Component.m_237115_("message.xianxia_cultivation.trials_reset_on_death"));
            }
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void suppressTrainingTargetDrops(LivingDropsEvent event) {
        if (isTrainingTarget(event.getEntity())) {
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void suppressTrainingTargetExperience(LivingExperienceDropEvent event) {
        if (isTrainingTarget(event.getEntity())) {
            event.setDroppedExperience(0);
        }
    }

    @SubscribeEvent
    public static void cleanupOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (CultivationQuestManager.status(data, MISSION_ID) == MissionStatus.ACTIVE) {
                restartCurrentAttemptSafely(player, data);
            }
        });
    }

    @SubscribeEvent
    public static void handleTrialDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            CompoundTag entry = missionEntry(data);
            if (!entry.m_128471_("AttemptActive")) {
                return;
            }
            switch (phase(entry)) {
                case STRENGTH_ACTIVE -> {
                    ServerLevel previous = player.m_20194_().m_129880_(event.getFrom());
                    if (previous != null) {
                        cleanupTrainingTarget(previous, entry);
                        saveEntry(data, entry);
                    }
                    failStrengthAttempt(player, data);
                }
                case RESISTANCE_ACTIVE -> failResistanceAttempt(player, data);
                case SPEED_ACTIVE -> failSpeedAttempt(player, data, "message.xianxia_cultivation.speed_failed_dimension");
                case RITUAL -> {
                    if (data.isConstitutionAwakened()) {
                        completeMissionAfterAwakening(player, data);
                    } else {
                        cleanupTransientTrial(player, data);
                        setPhase(data, Phase.RETURN_TO_ELDER, 3);
                        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.return_to_elder"));
                    }
                }
                default -> {
                }
            }
        });
    }

    /**
     * Spawns a personal training target about 9.5 blocks in front of the elder, turned to face
     * back toward it. Leftover attempt state and any old target are cleared first. The method
     * returns with a message, before any attempt fields are written, if the entity cannot be
     * created, no safe spot is found, or the level does not accept it. In those cases the phase
     * stays STRENGTH_READY.
     */
    private static void startStrengthTrial(ServerPlayer player, ICultivationData data, AnciaoDesconhecidoEntity elder) {
        cleanupTransientTrial(player, data);
        ServerLevel level = player.m_284548_();
        WanderingCultivator target = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        if (target == null) {
            player.m_213846_(Component.m_237115_("message.xianxia_cultivation.trial_start_failed"));
            return;
        }
        BlockPos targetPos = findSafePositionNear(level, elder.m_20183_(), elder.m_146908_(), 9.5);
        if (targetPos == null) {
            player.m_213846_(Component.m_237115_("message.xianxia_cultivation.trial_safe_position_missing"));
            return;
        }
        target.m_7678_(targetPos.m_123341_() + 0.5D, targetPos.m_123342_(), targetPos.m_123343_() + 0.5D,
                elder.m_146908_() + 180.0F, 0.0F);
        target.m_21557_(true);
        target.m_21530_();
        target.m_20225_(true);
        target.m_21553_(false);
        target.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        target.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        target.m_6593_(Component.m_237115_("entity.xianxia_cultivation.spiritual_training_projection"));
        target.m_20340_(true);
        // Marking happens before the entity is added, so isTrainingTarget already matches on its
        // first tick and the hurt, death and drop handlers cover it at once.
        QuestEncounterIdentity.mark(target, player.m_20148_(), MISSION_ID, STRENGTH_OBJECTIVE_ID);
        if (!level.m_7967_(target)) {
            player.m_213846_(Component.m_237115_("message.xianxia_cultivation.trial_start_failed"));
            return;
        }
        CompoundTag entry = missionEntry(data);
        // A fresh attempt clears the pending death and retry notices that changed the elder
        // dialogue.
        entry.m_128473_("DeathResetPending");
        entry.m_128473_("RetryPending");
        entry.m_128359_("AwakeningPhase", Phase.STRENGTH_ACTIVE.name());
        entry.m_128379_("AttemptActive", true);
        entry.m_128362_("TrainingTarget", target.m_20148_());
        // The numeric entity id is stored next to the UUID, and clearAttemptFields removes both.
        entry.m_128405_("TrainingTargetEntityId", target.m_19879_());
        entry.m_128350_("StrengthDamage", 0.0F);
        // The deadline is measured on the level's tick clock: an attempt started at tick 12000
        // expires at 12500.
        entry.m_128356_("AttemptDeadline", level.m_46467_() + STRENGTH_DURATION_TICKS);
        entry.m_128362_("ElderUuid", elder.m_20148_());
        saveEntry(data, entry);
        player.m_213846_(Component.m_237110_("message.xianxia_cultivation.strength_started",
                STRENGTH_DAMAGE_THRESHOLD, STRENGTH_DURATION_TICKS / 20));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_,
                SoundSource.PLAYERS, 0.8F, 1.25F);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Fails the attempt when the stored UUID no longer resolves to a training target in the
     * player's current level, or once the deadline passes. Otherwise it refreshes the action-bar
     * timer once per second. Hits are counted in trackStrengthDamage, not here.
     */
    private static void tickStrengthTrial(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        if (!entry.m_128471_("AttemptActive")) {
            return;
        }
        Entity target = entityByUuid(player.m_284548_(), entry, "TrainingTarget");
        if (!isTrainingTarget(target)) {
            failStrengthAttempt(player, data);
            return;
        }
        long remaining = entry.m_128454_("AttemptDeadline") - player.m_284548_().m_46467_();
        if (remaining <= 0L) {
            failStrengthAttempt(player, data);
        } else if (player.f_19797_ % 20 == 0) {
            player.m_5661_(Component.m_237110_("message.xianxia_cultivation.strength_timer",
                    Math.min(STRENGTH_DAMAGE_THRESHOLD, Math.round(entry.m_128457_("StrengthDamage"))),
                    STRENGTH_DAMAGE_THRESHOLD, (remaining + 19L) / 20L), true);
        }
    }

    /**
     * Removes the target while its UUID is still in the entry, then setPhase clears the attempt
     * and sets RESISTANCE_READY with progress 1. The order matters, because setPhase drops
     * TrainingTarget and would leave the entity behind.
     */
    private static void completeStrengthTrial(ServerPlayer player, ICultivationData data) {
        cleanupTrainingTarget(player.m_284548_(), missionEntry(data));
        setPhase(data, Phase.RESISTANCE_READY, 1);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.strength_complete"));
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.resistance_ready"));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.65F, 1.35F);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Returns to STRENGTH_READY and sets RetryPending. Unlike setPhase, it does not touch the
     * mission status or its progress.
     */
    private static void failStrengthAttempt(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        cleanupTrainingTarget(player.m_284548_(), entry);
        clearAttemptFields(entry);
        entry.m_128379_("RetryPending", true);
        entry.m_128359_("AwakeningPhase", Phase.STRENGTH_READY.name());
        saveEntry(data, entry);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.strength_failed"));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Spawns no entity; the elder itself is the source of pressure. The elder's current position
     * becomes the trial centre. The player is suppressed at once to the elder's fixed realm and
     * stage, and the tick handler applies the suppression again every 20 ticks.
     */
    private static void startResistanceTrial(ServerPlayer player,
                                             ICultivationData data,
                                             AnciaoDesconhecidoEntity elder) {
        CompoundTag entry = missionEntry(data);
        clearAttemptFields(entry);
        entry.m_128473_("RetryPending");
        entry.m_128359_("AwakeningPhase", Phase.RESISTANCE_ACTIVE.name());
        entry.m_128379_("AttemptActive", true);
        entry.m_128405_("ResistanceTicks", 0);
        entry.m_128362_("ElderUuid", elder.m_20148_());
        putPosition(entry, "TrialCenter", elder.m_20182_());
        saveEntry(data, entry);
        RealmSuppressionHandler.applyCultivatorSuppression(
                AnciaoDesconhecidoEntity.FIXED_REALM,
                AnciaoDesconhecidoEntity.FIXED_STAGE,
                data,
                player);
        player.m_213846_(Component.m_237110_("message.xianxia_cultivation.resistance_started", 35));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Counts ticks while the elder is still loaded in this level and the player stays within 15
     * blocks of the trial centre. Leaving the area or losing the elder fails the attempt. Every
     * 20th tick applies suppression again, deals a pressure pulse and shows progress.
     */
    private static void tickResistanceTrial(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        if (!entry.m_128471_("AttemptActive")) {
            tickAlternativeSuppression(player, data, entry);
            return;
        }
        Entity entity = entityByUuid(player.m_284548_(), entry, "ElderUuid");
        Vec3 center = getPosition(entry, "TrialCenter");
        if (!(entity instanceof AnciaoDesconhecidoEntity elder)
                || player.m_20182_().m_82557_(center) > TRIAL_AREA_RADIUS_SQR) {
            failResistanceAttempt(player, data);
            return;
        }
        int elapsed = entry.m_128451_("ResistanceTicks") + 1;
        entry.m_128405_("ResistanceTicks", elapsed);
        // The counter changes every tick, so the entry is saved every tick, not only on pulse
        // ticks. It is saved before the damage, whose death resets the trials.
        saveEntry(data, entry);
        if (elapsed % 20 == 0) {
            RealmSuppressionHandler.applyCultivatorSuppression(
                    AnciaoDesconhecidoEntity.FIXED_REALM,
                    AnciaoDesconhecidoEntity.FIXED_STAGE,
                    data,
                    player);
            applyResistanceDamage(player, data, elder, elapsed);
            // Remaining whole seconds, rounded up: at elapsed 20 this is (700 - 20 + 19) / 20 =
            // 34.
            int remaining = Math.max(0, (RESISTANCE_DURATION_TICKS - elapsed + 19) / 20);
            // Pressure level out of 8, rising with the elapsed fraction and capped. Elapsed 20
            // shows 1 and elapsed 350 shows 5. Elapsed 700 would give 9 and is capped to 8.
            int pressure = Math.min(8, 1 + Mth.m_14143_((elapsed / (float) RESISTANCE_DURATION_TICKS) * 8));
            player.m_5661_(Component.m_237110_("message.xianxia_cultivation.resistance_progress",
                    pressure, 8, remaining), true);
        }
        // Completion also needs a living player, so a pulse that kills at tick 700 leaves the
        // reset to the death handler.
        if (elapsed >= RESISTANCE_DURATION_TICKS && player.m_6084_()) {
            completeResistanceTrial(player, data);
        }
    }

    /**
     * Runs when the phase is RESISTANCE_ACTIVE but no attempt is flagged. The trial then counts
     * the ticks during which RealmSuppressionHandler reports the player as suppressed. The counter
     * returns to 0 as soon as suppression ends, so 700 unbroken suppressed ticks are needed. The
     * display shows whole seconds capped at 35.
     */
    private static void tickAlternativeSuppression(ServerPlayer player, ICultivationData data, CompoundTag entry) {
        if (!RealmSuppressionHandler.isCurrentlySuppressed(player)) {
            // The reset is only written when the counter is non-zero, so an unsuppressed player
            // does not cause a save every tick.
            if (entry.m_128451_("AlternativeSuppressionTicks") != 0) {
                entry.m_128405_("AlternativeSuppressionTicks", 0);
                saveEntry(data, entry);
            }
            return;
        }
        int elapsed = entry.m_128451_("AlternativeSuppressionTicks") + 1;
        entry.m_128405_("AlternativeSuppressionTicks", elapsed);
        saveEntry(data, entry);
        if (player.f_19797_ % 20 == 0) {
            player.m_5661_(Component.m_237110_("message.xianxia_cultivation.resistance_external_progress",
                    Math.min(35, elapsed / 20), 35), true);
        }
        if (elapsed >= RESISTANCE_DURATION_TICKS) {
            completeResistanceTrial(player, data);
        }
    }

    /**
     * Damage is a fixed fraction of the player's maximum health, in three bands of the 700 ticks:
     * ×0.75 below 0.34, ×1.0 below 0.72, and ×1.30 after that. With pulses at 20, 40 … 700, that
     * is 11 pulses at 0.75, 14 at 1.0 and 10 at 1.30. This totals 0.026 × 35.25 ≈ 0.92 of maximum
     * health before any reduction or healing. The damage source is built from the elder.
     */
    private static void applyResistanceDamage(ServerPlayer player,
                                              ICultivationData data,
                                              AnciaoDesconhecidoEntity elder,
                                              int elapsed) {
        float progress = Mth.m_14036_(elapsed / (float) RESISTANCE_DURATION_TICKS, 0.0F, 1.0F);
        float phaseMultiplier = progress < 0.34F ? 0.75F : progress < 0.72F ? 1.0F : 1.30F;
        float intendedDamage = player.m_21233_() * RESISTANCE_HEALTH_FRACTION_PER_SECOND * phaseMultiplier;
        player.m_6469_(player.m_269291_().m_269333_(elder), intendedDamage);
    }

    /**
     * Lifts the suppression and removes two effects before moving to SPEED_READY with progress 2.
     */
    private static void completeResistanceTrial(ServerPlayer player, ICultivationData data) {
        RealmSuppressionHandler.clear(player.m_20148_());
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19599_);
        setPhase(data, Phase.SPEED_READY, 2);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.resistance_complete"));
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.speed_ready"));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.65F, 1.5F);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Same cleanup as completion, but it returns to RESISTANCE_READY with RetryPending and leaves
     * mission progress alone. The message always names leaving the area, even when the attempt
     * ended because the elder could not be found.
     */
    private static void failResistanceAttempt(ServerPlayer player, ICultivationData data) {
        RealmSuppressionHandler.clear(player.m_20148_());
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19599_);
        CompoundTag entry = missionEntry(data);
        clearAttemptFields(entry);
        entry.m_128379_("RetryPending", true);
        entry.m_128359_("AwakeningPhase", Phase.RESISTANCE_READY.name());
        saveEntry(data, entry);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.resistance_failed_area"));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Removes sword flight and, unless one of the two mode checks exempts the player, clears both
     * ability flight flags, so the run starts on foot. The eight checkpoints are built around the
     * elder from a seed made of the player UUID and the current game time, so each attempt gets a
     * new course. If any checkpoint cannot be placed, the trial does not start and the phase stays
     * SPEED_READY.
     */
    private static void startSpeedTrial(ServerPlayer player,
                                        ICultivationData data,
                                        AnciaoDesconhecidoEntity elder) {
        SwordFlightManager.disable(player, data, false);
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35935_ = false;
            player.m_150110_().f_35936_ = false;
            player.m_6885_();
        }
        List<BlockPos> route = createRoute(player.m_284548_(), elder.m_20183_(),
                player.m_20148_(), player.m_284548_().m_46467_());
        if (route.size() != SPEED_CHECKPOINT_COUNT) {
            player.m_213846_(Component.m_237115_("message.xianxia_cultivation.speed_route_failed"));
            return;
        }
        double distance = routeDistance(player.m_20182_(), route);
        // The time limit is the route length, measured from the player's current position, divided
        // by 4.2 and rounded up, plus 8 seconds, kept within 28 to 50. Example: 120 blocks gives
        // 29 + 8 = 37 s. 60 blocks gives 15 + 8 = 23, raised to 28. 200 blocks gives 48 + 8 = 56,
        // lowered to 50.
        int durationSeconds = Mth.m_14045_(Mth.m_14165_(distance / 4.2) + 8, 28, 50);
        // Checkpoints are stored as integer X/Y/Z tags so the route persists with the entry, and
        // positionFrom reads them back.
        ListTag checkpoints = new ListTag();
        for (BlockPos point : route) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("X", point.m_123341_());
            tag.m_128405_("Y", point.m_123342_());
            tag.m_128405_("Z", point.m_123343_());
            checkpoints.add(tag);
        }
        CompoundTag entry = missionEntry(data);
        clearAttemptFields(entry);
        entry.m_128473_("SpeedRetryPending");
        entry.m_128473_("RetryPending");
        entry.m_128359_("AwakeningPhase", Phase.SPEED_ACTIVE.name());
        entry.m_128379_("AttemptActive", true);
        entry.m_128365_("Checkpoints", checkpoints);
        entry.m_128405_("CheckpointIndex", 0);
        entry.m_128356_("AttemptDeadline", player.m_284548_().m_46467_() + durationSeconds * 20L);
        // The dimension key is stored as text and compared on every tick in tickSpeedTrial, in
        // addition to the dimension change handler.
        entry.m_128359_("TrialDimension", player.m_284548_().m_46472_().m_135782_().toString());
        // Seeds the teleport check for the first tick.
        putPosition(entry, "LastPosition", player.m_20182_());
        saveEntry(data, entry);
        player.m_213846_(Component.m_237110_("message.xianxia_cultivation.speed_started",
                SPEED_CHECKPOINT_COUNT, durationSeconds));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Checks run in a fixed order each tick: dimension, any form of flight or riding, teleport
     * distance, deadline, then checkpoint progress. Only the next checkpoint in order is drawn and
     * tested, so at most one checkpoint is collected per tick.
     */
    private static void tickSpeedTrial(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        if (!entry.m_128471_("AttemptActive")) {
            return;
        }
        if (!player.m_284548_().m_46472_().m_135782_().toString().equals(entry.m_128461_("TrialDimension"))) {
            failSpeedAttempt(player, data, "message.xianxia_cultivation.speed_failed_dimension");
            return;
        }
        // Sword flight, ability flight and the two further player checks all fail the run, and
        // sword flight is switched off first.
        if (data.isSwordFlightActive() || player.m_150110_().f_35935_ || player.m_21255_() || player.m_20159_()) {
            SwordFlightManager.disable(player, data, false);
            failSpeedAttempt(player, data, "message.xianxia_cultivation.speed_failed_flight");
            return;
        }
        Vec3 previous = getPosition(entry, "LastPosition");
        if (player.m_20182_().m_82557_(previous) > TELEPORT_THRESHOLD_SQR) {
            failSpeedAttempt(player, data, "message.xianxia_cultivation.speed_failed_teleport");
            return;
        }
        // Updated only after the teleport check passes, and saved further down with the rest of
        // the entry.
        putPosition(entry, "LastPosition", player.m_20182_());
        long remaining = entry.m_128454_("AttemptDeadline") - player.m_284548_().m_46467_();
        if (remaining <= 0L) {
            failSpeedAttempt(player, data, "message.xianxia_cultivation.speed_failed_timeout");
            return;
        }
        ListTag checkpoints = entry.m_128437_("Checkpoints", 10);
        int index = entry.m_128451_("CheckpointIndex");
        // Guards the list access below, so missing or mismatched checkpoint data fails the attempt
        // instead of throwing.
        if (index < 0 || index >= checkpoints.size()) {
            failSpeedAttempt(player, data, "message.xianxia_cultivation.speed_route_failed");
            return;
        }
        BlockPos checkpoint = positionFrom(checkpoints.m_128728_(index));
        renderCheckpoint(player, checkpoint, data.getAuraColorRgb());
        if (player.m_20182_().m_82557_(Vec3.m_82539_(checkpoint)) <= CHECKPOINT_RADIUS_SQR) {
            index += 1;
            entry.m_128405_("CheckpointIndex", index);
            // Pitch rises by 0.045 per collected checkpoint: 1.145 at the first and 1.46 at the
            // eighth.
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_,
                    SoundSource.PLAYERS, 0.65F, 1.1F + index * 0.045F);
            // Returns before saveEntry because completeSpeedTrial's setPhase has already saved a
            // cleared entry. Writing this local entry afterward would put the finished attempt's
            // fields back.
            if (index >= checkpoints.size()) {
                completeSpeedTrial(player, data);
                return;
            }
        }
        saveEntry(data, entry);
        // Shows checkpoints collected so far and the whole seconds left, rounded up.
        if (player.f_19797_ % 20 == 0) {
            player.m_5661_(Component.m_237110_("message.xianxia_cultivation.speed_progress",
                    index, checkpoints.size(), (remaining + 19L) / 20L), true);
        }
    }

    /**
     * Sets progress 3. The player must now speak to the elder to start the ritual.
     */
    private static void completeSpeedTrial(ServerPlayer player, ICultivationData data) {
        setPhase(data, Phase.RETURN_TO_ELDER, 3);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.speed_complete"));
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.return_to_elder"));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.75F, 1.70F);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Returns to SPEED_READY with both retry flags set. SpeedRetryPending selects the speed-retry
     * dialogue in dialogueContext, and the message key passed in names the cause.
     */
    private static void failSpeedAttempt(ServerPlayer player, ICultivationData data, String messageKey) {
        CompoundTag entry = missionEntry(data);
        clearAttemptFields(entry);
        entry.m_128359_("AwakeningPhase", Phase.SPEED_READY.name());
        entry.m_128379_("SpeedRetryPending", true);
        entry.m_128379_("RetryPending", true);
        saveEntry(data, entry);
        player.m_213846_(Component.m_237115_(messageKey));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Anchors the ritual at the player's position, not the elder's, and records the elder's UUID
     * for the closing dialogue. The rarity tier and a random seed are sent to the player with the
     * duration. Higher tiers make the opening sound louder and lower: tier 0 plays at 0.75 volume
     * and 0.82 pitch, tier 3 at 0.99 and 0.70.
     */
    private static void startRitual(ServerPlayer player,
                                    ICultivationData data,
                                    AnciaoDesconhecidoEntity elder) {
        CompoundTag entry = missionEntry(data);
        clearAttemptFields(entry);
        entry.m_128359_("AwakeningPhase", Phase.RITUAL.name());
        entry.m_128379_("AttemptActive", true);
        entry.m_128356_("RitualStart", player.m_284548_().m_46467_());
        entry.m_128379_("RitualAwakened", false);
        entry.m_128362_("ElderUuid", elder.m_20148_());
        putPosition(entry, "RitualCenter", player.m_20182_());
        saveEntry(data, entry);
        int rarityTier = rarityTier(data.getConstitution());
        long seed = player.m_217043_().m_188505_();
        ModNetwork.sendConstitutionRitual(player, rarityTier, seed, RITUAL_DURATION_TICKS);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 0.75F + rarityTier * 0.08F, 0.82F - rarityTier * 0.04F);
        player.m_213846_(Component.m_237115_("message.xianxia_cultivation.ritual_started"));
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Holds the player in place for the whole ritual. Each tick, motion is zeroed, two effects are
     * refreshed for 5 ticks, and a player more than 2 blocks from the centre (squared distance
     * 4.0) is moved back. Sound cues play at ticks 45 and 82, the awakening happens at tick 110,
     * and the ritual closes at 140.
     */
    private static void tickRitual(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        if (!entry.m_128471_("AttemptActive")) {
            return;
        }
        long elapsed = player.m_284548_().m_46467_() - entry.m_128454_("RitualStart");
        Vec3 center = getPosition(entry, "RitualCenter");
        player.m_20256_(Vec3.f_82478_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 255, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 5, 128, false, false, true));
        if (player.m_20182_().m_82557_(center) > 4.0) {
            player.m_6021_(center.f_82479_, center.f_82480_, center.f_82481_);
        }
        if (elapsed == 45L || elapsed == 82L) {
            if (player.m_6084_()) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                        SoundSource.PLAYERS, 0.85F, elapsed == 45L ? 1.0F : 1.35F);
            }
        }
        int climaxTick = RITUAL_DURATION_TICKS - 30;
        // RitualAwakened is saved first so later ticks skip this block. The awakened flag set next
        // is what the death and dimension handlers check in order to complete the mission instead
        // of resetting it.
        if (elapsed >= climaxTick && !entry.m_128471_("RitualAwakened")) {
            entry.m_128379_("RitualAwakened", true);
            saveEntry(data, entry);
            data.setConstitutionAwakened(true);
            data.setConstitutionActive(false);
            CultivationAttributes.applyEffectiveModifiers(player, data);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
                    SoundSource.PLAYERS, 0.90F + rarityTier(data.getConstitution()) * 0.08F,
                    1.15F - rarityTier(data.getConstitution()) * 0.06F);
            // The first argument stays at 18, while intensity runs from 0.22 at tier 0 to 0.46 at
            // tier 3.
            ModNetwork.sendScreenShake(player,
                    18, 0.22F + rarityTier(data.getConstitution()) * 0.08F);
            player.m_213846_(Component.m_237110_("message.xianxia_cultivation.constitution_awakened_ritual",
                    Component.m_237115_(data.getConstitution().getTranslationKey())));
            ModNetwork.syncToTrackingAndSelf(player);
        }
        if (elapsed >= RITUAL_DURATION_TICKS) {
            finishRitual(player, data, entry);
        }
    }

    /**
     * The elder is looked up before clearAttemptFields, which removes ElderUuid. The mission
     * completes with progress 4 and the effects are cleared. The result dialogue opens only if the
     * elder is still loaded in the player's level.
     */
    private static void finishRitual(ServerPlayer player, ICultivationData data, CompoundTag entry) {
        Entity entity = entityByUuid(player.m_284548_(), entry, "ElderUuid");
        clearAttemptFields(entry);
        entry.m_128359_("AwakeningPhase", Phase.COMPLETE.name());
        saveEntry(data, entry);
        CultivationQuestManager.setManagedMissionState(data, MISSION_ID, MissionStatus.COMPLETED, 4);
        clearTrialEffects(player);
        ModNetwork.syncToTrackingAndSelf(player);
        if (entity instanceof AnciaoDesconhecidoEntity elder) {
            ModNetwork.openUnknownElderDialogue(player, elder.m_19879_(),
                    reactionContext(data.getConstitution()));
        }
    }

    /**
     * Turns a running attempt back into its READY stage without failure messages; it is used on
     * login and logout. A ritual falls back to RETURN_TO_ELDER with progress 3. Other phases keep
     * their stage, but attempt fields, target, suppression and effects are cleared in every case.
     */
    private static void restartCurrentAttemptSafely(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        cleanupTrainingTarget(player.m_284548_(), entry);
        Phase current = phase(entry);
        if (current == Phase.RITUAL) {
            // The phase is written before the status change and again on the entry fetched
            // afterward, so the final save carries RETURN_TO_ELDER whatever setManagedMissionState
            // does to the stored data.
            entry.m_128359_("AwakeningPhase", Phase.RETURN_TO_ELDER.name());
            CultivationQuestManager.setManagedMissionState(data, MISSION_ID, MissionStatus.ACTIVE, 3);
            entry = missionEntry(data);
            entry.m_128359_("AwakeningPhase", Phase.RETURN_TO_ELDER.name());
        } else if (current == Phase.STRENGTH_ACTIVE) {
            entry.m_128359_("AwakeningPhase", Phase.STRENGTH_READY.name());
        } else if (current == Phase.RESISTANCE_ACTIVE) {
            entry.m_128359_("AwakeningPhase", Phase.RESISTANCE_READY.name());
        } else if (current == Phase.SPEED_ACTIVE) {
            entry.m_128359_("AwakeningPhase", Phase.SPEED_READY.name());
        }
        clearAttemptFields(entry);
        saveEntry(data, entry);
        RealmSuppressionHandler.clear(player.m_20148_());
        clearTrialEffects(player);
    }

    /**
     * Removes what a running attempt leaves in the world or on the player but keeps the stored
     * phase. Callers that need a new phase set it afterward.
     */
    private static void cleanupTransientTrial(ServerPlayer player, ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        cleanupTrainingTarget(player.m_284548_(), entry);
        clearAttemptFields(entry);
        saveEntry(data, entry);
        RealmSuppressionHandler.clear(player.m_20148_());
        clearTrialEffects(player);
    }

    /**
     * Used when an awakened player's ritual is cut short by death or a dimension change. The
     * mission completes with progress 4, without the closing dialogue.
     */
    private static void completeMissionAfterAwakening(ServerPlayer player, ICultivationData data) {
        cleanupTransientTrial(player, data);
        CompoundTag entry = missionEntry(data);
        entry.m_128359_("AwakeningPhase", Phase.COMPLETE.name());
        saveEntry(data, entry);
        CultivationQuestManager.setManagedMissionState(data, MISSION_ID, MissionStatus.COMPLETED, 4);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Removes three effects, including the two the ritual refreshes each tick. It removes them
     * whatever their source.
     */
    private static void clearTrialEffects(ServerPlayer player) {
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19599_);
        player.m_21195_(MobEffects.f_19603_);
    }

    /**
     * AttemptActive is set to false rather than removed. Positions are stored as three keys per
     * prefix, so each axis is removed separately. AwakeningPhase, RetryPending, SpeedRetryPending
     * and DeathResetPending are kept, which is how failure and death notices outlast an attempt.
     */
    private static void clearAttemptFields(CompoundTag entry) {
        entry.m_128379_("AttemptActive", false);
        entry.m_128473_("TrainingTarget");
        entry.m_128473_("TrainingTargetEntityId");
        entry.m_128473_("StrengthDamage");
        entry.m_128473_("AttemptDeadline");
        entry.m_128473_("ResistanceTicks");
        entry.m_128473_("AlternativeSuppressionTicks");
        entry.m_128473_("TrialCenterX");
        entry.m_128473_("TrialCenterY");
        entry.m_128473_("TrialCenterZ");
        entry.m_128473_("Checkpoints");
        entry.m_128473_("CheckpointIndex");
        entry.m_128473_("TrialDimension");
        entry.m_128473_("LastPositionX");
        entry.m_128473_("LastPositionY");
        entry.m_128473_("LastPositionZ");
        entry.m_128473_("RitualStart");
        entry.m_128473_("RitualCenterX");
        entry.m_128473_("RitualCenterY");
        entry.m_128473_("RitualCenterZ");
        entry.m_128473_("RitualAwakened");
        entry.m_128473_("ElderUuid");
    }

    /**
     * The standard transition: clear attempt fields, store the phase, save, then mark the mission
     * ACTIVE with the given progress. Progress is 0 before the strength trial, then 1, 2 and 3 as
     * each trial ends. Completion sets 4 through setManagedMissionState directly.
     */
    private static void setPhase(ICultivationData data, Phase phase, int progress) {
        CompoundTag entry = missionEntry(data);
        clearAttemptFields(entry);
        entry.m_128359_("AwakeningPhase", phase.name());
        saveEntry(data, entry);
        CultivationQuestManager.setManagedMissionState(data, MISSION_ID, MissionStatus.ACTIVE, progress);
    }

    /**
     * Initializes the quest data first, then returns the tag under MISSION_KEY. Callers treat it
     * as a working copy and write it back with saveEntry.
     */
    private static CompoundTag missionEntry(ICultivationData data) {
        CultivationQuestManager.initialize(data);
        return data.getMissionData().m_128469_(MISSION_KEY);
    }

    /**
     * Puts the tag back and passes the whole map to setMissionData, so an edit persists whether
     * the getter returned a live tag or a copy.
     */
    private static void saveEntry(ICultivationData data, CompoundTag entry) {
        CompoundTag states = data.getMissionData();
        states.m_128365_(MISSION_KEY, entry);
        data.setMissionData(states);
    }

    private static Phase phase(ICultivationData data) {
        return phase(missionEntry(data));
    }

    /**
     * Decodes the stored name without regard to case. Blank, and any unrecognised name other than
     * the three legacy ones, mean TALK_TO_ELDER. Example: a stored "speed" with AttemptActive true
     * decodes to SPEED_ACTIVE, and with it false to SPEED_READY.
     */
    private static Phase phase(CompoundTag entry) {
        String stored = entry.m_128461_("AwakeningPhase");
        if (stored.isBlank()) {
            return Phase.TALK_TO_ELDER;
        }
        try {
            return Phase.valueOf(stored.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            // Legacy phase names without a READY/ACTIVE suffix.
            return switch (stored.toUpperCase(Locale.ROOT)) {
                case "STRENGTH" -> entry.m_128471_("AttemptActive")
                        ? Phase.STRENGTH_ACTIVE : Phase.STRENGTH_READY;
                case "RESISTANCE" -> entry.m_128471_("AttemptActive")
                        ? Phase.RESISTANCE_ACTIVE : Phase.RESISTANCE_READY;
                case "SPEED" -> entry.m_128471_("AttemptActive")
                        ? Phase.SPEED_ACTIVE : Phase.SPEED_READY;
                default -> Phase.TALK_TO_ELDER;
            };
        }
    }

    /**
     * A training target must be a quest encounter, for this mission, carrying the strength
     * objective. All three must hold, so other quest targets never match.
     */
    private static boolean isTrainingTarget(Entity entity) {
        return QuestEncounterIdentity.isQuestTarget(entity)
                && QuestEncounterIdentity.missionId(entity) == MISSION_ID
                && STRENGTH_OBJECTIVE_ID.equals(entity.getPersistentData().m_128461_("XianxiaQuestObjective"));
    }

    private static UUID trainingTargetOwner(Entity entity) {
        return entity == null ? null : QuestEncounterIdentity.owner(entity);
    }

    /**
     * Discards the stored entity only if it still carries the training marks, and always drops the
     * UUID key. TrainingTargetEntityId stays until clearAttemptFields.
     */
    private static void cleanupTrainingTarget(ServerLevel level, CompoundTag entry) {
        Entity target = entityByUuid(level, entry, "TrainingTarget");
        if (isTrainingTarget(target)) {
            target.m_146870_();
        }
        entry.m_128473_("TrainingTarget");
    }

    /**
     * Null when the key is absent or no entity with that UUID is found in the given level.
     */
    private static Entity entityByUuid(ServerLevel level, CompoundTag entry, String key) {
        return entry.m_128403_(key) ? level.m_8791_(entry.m_128342_(key)) : null;
    }

    /**
     * Searches living elders inside the player's bounding box grown by 16 blocks on every side and
     * picks the closest one.
     */
    private static AnciaoDesconhecidoEntity nearestElder(ServerPlayer player) {
        return player.m_284548_().m_6443_(
                        AnciaoDesconhecidoEntity.class,
                        player.m_20191_().m_82400_(ELDER_START_RADIUS),
                        Entity::m_6084_)
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    /**
     * Rewrites the stored phase in canonical form when the decoded name differs from it. A blank
     * value becomes TALK_TO_ELDER, "strength" becomes STRENGTH_READY or STRENGTH_ACTIVE, and
     * lowercase current names become uppercase.
     */
    private static void migrateLegacyPhase(ICultivationData data) {
        CompoundTag entry = missionEntry(data);
        String stored = entry.m_128461_("AwakeningPhase").toUpperCase(Locale.ROOT);
        Phase migrated = phase(entry);
        if (!stored.equals(migrated.name())) {
            entry.m_128359_("AwakeningPhase", migrated.name());
            saveEntry(data, entry);
        }
    }

    /**
     * Tries up to 16 ground spots around the yaw, alternating sides and widening. Attempt 0 is at
     * +0.28 rad, 1 at −0.28, 2 at +0.56, and so on up to −2.24 at attempt 15, so the exact yaw is
     * never tried. Distance cycles through 9.5, 10.15 and 10.8. Returns null when no spot is safe.
     */
    private static BlockPos findSafePositionNear(ServerLevel level, BlockPos origin, float yawDegrees,
                                                 double preferredDistance) {
        double baseAngle = Math.toRadians(yawDegrees);
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = baseAngle + ((attempt / 2) + 1) * (attempt % 2 == 0 ? 0.28 : -0.28);
            double distance = preferredDistance + (attempt % 3) * 0.65;
            // The −sin and +cos pair points along the yaw, so the spot lies in front of the
            // origin, and the 0.5 offsets measure from the block centre.
            int x = Mth.m_14107_(origin.m_123341_() + 0.5 - Math.sin(angle) * distance);
            int z = Mth.m_14107_(origin.m_123343_() + 0.5 + Math.cos(angle) * distance);
            BlockPos candidate = groundPosition(level, x, z);
            if (isSafeStandingPosition(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds the checkpoints as a random walk from the ground under the origin. Each leg turns by
     * up to ±0.625 rad from the previous heading and runs 12 to 17 blocks. Each checkpoint gets 24
     * tries to find a safe spot with a passable segment from the previous one. If any checkpoint
     * fails, the whole route is dropped and an empty list returned. The same player, time and
     * terrain always give the same route.
     */
    private static List<BlockPos> createRoute(ServerLevel level, BlockPos origin, UUID owner, long gameTime) {
        long seed = owner.getMostSignificantBits() ^ owner.getLeastSignificantBits() ^ gameTime;
        RandomSource random = RandomSource.m_216335_(seed);
        List<BlockPos> route = new ArrayList<>(SPEED_CHECKPOINT_COUNT);
        BlockPos previous = groundPosition(level, origin.m_123341_(), origin.m_123343_());
        // 6.2831854820251465 is 2π as a float, so the first heading is uniform around the circle.
        double heading = random.m_188500_() * 6.2831854820251465;
        for (int index = 0; index < SPEED_CHECKPOINT_COUNT; index++) {
            BlockPos next = null;
            for (int attempt = 0; attempt < 24; attempt++) {
                double turn = (random.m_188500_() - 0.5) * 1.25;
                double candidateHeading = heading + turn;
                double distance = 12.0 + random.m_188500_() * 5.0;
                int x = Mth.m_14107_(previous.m_123341_() + Math.cos(candidateHeading) * distance);
                int z = Mth.m_14107_(previous.m_123343_() + Math.sin(candidateHeading) * distance);
                BlockPos candidate = groundPosition(level, x, z);
                if (isSafeStandingPosition(level, candidate) && isNavigableSegment(level, previous, candidate)) {
                    next = candidate;
                    heading = candidateHeading;
                    break;
                }
            }
            if (next == null) {
                return List.of();
            }
            route.add(next);
            previous = next;
        }
        return route;
    }

    /**
     * Samples five ground points at 20% steps from start to end, the last being the end itself.
     * Each must be safe to stand on and within 3 blocks of height of the previous sample, starting
     * from the start's Y. A rise or drop of more than 3 blocks anywhere along the line rejects the
     * segment.
     */
    private static boolean isNavigableSegment(ServerLevel level, BlockPos start, BlockPos end) {
        int previousY = start.m_123342_();
        for (int sample = 1; sample <= 5; sample++) {
            double progress = sample / 5.0;
            int x = Mth.m_14107_(Mth.m_14139_(progress, start.m_123341_(), end.m_123341_()));
            int z = Mth.m_14107_(Mth.m_14139_(progress, start.m_123343_(), end.m_123343_()));
            BlockPos point = groundPosition(level, x, z);
            if (!isSafeStandingPosition(level, point) || Math.abs(point.m_123342_() - previousY) > 3) {
                return false;
            }
            previousY = point.m_123342_();
        }
        return true;
    }

    /**
     * Leaves are skipped by this heightmap, so under a tree the point can land below the canopy
     * rather than on it.
     */
    private static BlockPos groundPosition(ServerLevel level, int x, int z) {
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * The spot must pass the level's load check, and the block below must have a sturdy upward
     * face. Neither block may hold fluid, and a 0.6 × 0.6 × 1.9 box centred in the block must be
     * free of collisions.
     */
    private static boolean isSafeStandingPosition(ServerLevel level, BlockPos feet) {
        BlockPos ground = feet.m_7495_();
        if (!level.m_46805_(feet) || !level.m_8055_(ground).m_60783_(level, ground, Direction.UP)
                || !level.m_6425_(feet).m_76178_() || !level.m_6425_(ground).m_76178_()) {
            return false;
        }
        AABB body = new AABB(feet.m_123341_() + 0.2, feet.m_123342_(), feet.m_123343_() + 0.2,
                feet.m_123341_() + 0.8, feet.m_123342_() + 1.9, feet.m_123343_() + 0.8);
        return level.m_45772_(body);
    }

    /**
     * Sums straight-line distances from the start through each checkpoint in order. It is used
     * only for the time limit.
     */
    private static double routeDistance(Vec3 start, List<BlockPos> route) {
        double total = 0.0;
        Vec3 previous = start;
        for (BlockPos point : route) {
            Vec3 next = Vec3.m_82539_(point);
            total += previous.m_82554_(next);
            previous = next;
        }
        return total;
    }

    /**
     * Colours the marker with the player's aura colour, unpacked from 0xRRGGBB: 0x33CCFF becomes
     * 0.2, 0.8, 1.0. It draws a ring of 16 particles of radius 1.05 and a column of 5 spaced 0.42
     * apart, reaching 1.68 above the base. It runs on every tick while the checkpoint is pending.
     */
    private static void renderCheckpoint(ServerPlayer player, BlockPos checkpoint, int colorRgb) {
        ServerLevel level = player.m_284548_();
        Vector3f color = new Vector3f(
                ((colorRgb >> 16) & 0xFF) / 255.0F,
                ((colorRgb >> 8) & 0xFF) / 255.0F,
                (colorRgb & 0xFF) / 255.0F);
        DustParticleOptions dust = new DustParticleOptions(color, 1.15F);
        double centerX = checkpoint.m_123341_() + 0.5;
        double centerY = checkpoint.m_123342_() + 0.15;
        double centerZ = checkpoint.m_123343_() + 0.5;
        for (int index = 0; index < 16; index++) {
            double angle = index * 6.2831855F / 16.0;
            level.m_8624_(player, dust, true,
                    centerX + Math.cos(angle) * 1.05, centerY + 0.10, centerZ + Math.sin(angle) * 1.05,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        for (int index = 0; index < 5; index++) {
            level.m_8624_(player, dust, true, centerX, centerY + index * 0.42, centerZ,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Stores a position as three double keys, prefix plus X, Y and Z, and clearAttemptFields
     * removes them by these names.
     */
    private static void putPosition(CompoundTag entry, String prefix, Vec3 position) {
        entry.m_128347_(prefix + "X", position.f_82479_);
        entry.m_128347_(prefix + "Y", position.f_82480_);
        entry.m_128347_(prefix + "Z", position.f_82481_);
    }

    private static Vec3 getPosition(CompoundTag entry, String prefix) {
        return new Vec3(entry.m_128459_(prefix + "X"), entry.m_128459_(prefix + "Y"), entry.m_128459_(prefix + "Z"));
    }

    private static BlockPos positionFrom(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /**
     * Maps the constitution to 0–3 for sound, screen shake and the ritual packet, and null counts
     * as the natural body, tier 0.
     */
    private static int rarityTier(ConstitutionType constitution) {
        return switch (constitution == null ? ConstitutionType.NATURAL_SPIRITUAL_BODY : constitution) {
            case NATURAL_SPIRITUAL_BODY -> 0;
            case STRONG_SPIRITUAL_BODY -> 1;
            case SUPERIOR_SPIRITUAL_BODY -> 2;
            case DIVINE_SPIRITUAL_BODY -> 3;
        };
    }

    /**
     * Chooses the result dialogue by constitution, with the same null fallback to the natural
     * body.
     */
    private static ElderDialogueContext reactionContext(ConstitutionType constitution) {
        return switch (constitution == null ? ConstitutionType.NATURAL_SPIRITUAL_BODY : constitution) {
            case NATURAL_SPIRITUAL_BODY -> ElderDialogueContext.CONSTITUTION_RESULT_COMMON;
            case STRONG_SPIRITUAL_BODY -> ElderDialogueContext.CONSTITUTION_RESULT_STRONG;
            case SUPERIOR_SPIRITUAL_BODY -> ElderDialogueContext.CONSTITUTION_RESULT_SUPERIOR;
            case DIVINE_SPIRITUAL_BODY -> ElderDialogueContext.CONSTITUTION_RESULT_DIVINE;
        };
    }
}
