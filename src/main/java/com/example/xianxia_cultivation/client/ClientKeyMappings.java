/*
 * Declares the mod's eleven key bindings, all of KEYSYM type and in one shared category, and keeps
 * a small edge-detection state for the gather-qi key. pollGatherQiChanged samples the key and
 * records what it saw, isGatherQiDown reports that recorded state, and isGatherQiHeld reads the
 * key live. Callers that want press and release transitions must therefore poll before reading the
 * recorded value.
 */
package com.example.xianxia_cultivation.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ClientKeyMappings {
    /**
     * Category translation key shared by every mapping below, so they are listed together in the
     * controls screen.
     */
    public static final String CATEGORY = "key.categories.xianxia_cultivation";

    /**
     * Defaults to C. The translation key string also serves as the mapping's name when saved, so
     * renaming it resets a player's custom binding.
     */
    public static final KeyMapping GATHER_QI = new KeyMapping(
            "key.xianxia_cultivation.gather_qi",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );

    public static final KeyMapping BREAKTHROUGH = new KeyMapping(
            "key.xianxia_cultivation.breakthrough",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY
    );

    public static final KeyMapping CULTIVATION_MENU = new KeyMapping(
            "key.xianxia_cultivation.cultivation_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY
    );

    public static final KeyMapping AURA_SUPPRESSION = new KeyMapping(
            "key.xianxia_cultivation.aura_suppression",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_ALT,
            CATEGORY
    );

    public static final KeyMapping SKILLS_MENU = new KeyMapping(
            "key.xianxia_cultivation.skills_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_P,
            CATEGORY
    );

    public static final KeyMapping SECT_MENU = new KeyMapping(
            "key.xianxia_cultivation.sect_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            CATEGORY
    );

    public static final KeyMapping POWER_MENU = new KeyMapping(
            "key.cultivatorasc.power_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );

    public static final KeyMapping REALM_SUPPRESSION = new KeyMapping(
            "key.xianxia_cultivation.realm_suppression",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY
    );

    public static final KeyMapping GUIDE_MENU = new KeyMapping(
            "key.xianxia_cultivation.guide_menu",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_0,
            CATEGORY
    );

    public static final KeyMapping SWORD_FLIGHT = new KeyMapping(
            "key.xianxia_cultivation.sword_flight",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F,
            CATEGORY
    );

    public static final KeyMapping TARGET_LOCK = new KeyMapping(
            "key.xianxia_cultivation.target_lock",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );

    /**
     * Last state seen by pollGatherQiChanged, not the live key state; it starts as false.
     */
    private static boolean lastGatherQiDown;

    private ClientKeyMappings() {
    }

    /**
     * Returns true once per press and once per release. If the key was up and is now down, the
     * recorded state flips to true and the call returns true; a second call while the key is still
     * held returns false.
     */
    public static boolean pollGatherQiChanged() {
        boolean currentDown = GATHER_QI.m_90857_();
        if (currentDown == lastGatherQiDown) {
            return false;
        }

        lastGatherQiDown = currentDown;
        return true;
    }

    public static boolean isGatherQiDown() {
        return lastGatherQiDown;
    }

    /**
     * Reads the key directly through m_90857_ and leaves lastGatherQiDown alone, so between polls
     * it can differ from isGatherQiDown.
     */
    public static boolean isGatherQiHeld() {
        return GATHER_QI.m_90857_();
    }

    /**
     * Resets the recorded state to released. If the key is actually held at that moment, the next
     * poll reports a change to down.
     */
    public static void clearTransientState() {
        lastGatherQiDown = false;
    }

    /**
     * Reports the live held state of the aura suppression key rather than a transition, so it is
     * true on every call while the key is held.
     */
    public static boolean shouldSendSuppressionAction() {
        return AURA_SUPPRESSION.m_90857_();
    }

    /**
     * Builds a fresh array on each call holding all eleven mappings. AURA_SUPPRESSION is placed
     * last rather than at its declaration position, and callers receive this order, not the
     * declaration order.
     */
    public static KeyMapping[] hudKeyMappings() {
        return new KeyMapping[] {
                GATHER_QI,
                BREAKTHROUGH,
                CULTIVATION_MENU,
                SKILLS_MENU,
                SECT_MENU,
                POWER_MENU,
                REALM_SUPPRESSION,
                GUIDE_MENU,
                SWORD_FLIGHT,
                TARGET_LOCK,
                AURA_SUPPRESSION
        };
    }

}
