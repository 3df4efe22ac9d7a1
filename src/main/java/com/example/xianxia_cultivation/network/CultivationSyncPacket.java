/*
 * Snapshots a server player's cultivation capability into one record and sends it to the client in
 * full. from() reads each value out of ICultivationData, plus the player's UUID and a derived
 * animation state. encode writes the fields in record order, and decode reads them back in the
 * same order into a new record. handle passes the decoded record to a client handler on the main
 * thread. Nothing on the wire tags a field, so the record, from(), encode and decode form one
 * contract: a field added, removed or moved in one of them must be changed the same way in all of
 * them.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.common.BreakthroughVisualSync;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The component order is also the positional argument order used by from() and decode(). A slip
 * there would silently swap two values of the same type, for example the ints qi and maxQi.
 */
public record CultivationSyncPacket(
        java.util.UUID playerId,
        com.example.xianxia_cultivation.capability.CultivationRealm realm,
        int cultivationStage,
        com.example.xianxia_cultivation.capability.CultivationTalent talent,
        com.example.xianxia_cultivation.capability.CultivationTrait trait,
        int auraColorRgb,
        boolean hasChosenQiColor,
        com.example.xianxia_cultivation.capability.PlayerRace race,
        boolean hasChosenRace,
        com.example.xianxia_cultivation.capability.BodyType bodyType,
        com.example.xianxia_cultivation.capability.SkinSource skinSource,
        ConstitutionType constitution,
        boolean constitutionAwakened,
        boolean constitutionActive,
        int constitutionMasteryLevel,
        int constitutionMasteryPoints,
        boolean partialDragonTransformationActive,
        int partialDragonTransformationMasteryLevel,
        int partialDragonTransformationMasteryPoints,
        String firstName,
        String surname,
        String currentSect,
        SectRank sectRank,
        int sectContributionPoints,
        int pendingSectContribution,
        boolean traitHeavenlyPride,
        boolean traitRelentlessHeart,
        boolean traitSonOfTheHeavens,
        int playerKarma,
        double defenseMultiplier,
        double defenseBonus,
        double missionHealthBonus,
        double missionDefenseBonus,
        boolean talentRolled,
        int remainingRerolls,
        int reincarnationCount,
        int currentQuestId,
        int activeMainQuestIndex,
        int questQiProgress,
        int questStatus,
        CompoundTag missionData,
        PendingReward pendingReward,
        int qi,
        int maxQi,
        double qiRegen,
        double permanentQiGainMultiplier,
        double temporaryQiGainMultiplier,
        int temporaryQiGainMultiplierTicks,
        int realmProgress,
        int realmProgressRequired,
        double daoComprehension,
        int stamina,
        int maxStamina,
        int meditationTicks,
        boolean meditating,
        com.example.xianxia_cultivation.common.animation.PlayerAnimationState animationState,
        boolean flightEnabled,
        boolean swordFlightActive,
        int swordFlightSwordSlot,
        boolean hasQiFist,
        boolean qiFistActive,
        int qiFistMasteryLevel,
        int qiFistMasteryPoints,
        boolean hasRealmSuppression,
        boolean realmSuppressionActive
) {
    // The compact constructor runs for every instance, whether built by from() or by decode(), so
    // the three fields with a fallback are never null afterwards.
    public CultivationSyncPacket {
        // encode calls bodyType.getId() and skinSource.getId() with no null check, and relies on
        // these defaults: a null body type becomes STANDARD and a null skin source becomes
        // ACCOUNT.
        bodyType = bodyType == null ? com.example.xianxia_cultivation.capability.BodyType.STANDARD : bodyType;
        skinSource = skinSource == null ? com.example.xianxia_cultivation.capability.SkinSource.ACCOUNT : skinSource;
        // A null animation state falls back to IDLE, so encode always has a constant to write for
        // it.
        animationState = animationState == null
                ? com.example.xianxia_cultivation.common.animation.PlayerAnimationState.IDLE
                : animationState;
    }

    // Takes the player for its UUID and for the animation state, and takes every other field from
    // the capability data.
    public static CultivationSyncPacket from(ServerPlayer player, ICultivationData data) {
        // This call comes before any getter, so whatever it sets up on the data is already in
        // place when the quest fields below (quest id, main quest index, quest Qi progress,
        // status) are read.
        CultivationQuestManager.initialize(data);
        // The arguments follow the record's component order exactly. The animation state is the
        // only value not read straight from data; BreakthroughVisualSync derives it from the
        // player and the meditating flag.
        return new CultivationSyncPacket(
                player.m_20148_(),
                data.getRealm(),
                data.getCultivationStage(),
                data.getTalent(),
                data.getTrait(),
                data.getAuraColorRgb(),
                data.hasChosenQiColor(),
                data.getRace(),
                data.hasChosenRace(),
                data.getBodyType(),
                data.getSkinSource(),
                data.getConstitution(),
                data.isConstitutionAwakened(),
                data.isConstitutionActive(),
                data.getConstitutionMasteryLevel(),
                data.getConstitutionMasteryPoints(),
                data.isPartialDragonTransformationActive(),
                data.getPartialDragonTransformationMastery(),
                data.getPartialDragonTransformationMasteryPoints(),
                data.getFirstName(),
                data.getSurname(),
                data.getCurrentSect(),
                data.getSectRank(),
                data.getSectContributionPoints(),
                data.getPendingSectContribution(),
                data.hasTraitHeavenlyPride(),
                data.hasTraitRelentlessHeart(),
                data.hasTraitSonOfTheHeavens(),
                data.getPlayerKarma(),
                data.getDefenseMultiplier(),
                data.getDefenseBonus(),
                data.getMissionHealthBonus(),
                data.getMissionDefenseBonus(),
                data.hasRolledTalent(),
                data.getRemainingRerolls(),
                data.getReincarnationCount(),
                data.getCurrentQuestId(),
                data.getActiveMainQuestIndex(),
                data.getQuestQiProgress(),
                data.getQuestStatus(),
                data.getMissionData(),
                data.getPendingReward(),
                data.getQi(),
                data.getMaxQi(),
                data.getQiRegen(),
                data.getPermanentQiGainMultiplier(),
                data.getTemporaryQiGainMultiplier(),
                data.getTemporaryQiGainMultiplierTicks(),
                data.getRealmProgress(),
                data.getRealmProgressRequired(),
                data.getDaoComprehension(),
                data.getStamina(),
                data.getMaxStamina(),
                data.getMeditationTicks(),
                data.isMeditating(),
                BreakthroughVisualSync.animationState(player, data.isMeditating()),
                data.isFlightEnabled(),
                data.isSwordFlightActive(),
                data.getSwordFlightSwordSlot(),
                data.hasQiFist(),
                data.isQiFistActive(),
                data.getQiFistMasteryLevel(),
                data.getQiFistMasteryPoints(),
                data.hasRealmSuppression(),
                data.isRealmSuppressionActive()
        );
    }

    // Writes every component in record order. decode must use the matching read at the same
    // position: m_130242_ for each m_130130_, readInt for writeInt, readDouble for writeDouble and
    // readBoolean for writeBoolean.
    public static void encode(CultivationSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        // The enum components (realm, talent, trait, race, constitution, sect rank and animation
        // state) go through m_130068_ and come back through m_130066_ with their enum class, so
        // the client must have the same constants.
        buffer.m_130068_(packet.realm);
        buffer.m_130130_(packet.cultivationStage);
        buffer.m_130068_(packet.talent);
        buffer.m_130068_(packet.trait);
        // The aura colour uses fixed-width writeInt rather than m_130130_, which matches the
        // readInt at the same position in decode.
        buffer.writeInt(packet.auraColorRgb);
        buffer.writeBoolean(packet.hasChosenQiColor);
        buffer.m_130068_(packet.race);
        buffer.writeBoolean(packet.hasChosenRace);
        // Body type and skin source travel as their string ids, capped at 24 and 32. decode turns
        // them back with byId using the same caps, and if byId yields null, the compact
        // constructor substitutes the default.
        buffer.m_130072_(packet.bodyType.getId(), 24);
        buffer.m_130072_(packet.skinSource.getId(), 32);
        buffer.m_130068_(packet.constitution);
        buffer.writeBoolean(packet.constitutionAwakened);
        buffer.writeBoolean(packet.constitutionActive);
        buffer.m_130130_(packet.constitutionMasteryLevel);
        buffer.m_130130_(packet.constitutionMasteryPoints);
        buffer.writeBoolean(packet.partialDragonTransformationActive);
        buffer.m_130130_(packet.partialDragonTransformationMasteryLevel);
        buffer.m_130130_(packet.partialDragonTransformationMasteryPoints);
        // The names and the sect are written with a maximum length (24, 24 and 32). decode passes
        // the same numbers to m_130136_, so a limit changed here must also be changed there.
        buffer.m_130072_(packet.firstName, 24);
        buffer.m_130072_(packet.surname, 24);
        buffer.m_130072_(packet.currentSect, 32);
        buffer.m_130068_(packet.sectRank);
        buffer.m_130130_(packet.sectContributionPoints);
        buffer.m_130130_(packet.pendingSectContribution);
        buffer.writeBoolean(packet.traitHeavenlyPride);
        buffer.writeBoolean(packet.traitRelentlessHeart);
        buffer.writeBoolean(packet.traitSonOfTheHeavens);
        buffer.m_130130_(packet.playerKarma);
        // The defense and mission bonuses are written with writeDouble at eight bytes each, and
        // decode reads them back in the same order.
        buffer.writeDouble(packet.defenseMultiplier);
        buffer.writeDouble(packet.defenseBonus);
        buffer.writeDouble(packet.missionHealthBonus);
        buffer.writeDouble(packet.missionDefenseBonus);
        buffer.writeBoolean(packet.talentRolled);
        buffer.m_130130_(packet.remainingRerolls);
        buffer.m_130130_(packet.reincarnationCount);
        buffer.m_130130_(packet.currentQuestId);
        buffer.m_130130_(packet.activeMainQuestIndex);
        buffer.m_130130_(packet.questQiProgress);
        buffer.m_130130_(packet.questStatus);
        // missionData goes out as a tag, and decode puts the tag read by m_130260_ straight back
        // into the missionData component.
        buffer.m_130079_(packet.missionData);
        // serialize() turns the pending reward into a tag, and on the client
        // PendingReward.deserialize() rebuilds it from the tag read at the matching position.
        buffer.m_130079_(packet.pendingReward.serialize());
        buffer.m_130130_(packet.qi);
        buffer.m_130130_(packet.maxQi);
        buffer.writeDouble(packet.qiRegen);
        buffer.writeDouble(packet.permanentQiGainMultiplier);
        buffer.writeDouble(packet.temporaryQiGainMultiplier);
        buffer.m_130130_(packet.temporaryQiGainMultiplierTicks);
        buffer.m_130130_(packet.realmProgress);
        buffer.m_130130_(packet.realmProgressRequired);
        buffer.writeDouble(packet.daoComprehension);
        buffer.m_130130_(packet.stamina);
        buffer.m_130130_(packet.maxStamina);
        buffer.m_130130_(packet.meditationTicks);
        buffer.writeBoolean(packet.meditating);
        // When the packet was built by from(), this is the state derived by BreakthroughVisualSync
        // rather than a value stored in the capability.
        buffer.m_130068_(packet.animationState);
        buffer.writeBoolean(packet.flightEnabled);
        buffer.writeBoolean(packet.swordFlightActive);
        buffer.m_130130_(packet.swordFlightSwordSlot);
        buffer.writeBoolean(packet.hasQiFist);
        buffer.writeBoolean(packet.qiFistActive);
        buffer.m_130130_(packet.qiFistMasteryLevel);
        buffer.m_130130_(packet.qiFistMasteryPoints);
        buffer.writeBoolean(packet.hasRealmSuppression);
        // The two realm suppression flags are the last fields, and decode ends with the same two
        // readBoolean calls, so any new field must be appended in both places.
        buffer.writeBoolean(packet.realmSuppressionActive);
    }

    // Each read is passed straight into the constructor. Java evaluates arguments left to right,
    // and that is what makes the read order follow the write order in encode.
    public static CultivationSyncPacket decode(FriendlyByteBuf buffer) {
        return new CultivationSyncPacket(
                buffer.m_130259_(),
                buffer.m_130066_(com.example.xianxia_cultivation.capability.CultivationRealm.class),
                buffer.m_130242_(),
                buffer.m_130066_(com.example.xianxia_cultivation.capability.CultivationTalent.class),
                buffer.m_130066_(com.example.xianxia_cultivation.capability.CultivationTrait.class),
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.m_130066_(com.example.xianxia_cultivation.capability.PlayerRace.class),
                buffer.readBoolean(),
                com.example.xianxia_cultivation.capability.BodyType.byId(buffer.m_130136_(24)),
                com.example.xianxia_cultivation.capability.SkinSource.byId(buffer.m_130136_(32)),
                buffer.m_130066_(ConstitutionType.class),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130136_(24),
                buffer.m_130136_(24),
                buffer.m_130136_(32),
                buffer.m_130066_(SectRank.class),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130260_(),
                PendingReward.deserialize(buffer.m_130260_()),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readDouble(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130066_(com.example.xianxia_cultivation.common.animation.PlayerAnimationState.class),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    // The work is deferred to the main thread through enqueueWork, and the packet is marked
    // handled straight away, before the queued work runs.
    public static void handle(CultivationSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor.unsafeRunWhenOn runs the supplied runnable only on the physical client, so
        // a dedicated server never makes the reflective call. The handler class appears here only
        // as a string, so this class holds no compile-time reference to it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPacketReflection.call(
                        "com.example.xianxia_cultivation.client.ClientPacketHandlers",
                        "applyCultivationSync",
                        new Class[]{CultivationSyncPacket.class},
                        packet
                )
        ));

        // This runs whether or not the queued client work later succeeds.
        context.setPacketHandled(true);
    }
}
