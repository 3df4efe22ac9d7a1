package com.mojang.brigadier;

/** Stand-in for Brigadier's Message (host): text that errors and feedback carry. */
public interface Message {
    String getString();
}
