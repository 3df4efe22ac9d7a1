package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the host's KeyMapping: a named binding to a key with a held state and a queue of
 * clicks that {@link #m_90859_} drains. Every mapping is registered by name when created. Only what
 * the mod calls plus host plumbing.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** isDown */
    public boolean m_90857_() {
        return down;
    }

    /** consumeClick: takes one queued click. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** matches(keyCode, scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) {
        return key.m_84873_() == keyCode;
    }

    /** getKey (Forge) */
    public InputConstants.Key getKey() {
        return key;
    }

    /** getTranslatedKeyMessage: the bound key's name. */
    public Component m_90863_() {
        return Component.m_237113_(keyName(key.m_84873_()));
    }

    /** Host-internal: the translation key this mapping was made with. */
    public String name() {
        return name;
    }

    /** Host-internal: the mapping registered under this name, or null. */
    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    /** Host-internal: a key went down or up; each press of a bound key queues one click. */
    public static void setKey(int keyCode, boolean pressed) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.m_84873_() == keyCode) {
                if (pressed) {
                    mapping.clickCount++;
                }
                mapping.down = pressed;
            }
        }
    }

    /** Host-internal: releases every mapping and clears queued clicks (e.g. when a screen opens). */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.down = false;
            mapping.clickCount = 0;
        }
    }

    private static String keyName(int code) {
        if (code >= 32 && code <= 96) {
            return String.valueOf((char) code);
        }
        return switch (code) {
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 342 -> "Left Alt";
            default -> code >= 290 && code <= 314 ? "F" + (code - 289) : "Key " + code;
        };
    }
}
