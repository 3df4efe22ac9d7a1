package com.example.xianxia_cultivation.mission;

/**
 * Lifecycle of one mission. Saved by name() and lowercased into
 * cultivation.menu.missions.status.&lt;name&gt;, so renaming a constant breaks saves and keys.
 */
public enum MissionStatus {
    LOCKED,
    AVAILABLE,
    ACTIVE,
    READY_TO_CLAIM,
    COMPLETED
}
