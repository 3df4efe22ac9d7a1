/*
 * Holds the id of the single mission the client is tracking, with -1 meaning none. track sets or
 * clears it, toggle flips it for a given mission, and clearIfTracking drops it only when the given
 * id matches.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.mission.Mission;

import java.util.OptionalInt;

public final class ClientQuestTracker {
    private static int trackedMissionId = -1;

    private ClientQuestTracker() {
    }

    public static void track(Mission mission) {
        trackedMissionId = mission == null ? -1 : mission.id();
    }

    /**
     * A null mission, or one that is already tracked, clears tracking. Any other mission replaces
     * the current one, so tracking mission 3 and then toggling mission 5 leaves 5 tracked.
     */
    public static void toggle(Mission mission) {
        if (mission == null || isTracking(mission.id())) {
            trackedMissionId = -1;
            return;
        }
        trackedMissionId = mission.id();
    }

    /**
     * Any negative stored id reads as empty, not only -1.
     */
    public static OptionalInt trackedMissionId() {
        return trackedMissionId < 0 ? OptionalInt.empty() : OptionalInt.of(trackedMissionId);
    }

    public static boolean isTracking(int missionId) {
        return trackedMissionId == missionId;
    }

    public static void clearIfTracking(int missionId) {
        if (trackedMissionId == missionId) {
            trackedMissionId = -1;
        }
    }

    public static void clear() {
        trackedMissionId = -1;
    }
}
