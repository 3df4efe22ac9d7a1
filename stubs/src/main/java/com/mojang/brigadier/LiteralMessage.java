package com.mojang.brigadier;

/** Stand-in for Brigadier's LiteralMessage (host): a fixed text, used for the parser's own errors. */
public record LiteralMessage(String getString) implements Message {
}
