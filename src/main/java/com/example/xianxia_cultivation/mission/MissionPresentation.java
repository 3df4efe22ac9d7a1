/*
 * Derives what a mission screen shows from a mission definition plus its saved per-mission data,
 * read from the tag stored under "Mission_" followed by the mission id. objectiveKey chooses the
 * text key for the objective line. manualAction decides whether a manual trial or scripted
 * encounter can be started or is already running, and the ManualAction flags let callers ask that
 * without matching each constant.
 */
package com.example.xianxia_cultivation.mission;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

/**
 * Presentation rules resolved from persisted mission data.
 */
public final class MissionPresentation {

    private MissionPresentation() {
    }

    /**
     * The constitution awakening mission uses a per-phase objective key;
     * other missions use their description key.
     */
    public static String objectiveKey(Mission mission, CompoundTag missionData) {
        // A null mission yields an empty string rather than a key.
        if (mission == null || mission.id() != MissionRegistry.CONSTITUTION_AWAKENING_MISSION_ID) {
            return mission == null ? "" : mission.descriptionKey();
        }

        // A null data tag is replaced by an empty one so the awakening mission still gets a
        // phase-based key.
        CompoundTag entry = missionData == null
                ? new CompoundTag()
                : missionData.m_128469_("Mission_" + mission.id());
        String phase = entry.m_128461_("AwakeningPhase");
        if (phase.isBlank()) {
            phase = "TALK_TO_ELDER";
        }
        // E.g. phase "STRENGTH_READY" gives
        // "mission.xianxia_cultivation.constitution_awakening.objective.strength_ready"; a blank
        // phase gives the talk_to_elder key.
        return "mission.xianxia_cultivation.constitution_awakening.objective."
                + phase.toLowerCase(Locale.ROOT);
    }

    public static ManualAction manualAction(Mission mission, CompoundTag missionData) {
        if (mission == null || missionData == null) {
            return ManualAction.NONE;
        }

        CompoundTag entry = missionData.m_128469_("Mission_" + mission.id());
        // The awakening check comes first because that mission has no scripted encounter start
        // type and would otherwise fall through to NONE; its phase is trimmed and upper-cased, so
        // " speed_active" still matches SPEED_ACTIVE.
        if (mission.id() == MissionRegistry.CONSTITUTION_AWAKENING_MISSION_ID) {
            String phase = normalized(entry.m_128461_("AwakeningPhase"));
            if (phase.equals("STRENGTH_READY")
                    || phase.equals("RESISTANCE_READY")
                    || phase.equals("SPEED_READY")) {
                return ManualAction.TRIAL_READY;
            }
            if (phase.equals("STRENGTH_ACTIVE")
                    || phase.equals("RESISTANCE_ACTIVE")
                    || phase.equals("SPEED_ACTIVE")) {
                return ManualAction.TRIAL_ACTIVE;
            }
            return ManualAction.NONE;
        }

        // Only a running mission has an encounter to start; a finished one is claimed instead.
        if (mission.manualStartType() != Mission.ManualStartType.SCRIPTED_ENCOUNTER
                || !MissionStatus.ACTIVE.name().equals(entry.m_128461_("Status"))) {
            return ManualAction.NONE;
        }

        // Unlike Status, which must equal "ACTIVE" exactly, the encounter state is trimmed and
        // upper-cased before comparison; any other value yields NONE.
        String state = normalized(entry.m_128461_("EncounterState"));
        if (state.equals("ACTIVE")) {
            return ManualAction.ENCOUNTER_ACTIVE;
        }
        if (state.equals("READY")) {
            return ManualAction.ENCOUNTER_READY;
        }
        return ManualAction.NONE;
    }

    private static String normalized(String value) {
        return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Startable and active are never both true: READY values are startable, ACTIVE values are
     * active, and NONE is neither.
     */
    public enum ManualAction {
        NONE(false, false),
        TRIAL_READY(true, false),
        TRIAL_ACTIVE(false, true),
        ENCOUNTER_READY(true, false),
        ENCOUNTER_ACTIVE(false, true);

        private final boolean startable;
        private final boolean active;

        ManualAction(boolean startable, boolean active) {
            this.startable = startable;
            this.active = active;
        }

        public boolean isStartable() {
            return startable;
        }

        public boolean isActive() {
            return active;
        }

        public boolean isTrial() {
            return this == TRIAL_READY || this == TRIAL_ACTIVE;
        }
    }
}
