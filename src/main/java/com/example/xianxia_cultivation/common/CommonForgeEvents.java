/*
 * Drives the server side of cultivation: it attaches the cultivation capability to players, copies
 * it across clones, and resyncs it on login, respawn, dimension change and tracking. Each server
 * player tick runs through tickMeditation, which keeps hunger full, regenerates Qi, updates burst
 * speed and flight, and then runs exactly one of three things: the awakening countdown, a
 * stage-breakthrough channel, or Qi gathering. A breakthrough is started by
 * requestStageBreakthrough, counted down in STAGE_BREAKTHROUGH_TICKERS and resolved in
 * finishStageBreakthrough, which either advances a stage or hands off to tribulation or a direct
 * realm entry. The static UUID-keyed maps hold transient per-player state that clearMovementLocks
 * wipes on clone, login, respawn, dimension change and logout, while most capability changes end
 * with ModNetwork.syncToTrackingAndSelf.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.capability.SkinSource;
import com.example.xianxia_cultivation.config.KarmaConfig;
import com.example.xianxia_cultivation.config.PlayerAttributesConfig;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket;
import com.example.xianxia_cultivation.registry.ModEffects;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectRank;
import com.example.xianxia_cultivation.technique.TechniqueChallengeManager;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge-bus gameplay events (server-driven cultivation mechanics).
 *
 * <p>Owns: capability attach + copy on death/clone, login sync, the per-player cultivation/meditation action
 * tick, and the burst-speed / breakthrough / flight SERVER state machines.</p>
 *
 * <p>The {@link #BURST_SPEED_REQUESTS} set and the per-tick record maps are the authoritative server side of
 * short-lived movement effects.</p>
 */
@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonForgeEvents {

    /**
     * Top Qi Condensation stage: at 15 the next advance becomes the realm breakthrough into
     * Foundation Establishment, and 15 - 1 = 14 is also the divisor in stageQiGainMultiplierStep.
     */
    private static final int MAX_QI_CONDENSATION_STAGE = 15;
    /**
     * Stage cap that finishStageBreakthrough and canAttemptBreakthrough use for realms with named
     * stages; below it a completed channel advances a stage, and at or above it the channel
     * attempts the next realm.
     */
    private static final int MAX_NAMED_STAGE_REALM_STAGE = 4;
    private static final ResourceLocation CULTIVATION_ID = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "cultivation");
    /**
     * Anchor positions for awakening meditation and stage-breakthrough channels. Entries come from
     * lockBreakthroughPosition or from the computeIfAbsent in immobilize. They are dropped when
     * meditation ticks reach zero, when a channel finishes, or on any tick where neither a
     * countdown nor a channel is running.
     */
    private static final Map<UUID, Vec3> BREAKTHROUGH_LOCKS = new ConcurrentHashMap<>();
    /**
     * Separate anchors for Qi gathering, so that starting a breakthrough, which removes this
     * entry, cannot leave the player pinned to an old gathering spot.
     */
    private static final Map<UUID, Vec3> QI_GATHER_LOCKS = new ConcurrentHashMap<>();
    /**
     * Ticks since the last Qi deposit. The presence of a key is what marks a player as gathering
     * for isActionLocked, removeMovementLockEffectsIfFree and tickQiGathering.
     */
    private static final Map<UUID, Integer> QI_GATHER_TICKS = new ConcurrentHashMap<>();
    /**
     * Remaining channel ticks per player. While a key exists, setQiGathering ignores requests,
     * requestStageBreakthrough refuses a second channel, and tickMeditation runs the channel
     * instead of gathering.
     */
    private static final Map<UUID, Integer> STAGE_BREAKTHROUGH_TICKERS = new ConcurrentHashMap<>();
    /**
     * Fractional Qi carried between the once-per-20-ticks regen samples, so a rate below 1 still
     * yields whole Qi over time.
     */
    private static final Map<UUID, Double> QI_REGEN_ACCUMULATOR = new ConcurrentHashMap<>();
    /**
     * Players who asked for burst speed; only cultivators are ever added, and whether the boost
     * applies also depends on the second check in isBurstSpeedActive.
     */
    private static final Set<UUID> BURST_SPEED_REQUESTS = ConcurrentHashMap.newKeySet();
    /**
     * Last burst state passed to applyBurstSpeedState, so that tickCultivatorMovement reapplies
     * speed only when the state flips or no entry exists yet.
     */
    private static final Map<UUID, Boolean> APPLIED_BURST_SPEED = new ConcurrentHashMap<>();

    private CommonForgeEvents() {
        // Prevent instantiation because this class only contains Forge event hooks registered by annotations.
    }

    /**
     * Records or clears a burst-speed request. Only cultivators can hold a request, and it is only active
     * while the player is sprinting.
     */
    public static void setBurstSpeedRequested(ServerPlayer player, boolean requested) {
        // A missing capability or a non-cultivator maps to false, so such a request always removes
        // the player from the set instead of adding them.
        UUID playerId = player.m_20148_();
        boolean cultivator = player.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::isCultivator).orElse(false);
        if (requested && cultivator) BURST_SPEED_REQUESTS.add(playerId);
        else BURST_SPEED_REQUESTS.remove(playerId);
        // Applies the resulting state right away rather than waiting for the next tick; this also
        // writes APPLIED_BURST_SPEED, so the following tickCultivatorMovement sees no change.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                applyBurstSpeedState(player, data, isBurstSpeedActive(player)));
    }

    public static boolean isBurstSpeedActive(ServerPlayer player) {
        // A request can stay stored while m_20142_ is false, so this is re-evaluated every tick
        // and the boost returns as soon as that check passes again.
        return BURST_SPEED_REQUESTS.contains(player.m_20148_()) && player.m_20142_();
    }

    /** Locks a player when they begin an action that must not be interrupted. */
    public static void lockBreakthroughPosition(ServerPlayer player) {
        // Uses put rather than putIfAbsent, so a new breakthrough re-anchors at the current
        // position, whereas immobilize keeps whatever anchor already exists.
        BREAKTHROUGH_LOCKS.put(player.m_20148_(), player.m_20182_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
    }

    /**
     * Starts or stops continuous Qi Gathering from a server-owned timer. The client only repeats
     * the high-level request.
     */
    public static void setQiGathering(ServerPlayer player, boolean gathering) {
        UUID playerId = player.m_20148_();
        // While a breakthrough channel runs, both start and stop requests are ignored, so a
        // repeated client stop cannot clear breakthrough state or remove its effects.
        if (STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)) return;
        if (gathering) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                // Mortals and players still in the awakening countdown cannot start gathering; the
                // request just returns without any sync.
                if (data.getRealm() == CultivationRealm.MORTAL || data.getMeditationTicks() > 0) return;
                // putIfAbsent makes repeated start requests harmless: the tick counter keeps
                // counting toward the next deposit and the anchor stays where gathering began.
                QI_GATHER_TICKS.putIfAbsent(playerId, 0);
                QI_GATHER_LOCKS.putIfAbsent(playerId, player.m_20182_());
                data.setMeditating(true);
                // These effects only last MOVEMENT_LOCK_TICKS; tickQiGathering reapplies them
                // every tick so they never lapse while gathering continues.
                applyMovementLockEffects(player, ProgressionConfig.MOVEMENT_LOCK_TICKS.get());
                ModNetwork.syncToTrackingAndSelf(player);
            });
        } else {
            // The stop path clears the counter and anchor first, so
            // removeMovementLockEffectsIfFree sees no gathering key and can remove the effects
            // unless a channel or the countdown still holds the player.
            QI_GATHER_TICKS.remove(playerId);
            QI_GATHER_LOCKS.remove(playerId);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> data.setMeditating(false));
            removeMovementLockEffectsIfFree(player);
            ModNetwork.syncToTrackingAndSelf(player);
            syncSectData(player);
        }
    }

    /** Begins the stage-only breakthrough channel when the client confirms the breakthrough screen. */
    public static void requestStageBreakthrough(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Each failed precondition returns silently: Qi must be full, no awakening countdown,
            // no channel already running, no tribulation, and the current stage must have a
            // continuation according to canAttemptBreakthrough.
            if (!canAttemptBreakthrough(data) || data.getQi() < data.getMaxQi()
                    || data.getMeditationTicks() > 0
                    || STAGE_BREAKTHROUGH_TICKERS.containsKey(player.m_20148_())
                    || TribulationManager.isInTribulation(player)) return;
            boolean majorBreakthrough = isMajorBreakthrough(data);
            // The Dao threshold depends on what the channel will try: at Qi Condensation stage 15
            // it is REALM_DAO_REQUIRED, while at stage 7 it is QI_CONDENSATION_STAGE_DAO_REQUIRED.
            double requiredDao = majorBreakthrough
                    ? ProgressionConfig.REALM_DAO_REQUIRED.get()
                    : stageDaoRequired(data);
            // The 0.0001 tolerance absorbs floating-point drift, so comprehension of 9.99995
            // against a requirement of 10 passes; the same tolerance is reused by
            // hasStageAdvanceDao, hasRealmAdvanceDao and attemptMajorBreakthrough.
            if (data.getDaoComprehension() + 0.0001D < requiredDao) {
                player.m_5661_(Component.m_237110_(
                        majorBreakthrough
                                ? "message.xianxia_cultivation.dao_required_realm"
                                : "message.xianxia_cultivation.dao_required_stage",
                        formatDao(requiredDao)), true);
                return;
            }
            // Gathering state is dropped here so the breakthrough anchor replaces the gathering
            // one, and isActionLocked stays true through the channel's own key instead.
            CultivationQuestManager.recordBreakthroughStarted(player, data, majorBreakthrough);
            QI_GATHER_TICKS.remove(player.m_20148_());
            QI_GATHER_LOCKS.remove(player.m_20148_());
            data.setMeditating(true);
            int channelTicks = ProgressionConfig.STAGE_BREAKTHROUGH_TICKS.get();
            // The channel length is stored before locking. Both effects last exactly that many
            // ticks with showIcon true, unlike the hidden icon in applyMovementLockEffects.
            STAGE_BREAKTHROUGH_TICKERS.put(player.m_20148_(), channelTicks);
            lockBreakthroughPosition(player);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, channelTicks, 255, false, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, channelTicks, 128, false, false, true));
            BreakthroughVisualSync.begin(player, majorBreakthrough, channelTicks);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    public static void rollTalentIfAllowed(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Rolls at most once: only a Qi Condensation player whose talent has not yet been
            // rolled gets the initial talent, trait and possible starting rerolls.
            if (data.getRealm() != CultivationRealm.QI_CONDENSATION || data.hasRolledTalent()) return;
            initializeAwakeningRolls(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Unlike rerollAwakeningAttribute, this path does not check or decrement remaining rerolls. A
     * mortal is promoted straight to Qi Condensation stage 1 without the awakening countdown.
     */
    public static void rerollTalent(ServerPlayer player) {
        // Consumes no in-game reroll.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getRealm() == CultivationRealm.MORTAL) {
                data.setRealm(CultivationRealm.QI_CONDENSATION);
                data.setCultivationStage(1);
                data.updateDefenseOnLevelUp(1, true);
                refreshMaxQi(data);
            }
            ConstitutionDistribution.assignFirstAwakeningIfNeeded(data, player.m_217043_());
            randomizeTalent(player, data);
            randomizeTrait(player, data);
            // Runs after the new talent and trait are set, so max Qi, regen and progress required
            // reflect the fresh rolls before attributes are reapplied.
            refreshMaxQi(data);
            data.setTalentRolled(true);
            CultivationAttributes.applyEffectiveModifiers(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Assigns the given talent and trait directly, with the same mortal-to-stage-1 promotion as
     * rerollTalent and a first constitution assignment when none exists.
     */
    public static void setTalentAndTrait(ServerPlayer player, CultivationTalent talent, CultivationTrait trait) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getRealm() == CultivationRealm.MORTAL) {
                data.setRealm(CultivationRealm.QI_CONDENSATION);
                data.setCultivationStage(1);
                data.updateDefenseOnLevelUp(1, true);
            }
            ConstitutionDistribution.assignFirstAwakeningIfNeeded(data, player.m_217043_());
            data.setTalent(talent);
            data.setTrait(trait);
            refreshMaxQi(data);
            data.setTalentRolled(true);
            CultivationAttributes.applyEffectiveModifiers(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    public static void addRerolls(ServerPlayer player, int amount) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // The amount is added as given: a negative amount lowers the count, and int addition
            // wraps on overflow.
            data.setRemainingRerolls(data.getRemainingRerolls() + amount);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    public static void confirmAwakening(ServerPlayer player, int auraColorRgb) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // The RGB value is stored as passed, and both the colour choice and the talent roll
            // are marked done.
            data.setAuraColorRgb(auraColorRgb);
            data.setHasChosenQiColor(true);
            data.setTalentRolled(true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Validates the combined creation packet. Identity, aura and race are locked once the player is a
     * cultivator who has already chosen race and Qi color.
     */
    public static void confirmCharacterCreation(ServerPlayer player, String firstName, String surname,
            int auraColorRgb, PlayerRace race, BodyType bodyType, SkinSource skinSource,
            KarmaStanding alignment) {
        // Every check runs before any field is written, so an invalid packet changes nothing; all
        // failures share one generic message.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            String validatedFirstName = validatedIdentityPart(firstName);
            String validatedSurname = validatedIdentityPart(surname);
            if (validatedFirstName == null || validatedSurname == null || auraColorRgb < 0 || auraColorRgb > 0xFFFFFF
                    || race == null || bodyType == null || skinSource == null || alignment == null
                    || !data.hasRolledTalent() || data.getTalent() == null || data.getTrait() == null) {
                player.m_213846_(Component.m_237115_("message.xianxia_cultivation.character_creation_invalid"));
                return;
            }
            // Once locked, every submitted identity, aura, race, body, skin and alignment field is
            // ignored, yet the call still marks the talent rolled and syncs without reporting a
            // rejection.
            boolean identityLocked = data.isCultivator() && data.hasChosenRace() && data.hasChosenQiColor();
            if (!identityLocked) {
                data.setFirstName(validatedFirstName);
                data.setSurname(validatedSurname);
                data.setAuraColorRgb(auraColorRgb);
                data.setHasChosenQiColor(true);
                data.setRace(race);
                data.setHasChosenRace(true);
                data.setBodyType(bodyType);
                data.setSkinSource(skinSource);
                // Karma starts from the chosen alignment; see initialKarmaFor. A null alignment
                // never reaches it because of the check above.
                data.setPlayerKarma(initialKarmaFor(alignment));
                CultivationAttributes.applyEffectiveModifiers(player, data);
            }
            data.setTalentRolled(true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /**
     * Returns the trimmed part or null. For example, "  Lin  " becomes "Lin", a 25-character name
     * after trimming is rejected, and a tab or newline anywhere inside is rejected as an ISO
     * control character.
     */
    private static String validatedIdentityPart(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        if (trimmed.isEmpty() || trimmed.length() > 24) return null;
        for (int index = 0; index < trimmed.length(); index++) {
            if (Character.isISOControl(trimmed.charAt(index))) return null;
        }
        return trimmed;
    }

    private static int initialKarmaFor(KarmaStanding alignment) {
        // Righteous and wicked players start with karma equal to the configured hostile thresholds
        // of the opposing faction, and neutral players start at zero.
        return switch (alignment) {
            case RIGHTEOUS -> KarmaConfig.DEMONIC_HOSTILE_THRESHOLD.get();
            case NEUTRAL -> 0;
            case WICKED -> KarmaConfig.ORTHODOX_HOSTILE_THRESHOLD.get();
        };
    }

    public static void toggleFlightSkill(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // A speed trial forces flight off and tells the player why, even if they were below
            // the flight realm.
            if (ConstitutionAwakeningManager.isSpeedTrialActive(player)) {
                data.setFlightEnabled(false);
                disableCultivatorFlight(player, data);
                player.m_5661_(Component.m_237115_("message.xianxia_cultivation.speed_body_only"), true);
                ModNetwork.syncToTrackingAndSelf(player);
                return;
            }
            // Below Nascent Soul the toggle silently forces the flag off instead of flipping it.
            if (!canToggleCultivatorFlight(data)) {
                data.setFlightEnabled(false);
                disableCultivatorFlight(player, data);
                ModNetwork.syncToTrackingAndSelf(player);
                return;
            }
            // Flips the flag; refreshCultivatorFlightAbility then grants or removes the actual
            // ability and sets the flying speed.
            data.setFlightEnabled(!data.isFlightEnabled());
            refreshCultivatorFlightAbility(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    public static void rerollAwakeningAttribute(ServerPlayer player, ServerboundRerollAttributePacket.RerollType type) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Rerolls are limited to Qi Condensation players who already have an initial roll and
            // at least one reroll left.
            if (data.getRealm() != CultivationRealm.QI_CONDENSATION
                    || !data.hasRolledTalent()
                    || data.getRemainingRerolls() <= 0) {
                return;
            }

            data.setRemainingRerolls(data.getRemainingRerolls() - 1);
            // Any type other than TALENT, including null, rerolls the trait. Max Qi is refreshed
            // afterwards because it is recomputed from realm and stage after the roll.
            if (type == ServerboundRerollAttributePacket.RerollType.TALENT) {
                randomizeTalent(player, data);
            } else {
                randomizeTrait(player, data);
            }
            refreshMaxQi(data);
            CultivationAttributes.applyEffectiveModifiers(player, data);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.75F, 1.55F);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /*
     * ======================
     * Lifecycle events
     * ======================
     */

    @SubscribeEvent
    public static void attachPlayerCapability(AttachCapabilitiesEvent<Entity> event) {
        // Attaches to every Player entity, on both logical sides, under the cultivation id.
        if (event.getObject() instanceof Player) {
            event.addCapability(CULTIVATION_ID, new CultivationProvider());
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // The clone keeps the same UUID, so stale locks, channels, accumulators and burst entries
        // from the old body are cleared before the copy.
        clearMovementLocks(event.getEntity().m_20148_());
        // The original's capabilities are revived so they can be read and copied, then invalidated
        // again at the end of the handler.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(CultivationProvider.CULTIVATION).ifPresent(oldData ->
                event.getEntity().getCapability(CultivationProvider.CULTIVATION).ifPresent(newData -> {
                    newData.copyFrom(oldData);
                    if (event.getEntity() instanceof ServerPlayer player) {
                        CultivationAttributes.applyEffectiveModifiers(player, newData);
                        // After a death clone, the copied attributes are applied first so that
                        // healing to the maximum uses the cultivation-boosted maximum.
                        if (event.isWasDeath()) player.m_21153_(player.m_21233_());
                    }
                }));
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void syncOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login order matters: sync caches and transient maps are reset, a stale meditating
            // flag is cleared, and starting rerolls are granted before attributes, flight and
            // sword flight are rebuilt, then a full data and sect sync is sent.
            ModNetwork.clearCultivationSyncState(player.m_20148_());
            clearMovementLocks(player.m_20148_());
            clearTransientMeditationState(player);
            initializeStartingRerollsIfNeeded(player);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                ConstitutionAwakeningManager.onLogin(player, data);
                CultivationAttributes.applyEffectiveModifiers(player, data);
                refreshCultivatorFlightAbility(player, data);
                SwordFlightManager.refresh(player, data);
            });
            ModNetwork.syncToTrackingAndSelf(player);
            syncSectData(player);
        }
    }

    @SubscribeEvent
    public static void syncOnRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn rebuilds defense and attributes, then flight, and heals to full afterwards so
        // the heal uses the reapplied maximum.
        if (event.getEntity() instanceof ServerPlayer player) {
            clearMovementLocks(player.m_20148_());
            clearTransientMeditationState(player);
            reapplyCultivationAttributes(player);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                refreshCultivatorFlightAbility(player, data);
                SwordFlightManager.refresh(player, data);
            });
            // Respawn at full health under the reapplied attributes.
            player.m_21153_(player.m_21233_());
            ModNetwork.syncToTrackingAndSelf(player);
            syncSectData(player);
        }
    }

    @SubscribeEvent
    public static void syncOnDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Same reset as respawn but without healing or sect resync; a dimension change cancels any
        // channel or gathering through clearMovementLocks.
        if (event.getEntity() instanceof ServerPlayer player) {
            clearMovementLocks(player.m_20148_());
            clearTransientMeditationState(player);
            reapplyCultivationAttributes(player);
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                refreshCultivatorFlightAbility(player, data);
                SwordFlightManager.refresh(player, data);
            });
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /**
     * Sends a tracked player's current cultivation data to the client that starts tracking them. This
     * keeps names, aura, and cultivation text above other players visible immediately after joining,
     * instead of waiting for the tracked player to produce a new sync event.
     */
    @SubscribeEvent
    public static void syncTrackedPlayerCultivation(PlayerEvent.StartTracking event) {
        // Both the viewer and the tracked entity must be server players; otherwise nothing is
        // sent.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer trackedPlayer) {
            ModNetwork.syncPlayerDataTo(trackedPlayer, viewer);
        }
    }

    @SubscribeEvent
    public static void clearGatheringOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Transient maps and visual sync are cleared for any entity; sword-flight shutdown and
        // technique-challenge abandonment run only for server players.
        UUID playerId = event.getEntity().m_20148_();
        clearMovementLocks(playerId);
        BreakthroughVisualSync.clear(playerId);
        ModNetwork.clearCultivationSyncState(playerId);
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                    SwordFlightManager.disable(player, data, false));
            TechniqueChallengeManager.abandon(player);
        }
    }

    /*
     * ======================
     * Cultivation state tick
     * ======================
     */

    @SubscribeEvent
    public static void tickMeditation(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END phase on the server only. BreakthroughVisualSync ticks even
        // without a capability.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        BreakthroughVisualSync.tick(player);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // The steps below run every tick before the lock logic, so hunger, regen, speed and
            // flight keep updating during channels and gathering.
            maintainCultivatorBigu(player, data);
            tickTemporaryQiGainMultiplier(player, data);
            CultivationFormManager.tick(player, data);
            RealmSuppressionHandler.tickSuppressionCounter(player, data);
            tickCultivatorMovement(player, data);
            tickCultivatorFlight(player, data);
            SwordFlightManager.tick(player, data);
            tickPassiveQiRegen(player, data);
            // With no awakening countdown, a running channel takes priority. Environmental buffs
            // and gathering only run when no channel exists, and that branch also drops any
            // leftover breakthrough anchor.
            if (data.getMeditationTicks() <= 0) {
                if (STAGE_BREAKTHROUGH_TICKERS.containsKey(player.m_20148_())) {
                    tickStageBreakthrough(player, data);
                } else {
                    BREAKTHROUGH_LOCKS.remove(player.m_20148_());
                    tickEnvironmentalBuffs(player, data);
                    tickQiGathering(player, data);
                }
                return;
            }

            // Awakening countdown: with 3 ticks left, the next three ticks pin the player and
            // count 2, 1, 0. On reaching 0 the anchor and both lock effects are removed, a mortal
            // completes Qi Condensation, and only then is data synced.
            immobilize(player);
            showLockMessage(player, "message.xianxia_cultivation.advancing");
            data.setMeditationTicks(data.getMeditationTicks() - 1);
            if (data.getMeditationTicks() == 0) {
                BREAKTHROUGH_LOCKS.remove(player.m_20148_());
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_19603_);
                if (data.getRealm() == CultivationRealm.MORTAL) {
                    completeQiCondensation(player);
                }
                ModNetwork.syncToTrackingAndSelf(player);
            }
        });
    }

    /** Keeps the vanilla hunger gauge full and removes its passive decay for cultivators. */
    private static void maintainCultivatorBigu(ServerPlayer player, ICultivationData data) {
        // Only cultivators are affected: the food level is held at 20 and saturation at 20.0 every
        // tick.
        if (!data.isCultivator()) return;
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        // Exhaustion drives hunger decay.
        player.m_36324_().m_150378_(0.0F);
    }

    /*
     * ======================
     * Action locks
     * ======================
     */

    @SubscribeEvent
    public static void blockLockedAttacks(AttackEntityEvent event) {
        // Attacks are cancelled while gathering, channelling or in the awakening countdown.
        if (isActionLocked(event.getEntity()) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void blockLockedInteractions(PlayerInteractEvent event) {
        if (isActionLocked(event.getEntity()) && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void protectBreakthrough(LivingAttackEvent event) {
        // Only the awakening countdown blocks incoming attacks; gathering and stage channels leave
        // the player vulnerable. The check uses Player, so it also runs client-side.
        if (event.getEntity() instanceof Player player) {
            player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
                if (data.getMeditationTicks() > 0) {
                    event.setCanceled(true);
                }
            });
        }
    }

    /**
     * Stops all motion and immediately snaps any displacement back to the location captured
     * when the action started.
     */
    private static void immobilize(ServerPlayer player) {
        immobilize(player, BREAKTHROUGH_LOCKS);
    }

    /**
     * Zeroes velocity and resets f_19789_ and the pose flags every tick. m_6021_ is only called
     * when the m_82557_ result against the anchor exceeds 0.000001, so a player already on the
     * anchor is not teleported every tick.
     */
    private static void immobilize(ServerPlayer player, Map<UUID, Vec3> locks) {
        // The first captured position stays the anchor until the lock is cleared.
        Vec3 lock = locks.computeIfAbsent(player.m_20148_(), id -> player.m_20182_());

        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_6858_(false);
        player.m_20260_(false);
        player.m_20124_(Pose.STANDING);

        if (player.m_20182_().m_82557_(lock) > 0.000001D) {
            player.m_6021_(lock.f_82479_, lock.f_82480_, lock.f_82481_);
        }
        player.f_19864_ = true;
    }

    /**
     * Both effects use ambient false, visible false and showIcon false, so they act without
     * particles or an icon; calling this each tick keeps the duration topped up.
     */
    private static void applyMovementLockEffects(ServerPlayer player, int durationTicks) {
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_,
                durationTicks,
                255,
                false,
                false,
                false));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19603_,
                durationTicks,
                128,
                false,
                false,
                false));
    }

    private static void removeMovementLockEffectsIfFree(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        // Effects are kept while any other lock source remains, so ending gathering cannot free a
        // player who is channelling or in the awakening countdown.
        if (QI_GATHER_TICKS.containsKey(playerId) || STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)) return;
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (data.getMeditationTicks() <= 0) {
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(MobEffects.f_19603_);
            }
        });
    }

    private static void showLockMessage(ServerPlayer player, String translationKey) {
        // Sends the message only when f_19797_ is a multiple of 20, so a 100-tick lock shows it
        // five times instead of every tick.
        if (player.f_19797_ % 20 == 0) {
            player.m_5661_(Component.m_237115_(translationKey), true);
        }
    }

    /**
     * Clears only static per-UUID state and delegated transient state; capability fields such as
     * meditation ticks and any applied mob effects are left untouched.
     */
    private static void clearMovementLocks(UUID playerId) {
        QI_GATHER_TICKS.remove(playerId);
        QI_GATHER_LOCKS.remove(playerId);
        BREAKTHROUGH_LOCKS.remove(playerId);
        STAGE_BREAKTHROUGH_TICKERS.remove(playerId);
        BreakthroughVisualSync.clear(playerId);
        SwordFlightManager.clearTransientState(playerId);
        QI_REGEN_ACCUMULATOR.remove(playerId);
        BURST_SPEED_REQUESTS.remove(playerId);
        APPLIED_BURST_SPEED.remove(playerId);
        RealmSuppressionHandler.clear(playerId);
    }

    private static void tickTemporaryQiGainMultiplier(ServerPlayer player, ICultivationData data) {
        int ticks = data.getTemporaryQiGainMultiplierTicks();
        if (ticks <= 0) return;
        // Counts down by one per tick, syncing on the tick it expires and otherwise once per 20
        // ticks, so the client display stays current without a packet every tick.
        data.setTemporaryQiGainMultiplierTicks(ticks - 1);
        if (data.getTemporaryQiGainMultiplierTicks() == 0 || player.f_19797_ % 20 == 0) {
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /**
     * Converts the realm's passive per-second Qi rate into whole-Qi deposits while preserving
     * fractional progress. Mortals, full Qi and Qi deviation stop regeneration and drop the remainder.
     */
    private static void tickPassiveQiRegen(ServerPlayer player, ICultivationData data) {
        // Each of these stop conditions also discards stored fractional progress, so regen
        // restarts from zero once Qi drops or the deviation effect ends.
        UUID playerId = player.m_20148_();
        if (data.getRealm() == CultivationRealm.MORTAL || data.getMaxQi() <= 0
                || data.getQi() >= data.getMaxQi() || player.m_21023_(ModEffects.QI_DEVIATION.get())) {
            QI_REGEN_ACCUMULATOR.remove(playerId);
            return;
        }
        // Sample the per-second rate on a stable server-tick boundary, then deposit it in whole units.
        if (player.f_19797_ % 20 != 0) return;
        // Regen is recalculated from current data before sampling, so talent, realm or multiplier
        // changes take effect at the next 20-tick boundary.
        data.recalculateQiRegen();
        double regen = data.getQiRegen();
        // A sect with the regen buff multiplies the rate by 1.10 unless partial dragon
        // transformation is active; for example, 0.35 becomes 0.385.
        if (!data.isPartialDragonTransformationActive() && !data.getCurrentSect().isBlank()) {
            regen *= SectManager.get(player.m_284548_()).getSect(data.getCurrentSect())
                    .filter(Sect::hasQiRegenBuff).map(sect -> 1.10D).orElse(1.0D);
        }
        if (regen <= 0.0D) {
            QI_REGEN_ACCUMULATOR.remove(playerId);
            return;
        }

        // At 0.385 per sample the accumulator goes 0.385, 0.77, 1.155; the third sample deposits 1
        // Qi and keeps 0.155.
        double accumulated = QI_REGEN_ACCUMULATOR.merge(playerId, regen, Double::sum);
        int wholeQi = (int) accumulated;
        if (wholeQi <= 0) return;

        int oldQi = data.getQi();
        data.setQi(Math.min(data.getMaxQi(), oldQi + wholeQi));
        data.setRealmProgress(data.getQi());
        // The remainder is reduced only when Qi actually rose. If the clamp to max Qi absorbed the
        // deposit, the entry is removed at the end anyway, because Qi is then full.
        int added = Math.max(0, data.getQi() - oldQi);
        if (added > 0) {
            QI_REGEN_ACCUMULATOR.put(playerId, accumulated - wholeQi);
            ModNetwork.syncToTrackingAndSelf(player);
        }
        if (data.getQi() >= data.getMaxQi()) QI_REGEN_ACCUMULATOR.remove(playerId);
    }

    /** Reapplies movement speed whenever the burst-speed state changes. */
    private static void tickCultivatorMovement(ServerPlayer player, ICultivationData data) {
        boolean burstActive = data.isCultivator() && isBurstSpeedActive(player);
        Boolean previous = APPLIED_BURST_SPEED.get(player.m_20148_());
        // A missing entry, as after clearMovementLocks, forces one application, so speed is
        // rebuilt on the first tick after login, respawn or clone.
        if (previous == null || previous != burstActive) applyBurstSpeedState(player, data, burstActive);
    }

    private static void applyBurstSpeedState(ServerPlayer player, ICultivationData data, boolean burstActive) {
        // Ground speed is always updated. Sword flight, when active, is refreshed instead of the
        // cultivator flying speed, which only changes while cultivator flight is both allowed and
        // enabled.
        CultivationAttributes.applyMovementSpeed(player, data, burstActive);
        APPLIED_BURST_SPEED.put(player.m_20148_(), burstActive);
        if (data.isSwordFlightActive()) {
            SwordFlightManager.refresh(player, data);
        } else if (canAccessCultivatorFlight(data) && data.isFlightEnabled()) {
            updateCultivatorFlyingSpeed(player, burstActive);
        }
    }

    private static void tickCultivatorFlight(ServerPlayer player, ICultivationData data) {
        // Re-evaluate flight permission every tick so it cannot remain stale.
        refreshCultivatorFlightAbility(player, data);
    }

    /**
     * Returns true only when cultivator flight is granted. An active speed trial permanently
     * clears the enabled flag rather than just suspending it, so the player must toggle it back on
     * afterwards.
     */
    private static boolean refreshCultivatorFlightAbility(ServerPlayer player, ICultivationData data) {
        if (player.m_7500_() || player.m_5833_()) {
            // Creative and spectator flight is left untouched.
            return false;
        }
        boolean speedTrialActive = ConstitutionAwakeningManager.isSpeedTrialActive(player);
        if (speedTrialActive && data.isFlightEnabled()) {
            data.setFlightEnabled(false);
        }
        boolean shouldAllowTrueFlight = !speedTrialActive && canAccessCultivatorFlight(data) && data.isFlightEnabled();
        if (shouldAllowTrueFlight) {
            if (!data.isSwordFlightActive()) updateCultivatorFlyingSpeed(player, isBurstSpeedActive(player));
            // The ability flag is set and m_6885_ is called only when it changes, so a player who
            // already has flight is not resent abilities every tick.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                player.m_6885_();
            }
            return true;
        } else {
            // Sword flight manages its own abilities.
            if (data.isSwordFlightActive()) return false;
            // Flight is stripped only if either ability flag is still set, avoiding a disable call
            // and m_6885_ on every tick for non-flyers.
            if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
                disableCultivatorFlight(player, data);
            }
            return false;
        }
    }

    private static void disableCultivatorFlight(ServerPlayer player, ICultivationData data) {
        // Creative, spectator and sword flight keep their own abilities. Otherwise both flags are
        // cleared and the flying speed returns to BASE_FLYING_SPEED.
        if (player.m_7500_() || player.m_5833_() || data.isSwordFlightActive()) {
            return;
        }
        player.m_150110_().f_35935_ = false;
        player.m_150110_().f_35936_ = false;
        player.m_150110_().m_35943_(PlayerAttributesConfig.BASE_FLYING_SPEED.get().floatValue());
        player.m_6885_();
    }

    private static void updateCultivatorFlyingSpeed(ServerPlayer player, boolean burstActive) {
        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement == null) {
            return;
        }
        // With a base of 0.1 and a current value of 0.15, the multiplier is 1.5. Without burst and
        // with a cap of 1.3, it becomes 1.3, so flying speed is BASE_FLYING_SPEED × 1.3. The
        // 0.0001 floor avoids division by zero and the 0.1 floor keeps flight usable.
        double baseSpeed = Math.max(0.0001D, movement.m_22115_());
        double groundMultiplier = Math.max(0.1D, movement.m_22135_() / baseSpeed);
        if (!burstActive) {
            groundMultiplier = Math.min(groundMultiplier,
                    PlayerAttributesConfig.CONTINUOUS_SPEED_CAP_MULTIPLIER.get());
        }
        float flyingSpeed = (float) (PlayerAttributesConfig.BASE_FLYING_SPEED.get() * groundMultiplier);
        // Only changes larger than 0.0001 are written and pushed, so repeated calls each tick do
        // not resend the same speed.
        if (Math.abs(player.m_150110_().m_35942_() - flyingSpeed) > 0.0001F) {
            // Push the new speed to the client.
            player.m_150110_().m_35943_(flyingSpeed);
            player.m_6885_();
        }
    }

    /** Cultivator flight unlocks at Nascent Soul. */
    private static boolean canAccessCultivatorFlight(ICultivationData data) {
        // Realm order is compared through getCommandId, so every realm with an id at or above
        // Nascent Soul qualifies.
        return data.getRealm().getCommandId() >= CultivationRealm.NASCENT_SOUL.getCommandId();
    }

    private static boolean canToggleCultivatorFlight(ICultivationData data) {
        return canAccessCultivatorFlight(data);
    }

    private static void clearTransientMeditationState(ServerPlayer player) {
        // Only the meditating flag is cleared; the countdown is left in place, so an interrupted
        // awakening resumes on the next tick.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> data.setMeditating(false));
    }

    /** Returns true while an explicit player action such as meditation or breakthrough cancels normal interaction. */
    private static boolean isActionLocked(Player player) {
        UUID playerId = player.m_20148_();
        // The static maps are checked first, so gathering and channels lock the player even when
        // the capability is absent.
        if (QI_GATHER_TICKS.containsKey(playerId) || STAGE_BREAKTHROUGH_TICKERS.containsKey(playerId)) return true;
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(data -> data.getMeditationTicks() > 0)
                .orElse(false);
    }

    /** Moves a mortal into the first stage of Qi Condensation after the awakening meditation completes. */
    private static void completeQiCondensation(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Resets talent and trait to placeholders with talentRolled false, then
            // initializeAwakeningRolls replaces them and marks them rolled within the same call.
            data.setRealm(CultivationRealm.QI_CONDENSATION);
            data.setCultivationStage(1);
            data.updateDefenseOnLevelUp(1, true);
            data.setQi(0);
            data.setMaxStamina(100);
            data.setStamina(100);
            data.setTalent(CultivationTalent.MORTAL);
            data.setTrait(CultivationTrait.DISCIPLINED);
            data.setTalentRolled(false);
            boolean awakenedConstitution = ConstitutionDistribution.assignFirstAwakeningIfNeeded(
                    data, player.m_217043_());
            // A constitution assigned for the first time starts unawakened and is announced to the
            // player by its translated name.
            if (awakenedConstitution) {
                data.setConstitutionAwakened(false);
                player.m_213846_(Component.m_237110_(
                        "message.xianxia_cultivation.constitution_discovered",
                        Component.m_237115_(data.getConstitution().getTranslationKey())));
            }
            initializeAwakeningRolls(player, data);
            refreshMaxQi(data);
            CultivationAttributes.applyEffectiveModifiers(player, data);

            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.75F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.4F);
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                AuraEffects.spawnWhiteAura(serverLevel, player, 100);
            }
            healAfterAdvancement(player);
            // The talent-roll screen opens last, after data, sounds, aura and heal are applied;
            // the caller syncs once this returns.
            ModNetwork.openTalentRollScreen(player);
        });
    }

    /**
     * Advances the gathering timer and deposits Qi each configured interval; stops gathering if the
     * player is a mortal.
     */
    private static void tickQiGathering(ServerPlayer player, ICultivationData data) {
        UUID playerId = player.m_20148_();
        // Only players with a gathering counter proceed. A player who became mortal since starting
        // is fully released and synced.
        if (!QI_GATHER_TICKS.containsKey(playerId)) return;
        if (data.getRealm() == CultivationRealm.MORTAL) {
            QI_GATHER_TICKS.remove(playerId);
            QI_GATHER_LOCKS.remove(playerId);
            data.setMeditating(false);
            removeMovementLockEffectsIfFree(player);
            ModNetwork.syncToTrackingAndSelf(player);
            return;
        }

        immobilize(player, QI_GATHER_LOCKS);
        applyMovementLockEffects(player, ProgressionConfig.MOVEMENT_LOCK_TICKS.get());
        showLockMessage(player, "message.xianxia_cultivation.meditating");
        // With an interval of 20, the counter reaches 20 on the twentieth locked tick, resets to 0
        // and deposits once, so gathering yields QI_PER_GATHER scaled by the environment every 20
        // ticks.
        int ticks = QI_GATHER_TICKS.merge(playerId, 1, Integer::sum);
        if (ticks < ProgressionConfig.QI_GATHER_INTERVAL.get()) return;
        QI_GATHER_TICKS.put(playerId, 0);
        int gained = gatherQi(data, ProgressionConfig.QI_PER_GATHER.get(), qiEnvironmentMultiplier(player));
        CultivationQuestManager.recordQiGained(player, data, gained);
        ModNetwork.syncPeriodicToTrackingAndSelf(player);
    }

    /** Deposits the currently configured Qi reward into the player's active stage capacity. */
    private static int gatherQi(ICultivationData data, int baseAmount, double environmentMultiplier) {
        // The required progress is floored at 1, so a zero max Qi never produces a zero
        // denominator. Progress mirrors current Qi after absorption.
        int maxQi = Math.max(1, data.getMaxQi());
        int gained = data.absorbQi(baseAmount, environmentMultiplier);
        data.setRealmProgressRequired(maxQi);
        data.setRealmProgress(data.getQi());
        return gained;
    }

    /**
     * Advances a single Qi Condensation level or, on a critical result, two levels while applying each
     * skipped stage's defense gain.
     */
    private static void advanceStage(ServerPlayer player, ICultivationData data) {
        // From stage 3 with a critical roll, stageCount is 2 and the next stage is 5. The
        // multiplier grows by two steps, and defense gains for stages 4 and 5 are applied in
        // order.
        int oldStage = data.getCultivationStage();
        int stageCount = stageAdvanceCount(player, oldStage, MAX_QI_CONDENSATION_STAGE);
        int nextStage = Math.min(MAX_QI_CONDENSATION_STAGE, oldStage + stageCount);
        data.setRealm(CultivationRealm.QI_CONDENSATION);
        data.setCultivationStage(nextStage);
        data.addPermanentQiGainMultiplier(stageQiGainMultiplierStep() * stageCount);
        for (int stage = oldStage + 1; stage <= nextStage; stage++) {
            data.updateDefenseOnLevelUp(stage, false);
        }
        // The stage Dao cost is paid only on success; failStageAdvance charges its own penalty
        // instead.
        consumeStageAdvanceDao(data);
        int nextMaxQi = maxQiFor(data, CultivationRealm.QI_CONDENSATION, nextStage);
        data.setMaxQi(nextMaxQi);
        data.setQi(0);
        data.setRealmProgressRequired(nextMaxQi);
        data.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        healAfterAdvancement(player);
        CultivationQuestManager.completeStageAdvancementQuest(player, data);
        BreakthroughVisualSync.success(player, false);
        notifyCriticalStageAdvance(player, stageCount);
    }

    /** Counts down single-stage breakthroughs using the same immobilization path as meditation. */
    private static void tickStageBreakthrough(ServerPlayer player, ICultivationData data) {
        // A zero or missing entry finishes immediately. With 60 ticks stored, the player is pinned
        // for 60 ticks and the advance resolves on the tick the count reaches 0.
        UUID playerId = player.m_20148_();
        int ticksRemaining = STAGE_BREAKTHROUGH_TICKERS.getOrDefault(playerId, 0);
        if (ticksRemaining <= 0) {
            finishStageBreakthrough(player, data);
            return;
        }

        immobilize(player);
        applyMovementLockEffects(player, ProgressionConfig.MOVEMENT_LOCK_TICKS.get());
        showLockMessage(player, "message.xianxia_cultivation.advancing");
        if (--ticksRemaining <= 0) {
            finishStageBreakthrough(player, data);
        } else {
            STAGE_BREAKTHROUGH_TICKERS.put(playerId, ticksRemaining);
        }
    }

    /** Resolves the stage or realm advance when the breakthrough channel ends. */
    private static void finishStageBreakthrough(ServerPlayer player, ICultivationData data) {
        // All channel state is cleared before any roll, so the player is freed whether the advance
        // succeeds, fails or no branch matches.
        STAGE_BREAKTHROUGH_TICKERS.remove(player.m_20148_());
        BREAKTHROUGH_LOCKS.remove(player.m_20148_());
        data.setMeditating(false);
        removeMovementLockEffectsIfFree(player);
        // Branches are checked in order: a Qi Condensation stage, then Qi Condensation stage 15
        // into Foundation, then a named-realm stage, then the next realm. If Qi dropped or Dao is
        // short, none runs; the Dao checks report the shortfall to the player.
        if (data.getRealm() == CultivationRealm.QI_CONDENSATION
                && data.getCultivationStage() < MAX_QI_CONDENSATION_STAGE
                && data.getQi() >= data.getMaxQi()
                && hasStageAdvanceDao(player, data)) {
            attemptStageAdvance(player, data);
        } else if (data.getRealm() == CultivationRealm.QI_CONDENSATION
                && data.getCultivationStage() >= MAX_QI_CONDENSATION_STAGE
                && data.getQi() >= data.getMaxQi()
                && hasRealmAdvanceDao(player, data)) {
            attemptMajorBreakthrough(player, data, CultivationRealm.FOUNDATION_ESTABLISHMENT);
        } else if (data.getRealm().hasNamedStages()
                && data.getCultivationStage() < MAX_NAMED_STAGE_REALM_STAGE
                && data.getQi() >= data.getMaxQi()
                && hasStageAdvanceDao(player, data)) {
            attemptStageAdvance(player, data);
        } else if (data.getRealm().hasNamedStages()
                && data.getCultivationStage() >= MAX_NAMED_STAGE_REALM_STAGE
                && data.getQi() >= data.getMaxQi()
                && hasRealmAdvanceDao(player, data)) {
            // Soul Formation maps to MORTAL in nextRealm, so at the final realm no breakthrough is
            // attempted.
            CultivationRealm nextRealm = nextRealm(data.getRealm());
            if (nextRealm != CultivationRealm.MORTAL) attemptMajorBreakthrough(player, data, nextRealm);
        }
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /**
     * Rolls a realm breakthrough: on failure applies the realm failure penalty, otherwise proceeds directly.
     * Realm breakthroughs into Core Formation and above trigger tribulation instead of applying directly.
     */
    private static void attemptMajorBreakthrough(ServerPlayer player, ICultivationData data, CultivationRealm targetRealm) {
        // Re-checks full Qi and Dao because the channel may have lasted long enough for either to
        // change since the request.
        if (targetRealm == CultivationRealm.MORTAL || data.getQi() < data.getMaxQi()) return;
        if (data.getDaoComprehension() + 0.0001D < ProgressionConfig.REALM_DAO_REQUIRED.get()) return;
        // Succeeds when the roll is at or below the rate, so a rate of 0.6 fails on rolls above
        // 0.6.
        boolean success = player.m_217043_().m_188500_() <= BreakthroughChance.successRate(data);
        if (!success) {
            failRealmBreakthrough(player, data);
            return;
        }

        // Core Formation and higher targets go through tribulation; only Foundation Establishment
        // is entered directly from here.
        if (targetRealm.getCommandId() >= CultivationRealm.CORE_FORMATION.getCommandId()) {
            TribulationManager.start(player, targetRealm);
        } else {
            completeTribulationBreakthrough(player, targetRealm);
        }
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /** Applies the ordinary realm breakthrough-failure penalty. */
    private static void failRealmBreakthrough(ServerPlayer player, ICultivationData data) {
        // Unlike failBreakthrough, this realm-failure path keeps current Qi and only takes Dao and
        // applies a level-0 deviation.
        data.setDaoComprehension(data.getDaoComprehension() - ProgressionConfig.REALM_FAILURE_DAO_COST.get());
        player.m_7292_(new MobEffectInstance(ModEffects.QI_DEVIATION.get(), ProgressionConfig.QI_DEVIATION_DURATION.get(), 0, false, true, true));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.65F, 0.65F);
        player.m_5661_(Component.m_237115_("message.xianxia_cultivation.breakthrough_failed"), true);
        BreakthroughVisualSync.failure(player, true);
        ModNetwork.syncToTrackingAndSelf(player);
    }

    /** Applies the shared failure penalty and a harsher deviation after a tribulation death. */
    public static void failBreakthrough(ServerPlayer player, boolean fromTribulationDeath) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Qi is floored after scaling: 1000 Qi with a retained ratio of 0.5 leaves 500, and 7
            // Qi leaves 3. A tribulation death raises the deviation amplifier to 1.
            data.setQi((int) Math.floor(data.getQi() * ProgressionConfig.REALM_FAILURE_QI_RETAINED.get()));
            data.setRealmProgress(data.getQi());
            data.setDaoComprehension(data.getDaoComprehension() - ProgressionConfig.REALM_FAILURE_DAO_COST.get());
            player.m_7292_(new MobEffectInstance(
                    ModEffects.QI_DEVIATION.get(),
                    ProgressionConfig.QI_DEVIATION_DURATION.get(),
                    fromTribulationDeath ? 1 : 0,
                    false,
                    true,
                    true));
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 0.65F, 0.65F);
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.breakthrough_failed"), true);
            BreakthroughVisualSync.failure(player, true);
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    /** Final shared reward step after Foundation or a full tribulation has succeeded. */
    public static void completeTribulationBreakthrough(ServerPlayer player, CultivationRealm targetRealm) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Dispatches on the target realm; a MORTAL target enters nothing but still resets Dao
            // and syncs.
            if (targetRealm == CultivationRealm.FOUNDATION_ESTABLISHMENT) {
                enterFoundationEstablishment(player, data);
            } else if (targetRealm == CultivationRealm.CORE_FORMATION) {
                enterCoreFormation(player, data);
            } else if (targetRealm != CultivationRealm.MORTAL) {
                enterNamedRealm(player, data, targetRealm);
            }
            // Dao is set to the configured reset value rather than reduced by a cost, so surplus
            // comprehension does not carry over.
            data.setDaoComprehension(ProgressionConfig.BREAKTHROUGH_SUCCESS_DAO_RESET.get());
            ModNetwork.syncToTrackingAndSelf(player);
        });
    }

    private static void reapplyCultivationAttributes(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Defense is recalculated before attributes are applied, so the modifiers use the
            // rebuilt bonus.
            data.recalculateDefenseBonus();
            CultivationAttributes.applyEffectiveModifiers(player, data);
        });
    }

    public static void syncSectData(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // The capability's sect is reconciled with SectManager. A blank sect, a missing sect
            // or a NONE rank clears membership and sends empty sect data.
            if (data.getCurrentSect().isBlank()) {
                ModNetwork.sendEmptySectData(player);
                return;
            }
            SectManager.get(player.m_284548_()).getSect(data.getCurrentSect()).ifPresentOrElse(
                    sect -> {
                        SectRank authoritativeRank = sect.getRank(player.m_20148_());
                        if (authoritativeRank == SectRank.NONE) {
                            data.setCurrentSect("");
                            data.setSectRank(SectRank.NONE);
                            ModNetwork.syncToTrackingAndSelf(player);
                            ModNetwork.sendEmptySectData(player);
                            return;
                        }
                        // The manager's rank wins over the stored one. Pending contribution moves
                        // only while membership is confirmed.
                        if (data.getSectRank() != authoritativeRank) {
                            data.setSectRank(authoritativeRank);
                        }
                        data.transferPendingSectContribution();
                        ModNetwork.syncToTrackingAndSelf(player);
                        ModNetwork.sendSectData(player, sect);
                    },
                    () -> {
                        data.setCurrentSect("");
                        data.setSectRank(SectRank.NONE);
                        ModNetwork.syncToTrackingAndSelf(player);
                        ModNetwork.sendEmptySectData(player);
                    });
        });
    }

    private static void initializeAwakeningRolls(ServerPlayer player, ICultivationData data) {
        randomizeTalent(player, data);
        randomizeTrait(player, data);
        data.setTalentRolled(true);

        // Starting rerolls are granted only when none remain, so unused rerolls are never reset by
        // a later roll.
        if (data.getRemainingRerolls() <= 0) {
            data.setRemainingRerolls(CultivationRng.startingRerolls(player.m_217043_()));
        }

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.8F);
    }

    private static void randomizeTalent(ServerPlayer player, ICultivationData data) {
        data.setTalent(CultivationRng.rollTalent(player.m_217043_()));
    }

    private static void randomizeTrait(ServerPlayer player, ICultivationData data) {
        data.setTrait(CultivationRng.rollTrait(player.m_217043_()));
    }

    private static void initializeStartingRerollsIfNeeded(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Applies only before the first roll and when no rerolls are stored.
            if (!data.hasRolledTalent() && data.getRemainingRerolls() <= 0) {
                data.setRemainingRerolls(CultivationRng.startingRerolls(player.m_217043_()));
            }
        });
    }

    /**
     * Applies position-dependent environmental effects for an already-cultivating player.
     *
     * <p>High mountains provide only rare ambient cyan Qi, never an instant deposit. Villages grant
     * vanilla regeneration.</p>
     */
    private static void tickEnvironmentalBuffs(ServerPlayer player, ICultivationData data) {
        // Mortals get no environmental effects.
        if (data.getRealm() == CultivationRealm.MORTAL) return;

        // Once per 20 ticks with chance 0.35, so a player standing in such a biome sees a burst
        // about every three seconds on average, two particles each.
        if (isHighAltitudeMountain(player) && player.f_19797_ % 20 == 0
                && player.m_217043_().m_188501_() < 0.35F) {
            spawnSparseMountainQi(player);
        }

        // A 60-tick effect renewed every 40 ticks overlaps by 20 ticks, so it never lapses while
        // the player stays inside the structure.
        if (player.f_19797_ % 40 == 0 && isInsideVillage(player)) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_,
                    60,
                    1,
                    true,
                    false,
                    true));
        }
    }

    private static double qiEnvironmentMultiplier(ServerPlayer player) {
        return isHighAltitudeMountain(player) ? ProgressionConfig.HIGH_ALTITUDE_QI_MULTIPLIER.get() : 1.0D;
    }

    private static boolean isHighAltitudeMountain(ServerPlayer player) {
        BlockPos pos = player.m_20183_();
        // Both conditions must hold: block height 120 or more and the biome tag.
        return pos.m_123342_() >= 120 && player.m_284548_().m_204166_(pos).m_203656_(BiomeTags.f_207606_);
    }

    private static void spawnSparseMountainQi(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        for (int i = 0; i < 2; i++) {
            // Each particle lands on a random angle at radius 2 to 10 and 0.25 to 3.75 above the
            // player.
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            double radius = 2.0D + player.m_217043_().m_188500_() * 8.0D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double y = player.m_20186_() + 0.25D + player.m_217043_().m_188500_() * 3.5D;
            double z = player.m_20189_() + Math.sin(angle) * radius;
            AuraEffects.spawnAt(level, AuraColor.CYAN, x, y, z, 1, 0.02D, 0.04D, 0.003D);
        }
    }

    private static boolean isInsideVillage(ServerPlayer player) {
        return player.m_284548_().m_215010_()
                .m_220491_(player.m_20183_(), StructureTags.f_215889_)
                .m_73603_();
    }

    /** Returns true only while a cultivation line has a defined continuation or stage-based advancement path. */
    private static boolean canAttemptBreakthrough(ICultivationData data) {
        // Any Qi Condensation stage up to 15 qualifies. A named-stage realm qualifies below stage
        // 4, or at any stage when a next realm exists, so only the final realm at its top stage is
        // refused.
        return (data.getRealm() == CultivationRealm.QI_CONDENSATION && data.getCultivationStage() <= MAX_QI_CONDENSATION_STAGE)
                || (data.getRealm().hasNamedStages()
                && (data.getCultivationStage() < MAX_NAMED_STAGE_REALM_STAGE
                || nextRealm(data.getRealm()) != CultivationRealm.MORTAL));
    }

    private static void enterFoundationEstablishment(ServerPlayer player, ICultivationData data) {
        // Entering a realm resets stage to 1, adds the realm multiplier bonus and refills nothing:
        // Qi restarts at 0 against the new stage-1 capacity. Foundation also ensures the
        // constitution quest exists.
        data.setRealm(CultivationRealm.FOUNDATION_ESTABLISHMENT);
        data.setCultivationStage(1);
        data.addPermanentQiGainMultiplier(ProgressionConfig.REALM_QI_MULTIPLIER_BONUS.get());
        data.updateDefenseOnLevelUp(1, true);
        CultivationQuestManager.completeRealmAdvancementQuest(player, data, CultivationRealm.FOUNDATION_ESTABLISHMENT);
        int maxQi = maxQiFor(data, CultivationRealm.FOUNDATION_ESTABLISHMENT, 1);
        data.setMaxQi(maxQi);
        data.setQi(0);
        data.setRealmProgressRequired(maxQi);
        data.setRealmProgress(0);
        ConstitutionAwakeningManager.ensureQuestForFoundation(player, data);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        healAfterAdvancement(player);
        BreakthroughVisualSync.success(player, true);
    }

    private static void advanceFoundationStage(ServerPlayer player, ICultivationData data) {
        int nextStage = Math.min(MAX_NAMED_STAGE_REALM_STAGE, data.getCultivationStage() + 1);
        data.setRealm(CultivationRealm.FOUNDATION_ESTABLISHMENT);
        data.setCultivationStage(nextStage);
        data.addPermanentQiGainMultiplier(stageQiGainMultiplierStep());
        data.updateDefenseOnLevelUp(nextStage, false);
        int nextMaxQi = maxQiFor(data, CultivationRealm.FOUNDATION_ESTABLISHMENT, nextStage);
        data.setMaxQi(nextMaxQi);
        data.setQi(0);
        data.setRealmProgressRequired(nextMaxQi);
        data.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        healAfterAdvancement(player);
        CultivationQuestManager.completeStageAdvancementQuest(player, data);
        BreakthroughVisualSync.success(player, false);
    }

    private static void enterCoreFormation(ServerPlayer player, ICultivationData data) {
        // Same entry sequence as Foundation, without the constitution quest.
        data.setRealm(CultivationRealm.CORE_FORMATION);
        data.setCultivationStage(1);
        data.addPermanentQiGainMultiplier(ProgressionConfig.REALM_QI_MULTIPLIER_BONUS.get());
        data.updateDefenseOnLevelUp(1, true);
        CultivationQuestManager.completeRealmAdvancementQuest(player, data, CultivationRealm.CORE_FORMATION);
        int maxQi = maxQiFor(data, CultivationRealm.CORE_FORMATION, 1);
        data.setMaxQi(maxQi);
        data.setQi(0);
        data.setRealmProgressRequired(maxQi);
        data.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        healAfterAdvancement(player);
        BreakthroughVisualSync.success(player, true);
    }

    private static void advanceCoreFormationStage(ServerPlayer player, ICultivationData data) {
        advanceNamedRealmStage(player, data);
    }

    private static void enterNamedRealm(ServerPlayer player, ICultivationData data, CultivationRealm realm) {
        // Generic realm entry used for every tribulation target other than Foundation and Core
        // Formation.
        data.setRealm(realm);
        data.setCultivationStage(1);
        data.addPermanentQiGainMultiplier(ProgressionConfig.REALM_QI_MULTIPLIER_BONUS.get());
        data.updateDefenseOnLevelUp(1, true);
        CultivationQuestManager.completeRealmAdvancementQuest(player, data, realm);
        int maxQi = maxQiFor(data, realm, 1);
        data.setMaxQi(maxQi);
        data.setQi(0);
        data.setRealmProgressRequired(maxQi);
        data.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        healAfterAdvancement(player);
        BreakthroughVisualSync.success(player, true);
    }

    private static void advanceNamedRealmStage(ServerPlayer player, ICultivationData data) {
        CultivationRealm realm = data.getRealm();
        int oldStage = data.getCultivationStage();
        // Uses the realm's own getMaxStage for the critical check and the clamp, and applies every
        // skipped stage's defense gain, as advanceStage does.
        int stageCount = stageAdvanceCount(player, oldStage, realm.getMaxStage());
        int nextStage = Math.min(realm.getMaxStage(), oldStage + stageCount);
        data.setRealm(realm);
        data.setCultivationStage(nextStage);
        data.addPermanentQiGainMultiplier(stageQiGainMultiplierStep() * stageCount);
        for (int stage = oldStage + 1; stage <= nextStage; stage++) {
            data.updateDefenseOnLevelUp(stage, false);
        }
        consumeStageAdvanceDao(data);
        int nextMaxQi = maxQiFor(data, realm, nextStage);
        data.setMaxQi(nextMaxQi);
        data.setQi(0);
        data.setRealmProgressRequired(nextMaxQi);
        data.setRealmProgress(0);
        CultivationAttributes.applyEffectiveModifiers(player, data);
        healAfterAdvancement(player);
        CultivationQuestManager.completeStageAdvancementQuest(player, data);
        BreakthroughVisualSync.success(player, false);
        notifyCriticalStageAdvance(player, stageCount);
    }

    /** True when the next advance is a realm breakthrough rather than a stage advance. */
    private static boolean isMajorBreakthrough(ICultivationData data) {
        // At Qi Condensation only stage 15 counts as major. For named realms, the top stage counts
        // as major only if a next realm exists.
        return data.getRealm() == CultivationRealm.QI_CONDENSATION
                ? data.getCultivationStage() >= MAX_QI_CONDENSATION_STAGE
                : data.getRealm().hasNamedStages()
                && data.getCultivationStage() >= data.getRealm().getMaxStage()
                && nextRealm(data.getRealm()) != CultivationRealm.MORTAL;
    }

    /** Checks the stage dao requirement and tells the player when it is not met. */
    private static boolean hasStageAdvanceDao(ServerPlayer player, ICultivationData data) {
        double requiredDao = stageDaoRequired(data);
        // Sends the requirement, formatted by formatDao, whenever the check fails.
        if (data.getDaoComprehension() + 0.0001D >= requiredDao) return true;
        player.m_5661_(Component.m_237110_(
                "message.xianxia_cultivation.dao_required_stage",
                formatDao(requiredDao)), true);
        return false;
    }

    private static boolean hasRealmAdvanceDao(ServerPlayer player, ICultivationData data) {
        if (data.getDaoComprehension() + 0.0001D >= ProgressionConfig.REALM_DAO_REQUIRED.get()) return true;
        player.m_5661_(Component.m_237110_(
                "message.xianxia_cultivation.dao_required_realm",
                formatDao(ProgressionConfig.REALM_DAO_REQUIRED.get())), true);
        return false;
    }

    private static int stageAdvanceCount(ServerPlayer player, int currentStage, int maxStage) {
        // A double advance needs two stages of room: at stage 13 of 15 a critical roll can reach
        // 15, but at stage 14 the result is always 1.
        return currentStage + 2 <= maxStage
                && player.m_217043_().m_188500_() < ProgressionConfig.CRITICAL_STAGE_ADVANCE_CHANCE.get()
                ? 2 : 1;
    }

    private static void attemptStageAdvance(ServerPlayer player, ICultivationData data) {
        // Fails when the roll is at or above the rate, so a rate of 0.8 succeeds on rolls below
        // 0.8. Qi Condensation uses advanceStage; other realms use the named-stage path.
        if (player.m_217043_().m_188500_() >= stageAdvanceSuccessRate(data.getRealm())) {
            failStageAdvance(player, data);
        } else if (data.getRealm() == CultivationRealm.QI_CONDENSATION) {
            advanceStage(player, data);
        } else {
            advanceNamedRealmStage(player, data);
        }
    }

    private static void failStageAdvance(ServerPlayer player, ICultivationData data) {
        // Failure wipes all stored Qi and charges the stage Dao penalty, so the player must refill
        // before retrying.
        data.setQi(0);
        data.setRealmProgress(0);
        data.setRealmProgressRequired(Math.max(1, data.getMaxQi()));
        data.setDaoComprehension(data.getDaoComprehension() - ProgressionConfig.STAGE_FAILURE_DAO_COST.get());
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8F, 0.8F);
        player.m_5661_(Component.m_237115_("message.xianxia_cultivation.stage_advance_failed"), true);
        BreakthroughVisualSync.failure(player, false);
    }

    private static double stageDaoRequired(ICultivationData data) {
        return data.getRealm() == CultivationRealm.QI_CONDENSATION
                ? ProgressionConfig.QI_CONDENSATION_STAGE_DAO_REQUIRED.get()
                : ProgressionConfig.HIGHER_STAGE_DAO_REQUIRED.get();
    }

    private static void consumeStageAdvanceDao(ICultivationData data) {
        double cost = data.getRealm() == CultivationRealm.QI_CONDENSATION
                ? ProgressionConfig.QI_CONDENSATION_STAGE_DAO_COST.get()
                : ProgressionConfig.HIGHER_STAGE_DAO_COST.get();
        data.setDaoComprehension(data.getDaoComprehension() - cost);
    }

    private static double stageAdvanceSuccessRate(CultivationRealm realm) {
        // The configured rate is floored at MIN_STAGE_SUCCESS, and MORTAL is treated as certain
        // success.
        double configured = switch (realm) {
            case QI_CONDENSATION -> ProgressionConfig.QI_CONDENSATION_STAGE_SUCCESS.get();
            case FOUNDATION_ESTABLISHMENT -> ProgressionConfig.FOUNDATION_STAGE_SUCCESS.get();
            case CORE_FORMATION -> ProgressionConfig.CORE_STAGE_SUCCESS.get();
            case NASCENT_SOUL -> ProgressionConfig.NASCENT_STAGE_SUCCESS.get();
            case SOUL_FORMATION -> ProgressionConfig.SOUL_STAGE_SUCCESS.get();
            case MORTAL -> 1.0D;
        };
        return Math.max(ProgressionConfig.MIN_STAGE_SUCCESS.get(), configured);
    }

    private static void notifyCriticalStageAdvance(ServerPlayer player, int stageCount) {
        if (stageCount <= 1) return;
        player.m_5661_(Component.m_237115_("message.xianxia_cultivation.critical_stage_advance"), true);
    }

    private static String formatDao(double value) {
        // Whole numbers print without decimals and others with one decimal in the root locale:
        // 10.0 gives "10", 3.14 gives "3.1".
        return value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    private static CultivationRealm nextRealm(CultivationRealm realm) {
        // MORTAL is returned as the marker for "no next realm", both after Soul Formation and for
        // MORTAL itself.
        return switch (realm) {
            case QI_CONDENSATION -> CultivationRealm.FOUNDATION_ESTABLISHMENT;
            case FOUNDATION_ESTABLISHMENT -> CultivationRealm.CORE_FORMATION;
            case CORE_FORMATION -> CultivationRealm.NASCENT_SOUL;
            case NASCENT_SOUL -> CultivationRealm.SOUL_FORMATION;
            case SOUL_FORMATION, MORTAL -> CultivationRealm.MORTAL;
        };
    }

    /** Splits levels 2-15 evenly across the configured multiplier gained from levels 1-15. */
    private static double stageQiGainMultiplierStep() {
        // The total is divided across the 14 steps from stage 2 to 15; for example, a total of 1.4
        // gives 0.1 per stage advanced.
        return ProgressionConfig.LEVEL_1_TO_15_TOTAL_QI_MULTIPLIER.get()
                / (MAX_QI_CONDENSATION_STAGE - 1);
    }

    private static void healAfterAdvancement(ServerPlayer player) {
        // Heals a fraction of maximum health; with a ratio of 0.5 and 40 max health, 20 is
        // restored.
        player.m_5634_(player.m_21233_() * ProgressionConfig.ADVANCEMENT_HEAL_RATIO.get().floatValue());
    }

    private static void refreshMaxQi(ICultivationData data) {
        // Recomputes capacity and regen for the current realm and stage while keeping current Qi,
        // and sets progress to that Qi.
        int maxQi = maxQiFor(data, data.getRealm(), data.getCultivationStage());
        data.setMaxQi(maxQi);
        data.recalculateQiRegen();
        data.setRealmProgressRequired(Math.max(1, maxQi));
        data.setRealmProgress(data.getQi());
    }

    private static int maxQiFor(ICultivationData data, CultivationRealm realm, int stage) {
        // Mortals have no capacity; every other realm takes the value from CultivationQiMath.
        if (realm == CultivationRealm.MORTAL) return 0;
        return CultivationQiMath.getRequiredQi(realm, stage);
    }
}
