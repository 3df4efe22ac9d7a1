package com.example.xianxia_cultivation.sect;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.network.ServerboundSectManagementPacket;
import com.example.xianxia_cultivation.network.ServerboundUnlockSectPerkPacket;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every sect of the world, saved with the overworld's data so all dimensions share one registry.
 * It carries out the sect actions players send from the sect screen and then refreshes the online
 * members through CommonForgeEvents.syncSectData, which reconciles each member's own data with the
 * roster here (the roster is authoritative) and resends cultivation and sect data.
 *
 * <p>Rules: any cultivator outside a sect may found one and becomes its patriarch. Elders and the
 * patriarch invite online players (who join as outer disciples), promote members one rank up to
 * just below their own rank, and kick members below their own rank. Members donate their current
 * Qi to the vault and earn one contribution point per 10 Qi. The patriarch spends the vault on the
 * two perks. Contribution buys pavilion offerings when the member's rank is high enough.</p>
 */
public final class SectManager extends SavedData {
    public static final double QI_REGEN_PERK_COST = 5000.0D;
    public static final double DEFENSE_PERK_COST = 7500.0D;
    private static final int QI_PER_CONTRIBUTION = 10;
    private static final int MAX_NAME_LENGTH = 32;
    private static final String DATA_NAME = "xianxia_cultivation_sects";

    /**
     * Keyed by the lowercased name, so names are unique regardless of case.
     */
    private final Map<String, Sect> sects = new LinkedHashMap<>();

    public static SectManager get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(SectManager::load, SectManager::new, DATA_NAME);
    }

    public Optional<Sect> getSect(String sectName) {
        if (sectName == null || sectName.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(sects.get(key(sectName)));
    }

    public void create(ServerPlayer player, String requestedName, SectAlignment alignment) {
        ICultivationData data = data(player);
        if (data == null || !data.isCultivator()) {
            return;
        }
        if (memberSect(player, data).isPresent()) {
            tell(player, "message.xianxia_cultivation.sect_already_member");
            return;
        }
        String name = requestedName == null ? "" : requestedName.trim();
        if (name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
            tell(player, "message.xianxia_cultivation.sect_name_invalid");
            return;
        }
        if (sects.containsKey(key(name))) {
            tell(player, "message.xianxia_cultivation.sect_name_taken", name);
            return;
        }
        Sect sect = new Sect(name, alignment);
        sect.setRank(player.m_20148_(), SectRank.PATRIARCH);
        sects.put(key(name), sect);
        m_77762_();
        data.setCurrentSect(name);
        data.setSectRank(SectRank.PATRIARCH);
        tell(player, "message.xianxia_cultivation.sect_created", name);
        refresh(player, sect);
    }

    public void donate(ServerPlayer player, int amount) {
        ICultivationData data = data(player);
        Sect sect = memberSect(player, data).orElse(null);
        if (sect == null || amount <= 0) {
            return;
        }
        // The whole amount must be on hand; a donation larger than the Qi held is refused.
        if (data.getQi() < amount) {
            tell(player, "message.xianxia_cultivation.sect_no_qi");
            return;
        }
        data.setQi(data.getQi() - amount);
        data.addSectContributionPoints(amount / QI_PER_CONTRIBUTION);
        sect.addToVault(amount);
        m_77762_();
        tell(player, "message.xianxia_cultivation.sect_donated", amount);
        refresh(player, sect);
    }

    public void unlockPerk(ServerPlayer player, ServerboundUnlockSectPerkPacket.Perk perk) {
        ICultivationData data = data(player);
        Sect sect = memberSect(player, data).orElse(null);
        if (sect == null || perk == null) {
            return;
        }
        if (!sect.getRank(player.m_20148_()).canManagePerks()) {
            tell(player, "message.xianxia_cultivation.sect_no_permission");
            return;
        }
        boolean qiRegen = perk == ServerboundUnlockSectPerkPacket.Perk.QI_REGEN;
        if (qiRegen ? sect.hasQiRegenBuff() : sect.hasDefenseBuff()) {
            return;
        }
        double cost = qiRegen ? QI_REGEN_PERK_COST : DEFENSE_PERK_COST;
        if (sect.getSectQiVault() < cost) {
            tell(player, "message.xianxia_cultivation.sect_vault_insufficient", (int) cost);
            return;
        }
        sect.addToVault(-cost);
        if (qiRegen) {
            sect.setQiRegenBuff(true);
        } else {
            sect.setDefenseBuff(true);
        }
        m_77762_();
        tell(player, "message.xianxia_cultivation.sect_perk_unlocked");
        refresh(player, sect);
    }

    /**
     * The sect name from the screen must still be the actor's sect, so a stale screen changes
     * nothing. Offline members can be promoted or kicked by the 8-character UUID prefix the member
     * list shows for them.
     */
    public void manage(ServerPlayer actor, ServerboundSectManagementPacket.Action action, String sectName, String targetName) {
        ICultivationData data = data(actor);
        Sect sect = memberSect(actor, data).orElse(null);
        if (sect == null || action == null || sectName == null || !key(sectName).equals(key(sect.getSectName()))) {
            return;
        }
        SectRank actorRank = sect.getRank(actor.m_20148_());
        if (!actorRank.canManageMembers()) {
            tell(actor, "message.xianxia_cultivation.sect_no_permission");
            return;
        }
        String name = targetName == null ? "" : targetName.trim();
        ServerPlayer online = name.isEmpty() ? null : actor.m_20194_().m_6846_().m_11255_(name);
        if (action == ServerboundSectManagementPacket.Action.INVITE) {
            invite(actor, sect, online, name);
            return;
        }
        UUID target = online != null ? online.m_20148_() : offlineMember(sect, name);
        SectRank targetRank = target == null ? SectRank.NONE : sect.getRank(target);
        if (targetRank == SectRank.NONE) {
            tell(actor, "message.xianxia_cultivation.sect_player_not_member", name);
            return;
        }
        if (action == ServerboundSectManagementPacket.Action.PROMOTE) {
            SectRank promoted = SectRank.values()[Math.min(targetRank.ordinal() + 1, SectRank.PATRIARCH.ordinal())];
            if (promoted.isAtLeast(actorRank)) {
                tell(actor, "message.xianxia_cultivation.sect_no_permission");
                return;
            }
            sect.setRank(target, promoted);
            tell(actor, "message.xianxia_cultivation.sect_promoted", name, Component.m_237115_(promoted.getTranslationKey()));
        } else {
            if (targetRank.isAtLeast(actorRank)) {
                tell(actor, "message.xianxia_cultivation.sect_no_permission");
                return;
            }
            sect.removeMember(target);
            tell(actor, "message.xianxia_cultivation.sect_kicked", name);
            if (online != null) {
                // Off the roster now, so the sync detaches the player and sends an empty sect.
                CommonForgeEvents.syncSectData(online);
                tell(online, "message.xianxia_cultivation.sect_removed", sect.getSectName());
            }
        }
        m_77762_();
        refresh(actor, sect);
    }

    public void purchase(ServerPlayer player, String offeringId) {
        ICultivationData data = data(player);
        Sect sect = memberSect(player, data).orElse(null);
        SectPavilion.Offering offering = SectPavilion.Offering.byId(offeringId).orElse(null);
        if (sect == null || offering == null) {
            return;
        }
        if (!sect.getRank(player.m_20148_()).isAtLeast(offering.getMinimumRank())) {
            tell(player, "message.xianxia_cultivation.sect_no_permission");
            return;
        }
        if (!data.spendSectContributionPoints(offering.getContributionCost())) {
            tell(player, "message.xianxia_cultivation.sect_contribution_insufficient", offering.getContributionCost());
            return;
        }
        ItemStack stack = new ItemStack(offering.getItem());
        // Anything the inventory rejects is dropped at the player rather than lost.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        tell(player, "message.xianxia_cultivation.sect_pavilion_purchased", offering.getItem().m_41466_());
        CommonForgeEvents.syncSectData(player);
    }

    private void invite(ServerPlayer actor, Sect sect, ServerPlayer target, String name) {
        ICultivationData targetData = target == null ? null : data(target);
        if (targetData == null) {
            tell(actor, "message.xianxia_cultivation.sect_player_not_found", name);
            return;
        }
        if (memberSect(target, targetData).isPresent()) {
            tell(actor, "message.xianxia_cultivation.sect_player_in_sect", name);
            return;
        }
        sect.setRank(target.m_20148_(), SectRank.OUTER_DISCIPLE);
        m_77762_();
        targetData.setCurrentSect(sect.getSectName());
        targetData.setSectRank(SectRank.OUTER_DISCIPLE);
        tell(actor, "message.xianxia_cultivation.sect_invited", name);
        tell(target, "message.xianxia_cultivation.sect_joined", sect.getSectName());
        refresh(actor, sect);
    }

    /**
     * The player's sect, only while its roster still lists them.
     */
    private Optional<Sect> memberSect(ServerPlayer player, ICultivationData data) {
        if (data == null) {
            return Optional.empty();
        }
        return getSect(data.getCurrentSect()).filter(sect -> sect.getRank(player.m_20148_()) != SectRank.NONE);
    }

    /**
     * The one member whose UUID starts with the given 8 characters, or null if none or several do.
     */
    private static UUID offlineMember(Sect sect, String prefix) {
        if (prefix.length() != 8) {
            return null;
        }
        UUID found = null;
        for (UUID member : sect.getMembers().keySet()) {
            if (member.toString().substring(0, 8).equalsIgnoreCase(prefix)) {
                if (found != null) {
                    return null;
                }
                found = member;
            }
        }
        return found;
    }

    private static void refresh(ServerPlayer anyPlayer, Sect sect) {
        for (UUID member : sect.getMembers().keySet()) {
            ServerPlayer online = anyPlayer.m_20194_().m_6846_().m_11259_(member);
            if (online != null) {
                CommonForgeEvents.syncSectData(online);
            }
        }
    }

    private static ICultivationData data(ServerPlayer player) {
        return player.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    private static void tell(ServerPlayer player, String key, Object... args) {
        player.m_213846_(Component.m_237110_(key, args));
    }

    private static String key(String sectName) {
        return sectName.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Sect sect : sects.values()) {
            list.add(sect.save());
        }
        tag.m_128365_("Sects", list);
        return tag;
    }

    private static SectManager load(CompoundTag tag) {
        SectManager manager = new SectManager();
        ListTag list = tag.m_128437_("Sects", 10);
        for (int index = 0; index < list.size(); index++) {
            Sect sect = Sect.load(list.m_128728_(index));
            if (!sect.getSectName().isBlank()) {
                manager.sects.put(key(sect.getSectName()), sect);
            }
        }
        return manager;
    }
}
