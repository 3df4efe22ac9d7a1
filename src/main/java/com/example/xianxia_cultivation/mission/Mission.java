/*
 * Holds one mission definition: its text keys, type, status, start mode, progress target, rewards
 * and sect contribution. Every field is fixed at construction except the NPC lock flag. A status
 * change produces a new instance through withStatus, which carries over the current lock flag. The
 * two shorter constructors default the manual start type to NONE and delegate to the full
 * constructor, which normalizes nulls and negative values.
 */
package com.example.xianxia_cultivation.mission;

import java.util.List;
import java.util.Optional;

public final class Mission {
    private final int id;
    private final String titleKey;
    private final MissionType type;
    private final String descriptionKey;
    private final MissionStatus status;
    private final StartMode startMode;
    private final ManualStartType manualStartType;
    private final int target;
    private final List<PendingReward> rewards;
    private final int sectContributionReward;
    private boolean npcLocked;

    public Mission(int id, String titleKey, MissionType type, String descriptionKey, MissionStatus status,
                   StartMode startMode, int target, PendingReward reward,
                   int sectContributionReward, boolean npcLocked) {
        // List.of rejects a null element, so passing a null reward here throws
        // NullPointerException rather than yielding an empty reward list.
        this(id, titleKey, type, descriptionKey, status, startMode, ManualStartType.NONE,
                target, List.of(reward), sectContributionReward, npcLocked);
    }

    public Mission(int id, String titleKey, MissionType type, String descriptionKey, MissionStatus status,
                   StartMode startMode, int target, List<PendingReward> rewards,
                   int sectContributionReward, boolean npcLocked) {
        this(id, titleKey, type, descriptionKey, status, startMode, ManualStartType.NONE,
                target, rewards, sectContributionReward, npcLocked);
    }

    public Mission(int id, String titleKey, MissionType type, String descriptionKey, MissionStatus status,
                   StartMode startMode, ManualStartType manualStartType, int target, List<PendingReward> rewards,
                   int sectContributionReward, boolean npcLocked) {
        this.id = id;
        this.titleKey = titleKey;
        this.type = type;
        this.descriptionKey = descriptionKey;
        this.status = status;
        this.startMode = startMode;
        // A null manual start type is stored as NONE, so manualStartType() never returns null.
        this.manualStartType = manualStartType == null ? ManualStartType.NONE : manualStartType;
        this.target = target;
        // A null list becomes empty; otherwise an unmodifiable copy is kept, so later changes to
        // the caller's list do not show through, and List.copyOf throws on null elements.
        this.rewards = rewards == null ? List.of() : List.copyOf(rewards);
        // Negative contribution is clamped, e.g. -5 is stored as 0.
        this.sectContributionReward = Math.max(0, sectContributionReward);
        this.npcLocked = npcLocked;
    }

    public int id() { return id; }
    public String titleKey() { return titleKey; }
    public MissionType type() { return type; }
    public String descriptionKey() { return descriptionKey; }

    /** Narrative text key, derived from the description key. */
    public String narrativeKey() {
        // Every occurrence is replaced, e.g. "mission.xianxia_cultivation.explorer.description"
        // becomes "mission.xianxia_cultivation.explorer.narrative"; a key without ".description"
        // comes back unchanged.
        return descriptionKey.replace(".description", ".narrative");
    }

    public MissionStatus status() { return status; }
    public StartMode startMode() { return startMode; }
    public ManualStartType manualStartType() { return manualStartType; }
    public int target() { return target; }
    /**
     * Returns the first reward, or PendingReward.NONE when the list is empty.
     */
    public PendingReward reward() { return rewards.isEmpty() ? PendingReward.NONE : rewards.get(0); }
    public List<PendingReward> rewards() { return rewards; }
    public Optional<PendingReward> traitReward() {
        // Both TRAIT and TRAIT_UNLOCK count; only the first such reward in list order is returned.
        return rewards.stream()
                .filter(reward -> reward.type() == PendingReward.Type.TRAIT
                        || reward.type() == PendingReward.Type.TRAIT_UNLOCK)
                .findFirst();
    }
    public int sectContributionReward() { return sectContributionReward; }
    public boolean isNpcLocked() { return npcLocked; }
    public void setNpcLocked(boolean npcLocked) { this.npcLocked = npcLocked; }
    public Mission withStatus(MissionStatus newStatus) {
        return new Mission(id, titleKey, type, descriptionKey, newStatus, startMode, manualStartType, target, rewards, sectContributionReward, npcLocked);
    }

    public enum StartMode { AUTOMATIC, NPC }
    public enum ManualStartType {
        NONE,
        SCRIPTED_ENCOUNTER
    }
}
