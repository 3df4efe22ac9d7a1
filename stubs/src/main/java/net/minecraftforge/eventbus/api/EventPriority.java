package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's listener priority (host); listeners run from HIGHEST to LOWEST. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
