package com.example.xianxia_cultivation.sect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * One sect: its name, alignment, shared Qi vault, unlocked perks and roster. The roster keeps join
 * order, which is the order the member list is shown in. The level counts the founding plus one
 * per unlocked perk. Only SectManager changes a sect, and it marks the saved data dirty after.
 */
public final class Sect {
    /**
     * Flat defence added to every member while the defence perk is unlocked. The status tab adds
     * the same 2.0 on the client.
     */
    public static final double DEFENSE_BUFF_BONUS = 2.0D;

    private final String sectName;
    private final SectAlignment alignment;
    private final Map<UUID, SectRank> members = new LinkedHashMap<>();
    private double sectQiVault;
    private boolean qiRegenBuff;
    private boolean defenseBuff;

    Sect(String sectName, SectAlignment alignment) {
        this.sectName = sectName;
        this.alignment = alignment == null ? SectAlignment.NEUTRAL : alignment;
    }

    public String getSectName() {
        return sectName;
    }

    public SectAlignment getAlignment() {
        return alignment;
    }

    public int getLevel() {
        return 1 + (qiRegenBuff ? 1 : 0) + (defenseBuff ? 1 : 0);
    }

    public double getSectQiVault() {
        return sectQiVault;
    }

    public boolean hasQiRegenBuff() {
        return qiRegenBuff;
    }

    public boolean hasDefenseBuff() {
        return defenseBuff;
    }

    /**
     * Read-only view in join order.
     */
    public Map<UUID, SectRank> getMembers() {
        return Collections.unmodifiableMap(members);
    }

    /**
     * NONE for anyone not on the roster.
     */
    public SectRank getRank(UUID member) {
        return members.getOrDefault(member, SectRank.NONE);
    }

    void setRank(UUID member, SectRank rank) {
        members.put(member, rank);
    }

    void removeMember(UUID member) {
        members.remove(member);
    }

    void addToVault(double amount) {
        sectQiVault += amount;
    }

    void setQiRegenBuff(boolean qiRegenBuff) {
        this.qiRegenBuff = qiRegenBuff;
    }

    void setDefenseBuff(boolean defenseBuff) {
        this.defenseBuff = defenseBuff;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", sectName);
        tag.m_128359_("Alignment", alignment.name());
        tag.m_128347_("QiVault", sectQiVault);
        tag.m_128379_("QiRegenBuff", qiRegenBuff);
        tag.m_128379_("DefenseBuff", defenseBuff);
        ListTag roster = new ListTag();
        for (Map.Entry<UUID, SectRank> entry : members.entrySet()) {
            CompoundTag member = new CompoundTag();
            member.m_128362_("Uuid", entry.getKey());
            member.m_128359_("Rank", entry.getValue().name());
            roster.add(member);
        }
        tag.m_128365_("Members", roster);
        return tag;
    }

    static Sect load(CompoundTag tag) {
        Sect sect = new Sect(tag.m_128461_("Name"), SectAlignment.byName(tag.m_128461_("Alignment")));
        sect.sectQiVault = Math.max(0.0D, tag.m_128459_("QiVault"));
        sect.qiRegenBuff = tag.m_128471_("QiRegenBuff");
        sect.defenseBuff = tag.m_128471_("DefenseBuff");
        ListTag roster = tag.m_128437_("Members", 10);
        for (int index = 0; index < roster.size(); index++) {
            CompoundTag member = roster.m_128728_(index);
            SectRank rank = SectRank.byName(member.m_128461_("Rank"));
            // A NONE entry would be a member without a rank, so it is not restored.
            if (rank != SectRank.NONE) {
                sect.members.put(member.m_128342_("Uuid"), rank);
            }
        }
        return sect;
    }
}
