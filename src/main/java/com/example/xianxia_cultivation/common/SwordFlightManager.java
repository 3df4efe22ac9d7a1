/*
 * Manages sword flight: a cultivator who meets the realm requirement locks the sword held in the
 * selected slot, tagging it with their UUID, and flies while Qi is drained each tick. toggle
 * starts or stops the mode, tick re-checks the lock, keeps the locked slot selected and charges
 * Qi, refresh repairs the lock without charging, and disable removes the tags and restores the
 * flight abilities the player would otherwise have. QI_DEBT holds fractional Qi cost between
 * ticks, and OWNED_FLIGHT records players whose flight abilities this class granted, so disable
 * can undo them even after the active flag is already false.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.config.ProgressionConfig;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class SwordFlightManager {

    /**
     * Minimum stage within QI_CONDENSATION; any higher realm passes regardless of stage.
     */
    public static final int REQUIRED_QI_CONDENSATION_STAGE = 5;

    /**
     * NBT key on the locked sword whose string value is the owner's UUID.
     */
    private static final String LOCK_OWNER_TAG = "XianxiaSwordFlightOwner";

    private static final float FLYING_SPEED = 0.035F;

    /**
     * Accumulated fractional Qi cost per player; only whole units are deducted and the remainder
     * carries over.
     */
    private static final Map<UUID, Double> QI_DEBT = new ConcurrentHashMap<>();

    /**
     * Players whose flight abilities were set by enableFlight and not yet reverted by disable.
     */
    private static final Set<UUID> OWNED_FLIGHT = ConcurrentHashMap.newKeySet();

    private SwordFlightManager() {
    }

    /**
     * The speed-trial check comes first so it also shuts off flight that is already active;
     * turning off is checked before any requirement, so a player who no longer qualifies can still
     * disable.
     */
    public static void toggle(ServerPlayer player, ICultivationData data) {
        if (ConstitutionAwakeningManager.isSpeedTrialActive(player)) {
            if (data.isSwordFlightActive()) {
                disable(player, data, true);
            }
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.speed_body_only"), true);
            return;
        }
        if (data.isSwordFlightActive()) {
            disable(player, data, true);
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.sword_flight_disabled"), true);
            return;
        }
        if (!meetsCultivationRequirement(data)) {
            player.m_5661_(Component.m_237110_("message.xianxia_cultivation.sword_flight_requires_stage",
                    REQUIRED_QI_CONDENSATION_STAGE), true);
            return;
        }
        ItemStack sword = player.m_21205_();
        if (!isValidSword(sword)) {
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.sword_flight_requires_sword"), true);
            return;
        }
        if (data.getQi() <= 0) {
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.flight_no_qi"), true);
            return;
        }

        // Existing tags are stripped before the new sword is marked, so only one of this player's
        // items carries the lock and findLockedSword cannot pick up a stale sword.
        clearLockTags(player);
        int lockedSlot = player.m_150109_().f_35977_;
        markLockedSword(sword, player.m_20148_());
        data.setSwordFlightSwordSlot(lockedSlot);
        data.setSwordFlightActive(true);
        enableFlight(player);
        ModNetwork.syncToTrackingAndSelf(player);
        player.m_5661_(Component.m_237115_("message.xianxia_cultivation.sword_flight_enabled"), true);
    }

    /**
     * Runs per player; when flight is inactive it drops leftover debt and, once every 100 values
     * of the player's f_19797_ counter, sweeps stray lock tags.
     */
    public static void tick(ServerPlayer player, ICultivationData data) {
        if (data.isSwordFlightActive() && ConstitutionAwakeningManager.isSpeedTrialActive(player)) {
            disable(player, data, true);
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.speed_body_only"), true);
            return;
        }
        if (!data.isSwordFlightActive()) {
            QI_DEBT.remove(player.m_20148_());
            if (player.f_19797_ % 100 == 0) {
                clearLockTags(player);
            }
            return;
        }

        // Losing the realm requirement or the locked sword (anywhere restoreLockedSword looks)
        // interrupts flight before any Qi is charged.
        if (!meetsCultivationRequirement(data) || !restoreLockedSword(player, data)) {
            disable(player, data, true);
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.sword_flight_interrupted"), true);
            return;
        }

        keepLockedSlotSelected(player, data.getSwordFlightSwordSlot());
        enableFlight(player);
        player.f_19789_ = 0.0F;
        // Worked example with a per-tick cost of 0.25: debt runs 0.25, 0.5, 0.75, 1.0, so one Qi
        // is deducted on the fourth tick and the debt resets to 0; with 1.5, the first tick
        // charges 1 and keeps 0.5, the next reaches 2.0 and charges 2.
        double debt = QI_DEBT.merge(player.m_20148_(),
                ProgressionConfig.FLIGHT_QI_COST_PER_TICK.get(), Double::sum);
        int wholeCost = (int) debt;
        if (wholeCost <= 0) {
            return;
        }
        // Too little Qi for the whole cost empties both Qi and realm progress and ends flight
        // instead of charging a partial amount.
        if (data.getQi() < wholeCost) {
            data.setQi(0);
            data.setRealmProgress(0);
            disable(player, data, true);
            player.m_5661_(Component.m_237115_("message.xianxia_cultivation.flight_no_qi"), true);
            return;
        }
        data.setQi(data.getQi() - wholeCost);
        // Realm progress is kept equal to the remaining Qi after each charge.
        data.setRealmProgress(data.getQi());
        QI_DEBT.put(player.m_20148_(), debt - wholeCost);
        ModNetwork.syncPeriodicToTrackingAndSelf(player);
    }

    /** Repairs a valid lock and re-enables flight without charging any Qi. */
    public static boolean refresh(ServerPlayer player, ICultivationData data) {
        if (!data.isSwordFlightActive()) {
            QI_DEBT.remove(player.m_20148_());
            return false;
        }
        if (!meetsCultivationRequirement(data) || !restoreLockedSword(player, data)) {
            // Disables without syncing, unlike tick.
            disable(player, data, false);
            return false;
        }
        keepLockedSlotSelected(player, data.getSwordFlightSwordSlot());
        enableFlight(player);
        return true;
    }

    /**
     * Safe to call when already inactive: tags and debt are still cleared, and abilities are reset
     * only if flight was active or this class had granted it. Flying is left on only when true
     * flight is enabled and the realm is at least NASCENT_SOUL by command id; the speed goes back
     * to 0.05F.
     */
    public static void disable(ServerPlayer player, ICultivationData data, boolean sync) {
        boolean wasActive = data.isSwordFlightActive();
        data.setSwordFlightActive(false);
        QI_DEBT.remove(player.m_20148_());
        clearLockTags(player);
        boolean ownedFlight = OWNED_FLIGHT.remove(player.m_20148_());
        if (!player.m_7500_() && !player.m_5833_() && (wasActive || ownedFlight)) {
            boolean trueFlightAvailable = data.isFlightEnabled()
                    && data.getRealm().getCommandId() >= CultivationRealm.NASCENT_SOUL.getCommandId();
            player.m_150110_().f_35935_ = trueFlightAvailable;
            player.m_150110_().f_35936_ = trueFlightAvailable;
            player.m_150110_().m_35943_(0.05F);
            player.m_6885_();
        }
        // A sync is sent only when the active flag actually changed.
        if (sync && wasActive) {
            ModNetwork.syncToTrackingAndSelf(player);
        }
    }

    /** Drops live-player bookkeeping outside the persisted lock/flight state. */
    public static void clearTransientState(UUID playerId) {
        QI_DEBT.remove(playerId);
        OWNED_FLIGHT.remove(playerId);
    }

    /**
     * Null data or non-cultivators fail. Example: QI_CONDENSATION stage 4 fails, stage 5 passes,
     * and any realm with a higher command id passes.
     */
    public static boolean meetsCultivationRequirement(ICultivationData data) {
        if (data == null || !data.isCultivator()) {
            return false;
        }
        int realmId = data.getRealm().getCommandId();
        int qiCondensationId = CultivationRealm.QI_CONDENSATION.getCommandId();
        return realmId > qiCondensationId
                || (realmId == qiCondensationId && data.getCultivationStage() >= REQUIRED_QI_CONDENSATION_STAGE);
    }

    public static boolean isValidSword(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof SwordItem;
    }

    /**
     * Requires a tag compound whose LOCK_OWNER_TAG string equals this player's UUID string; swords
     * locked by another player do not match.
     */
    public static boolean isLockedSword(ItemStack stack, UUID playerId) {
        return !stack.m_41619_() && stack.m_41782_()
                && playerId.toString().equals(stack.m_41783_().m_128461_(LOCK_OWNER_TAG));
    }

    /**
     * Abilities are rewritten only when one differs, with the speed compared to a 0.0001
     * tolerance, so repeated per-tick calls do not resend unchanged abilities.
     */
    private static void enableFlight(ServerPlayer player) {
        if (player.m_5833_()) {
            return;
        }
        OWNED_FLIGHT.add(player.m_20148_());
        boolean changed = !player.m_150110_().f_35936_
                || !player.m_150110_().f_35935_
                || Math.abs(player.m_150110_().m_35942_() - FLYING_SPEED) > 0.0001F;
        if (changed) {
            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_150110_().m_35943_(FLYING_SPEED);
            player.m_6885_();
        }
    }

    /**
     * Searches in a fixed order: the recorded slot, then any inventory slot, then the stack held
     * by the open menu's cursor, then every menu slot. A sword found elsewhere is swapped into the
     * locked slot, and whatever sat there takes its old place. Returns false when the slot is out
     * of range or no tagged sword is found, which callers treat as interruption.
     */
    private static boolean restoreLockedSword(ServerPlayer player, ICultivationData data) {
        int lockedSlot = data.getSwordFlightSwordSlot();
        if (lockedSlot < 0 || lockedSlot >= Inventory.m_36059_()) {
            return false;
        }
        Inventory inventory = player.m_150109_();
        ItemStack expected = inventory.m_8020_(lockedSlot);
        if (isValidSword(expected) && isLockedSword(expected, player.m_20148_())) {
            return true;
        }

        int movedSlot = findLockedSword(inventory, player.m_20148_());
        if (movedSlot >= 0) {
            ItemStack movedSword = inventory.m_8020_(movedSlot);
            inventory.m_6836_(movedSlot, expected);
            inventory.m_6836_(lockedSlot, movedSword);
            inventory.m_6596_();
            player.f_36095_.m_38946_();
            player.f_36096_.m_38946_();
            return true;
        }

        ItemStack carried = player.f_36096_.m_142621_();
        if (isValidSword(carried) && isLockedSword(carried, player.m_20148_())) {
            player.f_36096_.m_142503_(expected);
            inventory.m_6836_(lockedSlot, carried);
            inventory.m_6596_();
            player.f_36095_.m_38946_();
            player.f_36096_.m_38946_();
            return true;
        }

        for (Slot menuSlot : player.f_36096_.f_38839_) {
            ItemStack menuStack = menuSlot.m_7993_();
            if (isValidSword(menuStack) && isLockedSword(menuStack, player.m_20148_())) {
                menuSlot.m_5852_(expected);
                inventory.m_6836_(lockedSlot, menuStack);
                inventory.m_6596_();
                player.f_36095_.m_38946_();
                player.f_36096_.m_38946_();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching slot, or -1 when none matches.
     */
    private static int findLockedSword(Inventory inventory, UUID playerId) {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (isLockedSword(inventory.m_8020_(slot), playerId)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * The packet is sent only when the selection actually changes, moving the client back to the
     * locked slot.
     */
    private static void keepLockedSlotSelected(ServerPlayer player, int lockedSlot) {
        if (player.m_150109_().f_35977_ == lockedSlot) {
            return;
        }
        player.m_150109_().f_35977_ = lockedSlot;
        player.f_8906_.m_9829_(new ClientboundSetCarriedItemPacket(lockedSlot));
    }

    private static void markLockedSword(ItemStack stack, UUID playerId) {
        stack.m_41784_().m_128359_(LOCK_OWNER_TAG, playerId.toString());
    }

    /**
     * Removes only this player's tag from inventory, menu slots and the cursor stack, so items
     * locked by others are untouched.
     */
    private static void clearLockTags(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (isLockedSword(stack, player.m_20148_())) {
                stack.m_41749_(LOCK_OWNER_TAG);
            }
        }
        for (Slot menuSlot : player.f_36096_.f_38839_) {
            ItemStack stack = menuSlot.m_7993_();
            if (isLockedSword(stack, player.m_20148_())) {
                stack.m_41749_(LOCK_OWNER_TAG);
            }
        }
        ItemStack carried = player.f_36096_.m_142621_();
        if (isLockedSword(carried, player.m_20148_())) {
            carried.m_41749_(LOCK_OWNER_TAG);
        }
    }
}
