package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the host's InputConstants: key identities, and key-down state answered from the
 * host's own record of pressed keys (there is no real window). Only what the mod calls plus host plumbing.
 */
public final class InputConstants {
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {
    }

    /** isKeyDown(window, key) */
    public static boolean m_84830_(long window, int key) {
        return DOWN.contains(key);
    }

    /** Host-internal: records a key as held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }

    /** Input device kinds; key mappings here are keyboard keys, though a key may name a mouse button. */
    public enum Type {
        KEYSYM, MOUSE;

        /** getOrCreate */
        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    /** One key on one device. */
    public record Key(Type type, int value) {
        /** getValue */
        public int m_84873_() {
            return value;
        }

        /** getType */
        public Type m_84868_() {
            return type;
        }
    }
}
