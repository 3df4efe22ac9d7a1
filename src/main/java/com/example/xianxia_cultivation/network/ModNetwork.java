/*
 * Sets up the mod's one network channel, registers each message type its helpers send, and offers
 * static helpers for both directions. Client-side helpers send requests to the server. Server-side
 * helpers push data to one player, or to a player plus every client tracking that player. The
 * cultivation sync helpers share two per-player maps: one holds the last packet broadcast, so
 * unchanged state is not resent, and the other limits periodic syncs to one per interval. The
 * helpers can only send message classes that register has added to the channel.
 * clearCultivationSyncState drops a player's entries from both maps so the next sync starts fresh.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.capability.SkinSource;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectAlignment;
import com.example.xianxia_cultivation.technique.TechniqueChallengeType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Version string exchanged on connection. Both acceptance predicates below accept a peer only
     * when its version equals this exactly, so a client and server with different values are
     * refused on this channel.
     */
    private static final String PROTOCOL = "42";
    /**
     * Minimum gap, in units of the player's f_19797_ counter, between two periodic syncs. With 5
     * and a sync at 100, calls at 101 through 104 are skipped and a call at 105 syncs.
     */
    private static final int PERIODIC_SYNC_INTERVAL_TICKS = 5;
    /**
     * Channel named xianxia_cultivation:main. The supplier reports PROTOCOL, and the two method
     * references check the remote side's version for client and server acceptance.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Last CultivationSyncPacket broadcast for each player UUID, which syncToTrackingAndSelf
     * compares against to suppress repeats. It is a concurrent map, so put and remove calls from
     * different threads do not corrupt it.
     */
    private static final Map<UUID, CultivationSyncPacket> LAST_BROADCAST_STATE = new ConcurrentHashMap<>();
    /**
     * Value of the player's f_19797_ counter at the last periodic sync that was let through, for
     * each player UUID.
     */
    private static final Map<UUID, Integer> LAST_PERIODIC_SYNC_TICK = new ConcurrentHashMap<>();

    /**
     * Only static members exist, and the private constructor keeps the class from being
     * instantiated.
     */
    private ModNetwork() {
    }

    /**
     * Each registration supplies the packet class's own encoder, decoder and handler. The
     * receiving side picks a decoder by id, so both sides must register the same classes in the
     * same order. Appending a new message at the end keeps earlier ids stable. Inserting or
     * reordering shifts every later id, and PROTOCOL only rejects that mismatch if its value
     * changes too.
     */
    public static void register() {
        // Post-incremented at each call, so the first message gets id 0, the second 1, and so on
        // down the list.
        int id = 0;

        // CultivationSyncPacket takes id 0 and is the packet sent by the sync helpers below.
        CHANNEL.registerMessage(
                id++,
                CultivationSyncPacket.class,
                CultivationSyncPacket::encode,
                CultivationSyncPacket::decode,
                CultivationSyncPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundQiGatheringPacket.class,
                ServerboundQiGatheringPacket::encode,
                ServerboundQiGatheringPacket::decode,
                ServerboundQiGatheringPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundBreakthroughPacket.class,
                ServerboundBreakthroughPacket::encode,
                ServerboundBreakthroughPacket::decode,
                ServerboundBreakthroughPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundDamageNumberPacket.class,
                ClientboundDamageNumberPacket::encode,
                ClientboundDamageNumberPacket::decode,
                ClientboundDamageNumberPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundAdvancementEffectPacket.class,
                ClientboundAdvancementEffectPacket::encode,
                ClientboundAdvancementEffectPacket::decode,
                ClientboundAdvancementEffectPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundOpenTalentRollScreenPacket.class,
                ClientboundOpenTalentRollScreenPacket::encode,
                ClientboundOpenTalentRollScreenPacket::decode,
                ClientboundOpenTalentRollScreenPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundRollTalentPacket.class,
                ServerboundRollTalentPacket::encode,
                ServerboundRollTalentPacket::decode,
                ServerboundRollTalentPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundRerollAttributePacket.class,
                ServerboundRerollAttributePacket::encode,
                ServerboundRerollAttributePacket::decode,
                ServerboundRerollAttributePacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundRequestCultivationSyncPacket.class,
                ServerboundRequestCultivationSyncPacket::encode,
                ServerboundRequestCultivationSyncPacket::decode,
                ServerboundRequestCultivationSyncPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundConfirmAwakeningPacket.class,
                ServerboundConfirmAwakeningPacket::encode,
                ServerboundConfirmAwakeningPacket::decode,
                ServerboundConfirmAwakeningPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundClaimQuestRewardPacket.class,
                ServerboundClaimQuestRewardPacket::encode,
                ServerboundClaimQuestRewardPacket::decode,
                ServerboundClaimQuestRewardPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundResolveMissionRewardPacket.class,
                ServerboundResolveMissionRewardPacket::encode,
                ServerboundResolveMissionRewardPacket::decode,
                ServerboundResolveMissionRewardPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundMissionActionPacket.class,
                ServerboundMissionActionPacket::encode,
                ServerboundMissionActionPacket::decode,
                ServerboundMissionActionPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundSuppressionActionPacket.class,
                ServerboundSuppressionActionPacket::encode,
                ServerboundSuppressionActionPacket::decode,
                ServerboundSuppressionActionPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundScreenShakePacket.class,
                ClientboundScreenShakePacket::encode,
                ClientboundScreenShakePacket::decode,
                ClientboundScreenShakePacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundDaoGainPacket.class,
                ClientboundDaoGainPacket::encode,
                ClientboundDaoGainPacket::decode,
                ClientboundDaoGainPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundToggleSkillPacket.class,
                ServerboundToggleSkillPacket::encode,
                ServerboundToggleSkillPacket::decode,
                ServerboundToggleSkillPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundConfirmCharacterCreationPacket.class,
                ServerboundConfirmCharacterCreationPacket::encode,
                ServerboundConfirmCharacterCreationPacket::decode,
                ServerboundConfirmCharacterCreationPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundSectDataPacket.class,
                ClientboundSectDataPacket::encode,
                ClientboundSectDataPacket::decode,
                ClientboundSectDataPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundRequestSectDataPacket.class,
                ServerboundRequestSectDataPacket::encode,
                ServerboundRequestSectDataPacket::decode,
                ServerboundRequestSectDataPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundCreateSectPacket.class,
                ServerboundCreateSectPacket::encode,
                ServerboundCreateSectPacket::decode,
                ServerboundCreateSectPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundDonateSectQiPacket.class,
                ServerboundDonateSectQiPacket::encode,
                ServerboundDonateSectQiPacket::decode,
                ServerboundDonateSectQiPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundUnlockSectPerkPacket.class,
                ServerboundUnlockSectPerkPacket::encode,
                ServerboundUnlockSectPerkPacket::decode,
                ServerboundUnlockSectPerkPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundSectManagementPacket.class,
                ServerboundSectManagementPacket::encode,
                ServerboundSectManagementPacket::decode,
                ServerboundSectManagementPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundPurchaseSectPavilionPacket.class,
                ServerboundPurchaseSectPavilionPacket::encode,
                ServerboundPurchaseSectPavilionPacket::decode,
                ServerboundPurchaseSectPavilionPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundOpenScrollMiniGamePacket.class,
                ClientboundOpenScrollMiniGamePacket::encode,
                ClientboundOpenScrollMiniGamePacket::decode,
                ClientboundOpenScrollMiniGamePacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundScrollMiniGameResultPacket.class,
                ServerboundScrollMiniGameResultPacket::encode,
                ServerboundScrollMiniGameResultPacket::decode,
                ServerboundScrollMiniGameResultPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundToggleFormPacket.class,
                ServerboundToggleFormPacket::encode,
                ServerboundToggleFormPacket::decode,
                ServerboundToggleFormPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundBurstSpeedPacket.class,
                ServerboundBurstSpeedPacket::encode,
                ServerboundBurstSpeedPacket::decode,
                ServerboundBurstSpeedPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundReincarnatePacket.class,
                ServerboundReincarnatePacket::encode,
                ServerboundReincarnatePacket::decode,
                ServerboundReincarnatePacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundOpenElderDialoguePacket.class,
                ClientboundOpenElderDialoguePacket::encode,
                ClientboundOpenElderDialoguePacket::decode,
                ClientboundOpenElderDialoguePacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundToggleRealmSuppressionPacket.class,
                ServerboundToggleRealmSuppressionPacket::encode,
                ServerboundToggleRealmSuppressionPacket::decode,
                ServerboundToggleRealmSuppressionPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundElderTrainingPacket.class,
                ServerboundElderTrainingPacket::encode,
                ServerboundElderTrainingPacket::decode,
                ServerboundElderTrainingPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ServerboundElderTopicPacket.class,
                ServerboundElderTopicPacket::encode,
                ServerboundElderTopicPacket::decode,
                ServerboundElderTopicPacket::handle
        );

        CHANNEL.registerMessage(
                id++,
                ClientboundConstitutionRitualPacket.class,
                ClientboundConstitutionRitualPacket::encode,
                ClientboundConstitutionRitualPacket::decode,
                ClientboundConstitutionRitualPacket::handle
        );
    }

    /**
     * Builds a fresh packet from the player's cultivation capability and sends it to the player
     * and everyone tracking them. The send is skipped when the packet equals the last broadcast
     * for this player. Nothing happens when the capability is absent.
     */
    public static void syncToTrackingAndSelf(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap -> {
            CultivationSyncPacket packet = CultivationSyncPacket.from(player, cap);
            // put stores the new packet and returns the old one in a single step. The map
            // therefore holds the latest state even when the send is skipped. On a player's first
            // sync, or after clearCultivationSyncState, previous is null.
            CultivationSyncPacket previous = LAST_BROADCAST_STATE.put(player.m_20148_(), packet);
            // Skip the broadcast when nothing changed since the last one
            if (packet.equals(previous)) {
                return;
            }
            // Whether a send happens rests on how CultivationSyncPacket defines equals. A packet
            // that differs reaches the player and each tracking client.
            CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
        });
    }

    /**
     * Rate-limited entry for repeated calls. It syncs at most once per
     * PERIODIC_SYNC_INTERVAL_TICKS of the player's f_19797_ counter. A sync that gets through
     * still passes the change check in syncToTrackingAndSelf.
     */
    public static void syncPeriodicToTrackingAndSelf(ServerPlayer player) {
        int currentTick = player.f_19797_;
        Integer previousTick = LAST_PERIODIC_SYNC_TICK.get(player.m_20148_());
        // Only blocks while the counter has moved forward by less than the interval. With previous
        // 100 and current 103, the gap of 3 is below 5, so it returns. If the counter is lower
        // than the stored value, say 20 after 100, the check fails and a sync runs, storing 20 as
        // the new mark. A missing entry also lets the sync through.
        if (previousTick != null && currentTick >= previousTick && currentTick - previousTick < PERIODIC_SYNC_INTERVAL_TICKS) {
            return;
        }

        // The counter is recorded before syncing. A new window therefore starts even when the
        // change check that follows skips the send.
        LAST_PERIODIC_SYNC_TICK.put(player.m_20148_(), currentTick);
        syncToTrackingAndSelf(player);
    }

    /**
     * Removes both per-player entries. Afterwards the next periodic call is not held back, and the
     * next broadcast is not compared against older state. Entries stay in both maps until this is
     * called for that UUID.
     */
    public static void clearCultivationSyncState(UUID playerId) {
        LAST_BROADCAST_STATE.remove(playerId);
        LAST_PERIODIC_SYNC_TICK.remove(playerId);
    }

    /**
     * Sends observed's current state to one recipient only. It neither reads nor updates
     * LAST_BROADCAST_STATE, so it sends whenever the capability is present, even if nothing
     * changed.
     */
    public static void syncPlayerDataTo(ServerPlayer observed, ServerPlayer recipient) {
        observed.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap ->
                CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> recipient),
                        CultivationSyncPacket.from(observed, cap)
                )
        );
    }

    /**
     * sendToServer delivers to the server this client is connected to. The flag carries the new on
     * or off state, not a toggle.
     */
    public static void sendQiGathering(boolean gathering) {
        CHANNEL.sendToServer(new ServerboundQiGatheringPacket(gathering));
    }

    public static void sendBreakthroughRequest() {
        CHANNEL.sendToServer(new ServerboundBreakthroughPacket());
    }

    /**
     * Goes to clients tracking the entity and, when the entity is a server player, to that player
     * too. The first and third position values are m_20185_ and m_20189_ unchanged. The middle one
     * is m_20186_ plus m_20206_ plus 0.25, for example 64.0 + 2.0 + 0.25 = 66.25.
     */
    public static void sendDamageNumber(LivingEntity entity, float amount, boolean critical) {
        CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new ClientboundDamageNumberPacket(
                        amount,
                        entity.m_20185_(),
                        entity.m_20186_() + entity.m_20206_() + 0.25D,
                        entity.m_20189_(),
                        critical
                )
        );
    }

    /**
     * Needs the cultivation capability because the packet carries its aura colour; without the
     * capability nothing is sent. The type and eventSeed pass through unchanged, next to the
     * values from m_19879_, m_20185_, m_20186_ and m_20189_.
     */
    public static void sendAdvancementEffect(
            ServerPlayer player,
            ClientboundAdvancementEffectPacket.EffectType type,
            long eventSeed,
            int durationTicks
    ) {
        // durationTicks is raised to at least 1, so 0 or -5 becomes 1 while 60 stays 60.
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap ->
                CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new ClientboundAdvancementEffectPacket(
                                type,
                                player.m_19879_(),
                                player.m_20185_(),
                                player.m_20186_(),
                                player.m_20189_(),
                                cap.getAuraColorRgb(),
                                eventSeed,
                                Math.max(1, durationTicks)
                        )
                )
        );
    }

    /**
     * Sent to this player alone, not to clients tracking them.
     */
    public static void openTalentRollScreen(ServerPlayer player) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundOpenTalentRollScreenPacket()
        );
    }

    public static void sendTalentRollRequest() {
        CHANNEL.sendToServer(new ServerboundRollTalentPacket());
    }

    public static void sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType type) {
        CHANNEL.sendToServer(new ServerboundRerollAttributePacket(type));
    }

    public static void requestCultivationSync() {
        CHANNEL.sendToServer(new ServerboundRequestCultivationSyncPacket());
    }

    public static void requestSectData() {
        CHANNEL.sendToServer(new ServerboundRequestSectDataPacket());
    }

    /**
     * No checking happens here; the name and alignment go out exactly as passed.
     */
    public static void createSect(String sectName, SectAlignment alignment) {
        CHANNEL.sendToServer(new ServerboundCreateSectPacket(sectName, alignment));
    }

    public static void donateSectQi(int amount) {
        CHANNEL.sendToServer(new ServerboundDonateSectQiPacket(amount));
    }

    public static void unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk perk) {
        CHANNEL.sendToServer(new ServerboundUnlockSectPerkPacket(perk));
    }

    /**
     * All three values are sent as given, whatever the action.
     */
    public static void manageSect(
            ServerboundSectManagementPacket.Action action,
            String sectName,
            String targetPlayerName
    ) {
        CHANNEL.sendToServer(new ServerboundSectManagementPacket(action, sectName, targetPlayerName));
    }

    public static void purchaseSectPavilionOffering(String offeringId) {
        CHANNEL.sendToServer(new ServerboundPurchaseSectPavilionPacket(offeringId));
    }

    public static void sendConfirmAwakening(int auraColorRgb) {
        CHANNEL.sendToServer(new ServerboundConfirmAwakeningPacket(auraColorRgb));
    }

    /**
     * Bundles every character creation choice into one packet, so the server receives them
     * together. The alignment parameter here is a KarmaStanding, not the SectAlignment used by the
     * sect messages.
     */
    public static void sendConfirmCharacterCreation(
            String firstName,
            String surname,
            int auraColorRgb,
            PlayerRace race,
            BodyType bodyType,
            SkinSource skinSource,
            KarmaStanding alignment
    ) {
        CHANNEL.sendToServer(new ServerboundConfirmCharacterCreationPacket(
                firstName,
                surname,
                auraColorRgb,
                race,
                bodyType,
                skinSource,
                alignment
        ));
    }

    public static void claimQuestReward() {
        CHANNEL.sendToServer(new ServerboundClaimQuestRewardPacket());
    }

    /**
     * accept carries the yes or no answer for the mission given by missionId.
     */
    public static void resolveMissionTraitReward(int missionId, boolean accept) {
        CHANNEL.sendToServer(new ServerboundResolveMissionRewardPacket(missionId, accept));
    }

    public static void sendMissionAction(int missionId, ServerboundMissionActionPacket.Action action) {
        CHANNEL.sendToServer(new ServerboundMissionActionPacket(missionId, action));
    }

    public static void sendSuppressionAction() {
        CHANNEL.sendToServer(new ServerboundSuppressionActionPacket());
    }

    /**
     * The three skill toggles share ServerboundToggleSkillPacket and differ only in the Skill
     * constant they send.
     */
    public static void toggleFlightSkill() {
        CHANNEL.sendToServer(new ServerboundToggleSkillPacket(ServerboundToggleSkillPacket.Skill.FLIGHT));
    }

    public static void toggleSwordFlight() {
        CHANNEL.sendToServer(new ServerboundToggleSkillPacket(ServerboundToggleSkillPacket.Skill.SWORD_FLIGHT));
    }

    public static void toggleQiFistSkill() {
        CHANNEL.sendToServer(new ServerboundToggleSkillPacket(ServerboundToggleSkillPacket.Skill.QI_FIST));
    }

    public static void toggleRealmSuppression() {
        CHANNEL.sendToServer(new ServerboundToggleRealmSuppressionPacket());
    }

    /**
     * Both form toggles share ServerboundToggleFormPacket and differ only in the Action constant
     * they send.
     */
    public static void togglePartialDragonTransformation() {
        CHANNEL.sendToServer(new ServerboundToggleFormPacket(
                ServerboundToggleFormPacket.Action.PARTIAL_DRAGON_TRANSFORMATION
        ));
    }

    public static void toggleNaturalSpiritualBody() {
        CHANNEL.sendToServer(new ServerboundToggleFormPacket(
                ServerboundToggleFormPacket.Action.NATURAL_SPIRITUAL_BODY
        ));
    }

    /**
     * Carries the current state rather than a toggle, so repeated calls with the same value send
     * the same state again.
     */
    public static void sendBurstSpeedState(boolean active) {
        CHANNEL.sendToServer(new ServerboundBurstSpeedPacket(active));
    }

    public static void requestReincarnation() {
        CHANNEL.sendToServer(new ServerboundReincarnatePacket());
    }

    /**
     * Sent to this player alone. Duration and magnitude pass through without the clamping the
     * effect helpers apply.
     */
    public static void sendScreenShake(ServerPlayer player, int durationTicks, float magnitude) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundScreenShakePacket(durationTicks, magnitude)
        );
    }

    /**
     * Like sendAdvancementEffect, it needs the capability for the aura colour and reaches the
     * player plus trackers. Here durationTicks is raised to at least 40, so 20 becomes 40 while
     * 100 stays 100.
     */
    public static void sendConstitutionRitual(ServerPlayer player, int rarityTier, long eventSeed, int durationTicks) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(cap ->
                CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        new ClientboundConstitutionRitualPacket(
                                player.m_19879_(),
                                cap.getAuraColorRgb(),
                                rarityTier,
                                eventSeed,
                                Math.max(40, durationTicks)
                        )
                )
        );
    }

    /**
     * Only the amount is sent, and only to this player.
     */
    public static void sendDaoGain(ServerPlayer player, double amount) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundDaoGainPacket(amount)
        );
    }

    /**
     * Opens the challenge on one client with the given sessionId. sendScrollMiniGameResult carries
     * a session id back with the outcome.
     */
    public static void openScrollMiniGame(ServerPlayer player, TechniqueChallengeType type, UUID sessionId, String sequence, int attempts) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundOpenScrollMiniGamePacket(type, sessionId, sequence, attempts)
        );
    }

    /**
     * Convenience overload that opens the dialogue at TOPIC_MENU.
     */
    public static void openUnknownElderDialogue(ServerPlayer player, int entityId) {
        openUnknownElderDialogue(player, entityId, ElderDialogueContext.TOPIC_MENU);
    }

    public static void openUnknownElderDialogue(
            ServerPlayer player,
            int entityId,
            ElderDialogueContext dialogueContext
    ) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundOpenElderDialoguePacket(entityId, dialogueContext)
        );
    }

    /**
     * Client-side overload that defaults the context to REALM_SUPPRESSION_INTRO.
     */
    public static void sendElderTrainingAction(int entityId) {
        sendElderTrainingAction(entityId, ElderDialogueContext.REALM_SUPPRESSION_INTRO);
    }

    public static void sendElderTrainingAction(int entityId, ElderDialogueContext dialogueContext) {
        CHANNEL.sendToServer(new ServerboundElderTrainingPacket(entityId, dialogueContext));
    }

    public static void sendElderTopic(int entityId, ServerboundElderTopicPacket.Topic topic) {
        CHANNEL.sendToServer(new ServerboundElderTopicPacket(entityId, topic));
    }

    /**
     * Returns type, session id, outcome and the entered sequence to the server in one packet.
     */
    public static void sendScrollMiniGameResult(
            TechniqueChallengeType type,
            UUID sessionId,
            ServerboundScrollMiniGameResultPacket.Outcome outcome,
            String enteredSequence
    ) {
        CHANNEL.sendToServer(new ServerboundScrollMiniGameResultPacket(type, sessionId, outcome, enteredSequence));
    }

    /**
     * Fills every field with a fixed default, in the same order sendSectData uses: blank name,
     * NEUTRAL alignment, level 0, vault 0, both buffs false and no members.
     */
    public static void sendEmptySectData(ServerPlayer player) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundSectDataPacket("", SectAlignment.NEUTRAL, 0, 0D, false, false, List.of())
        );
    }

    /**
     * Turns the sect's member map into MemberEntry records by looking up each UUID among players
     * on the recipient's server. Each member's map value is passed through unchanged.
     */
    public static void sendSectData(ServerPlayer recipient, Sect sect) {
                List<ClientSectCache.MemberEntry> members = sect.getMembers().entrySet().stream()
                                .map(entry -> {
                                        UUID memberUuid = entry.getKey();
                                        // A null result means the member was not found. That null
                                        // drives both the name fallback and the online flag below.
                                        ServerPlayer onlinePlayer = recipient.m_20194_().m_6846_().m_11259_(memberUuid);
                                        // Members not found show the first 8 characters of the
                                        // UUID string, so 123e4567-e89b-12d3-a456-426614174000
                                        // becomes 123e4567. Members found use the name from
                                        // m_36316_.
                                        String displayName = onlinePlayer == null
                                                        ? memberUuid.toString().substring(0, 8)
                                                        : onlinePlayer.m_36316_().getName();
                                        // The last argument is true only when the lookup found a
                                        // player.
                                        return new ClientSectCache.MemberEntry(
                                                        memberUuid,
                                                        displayName,
                                                        entry.getValue(),
                                                        onlinePlayer != null
                                        );
                                })
                                .toList();

        // Sent only to the recipient. Every other field comes straight from the sect's getters.
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> recipient),
                new ClientboundSectDataPacket(
                        sect.getSectName(),
                        sect.getAlignment(),
                        sect.getLevel(),
                        sect.getSectQiVault(),
                        sect.hasQiRegenBuff(),
                        sect.hasDefenseBuff(),
                        members
                )
        );
    }
}
