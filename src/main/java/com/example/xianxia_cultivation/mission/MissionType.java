package com.example.xianxia_cultivation.mission;

/**
 * MAIN missions form the story chain in registry order; SECONDARY ones run alongside it.
 */
public enum MissionType {
    MAIN,
    SECONDARY
}
