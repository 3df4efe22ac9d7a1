/*
 * Detects a double tap of the sprint key on the client and mirrors the result to the server
 * through ModNetwork.sendBurstSpeedState. Each tick compares the current key state with the
 * previous one. A new press within 8 ticks of the last counts as a burst request, and releasing
 * the key, opening a screen or not being a cultivator clears it. All state is static and is wiped
 * when the player entity's UUID changes, when no player or connection exists, or through
 * clearSessionState.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Converts a rapid second sprint key press into a transient network request. */
public final class ClientBurstSpeedController {

    private static final int DOUBLE_TAP_WINDOW_TICKS = 8;

    private static UUID trackedPlayer;
    private static boolean sprintKeyWasDown;
    private static boolean burstRequested;
    /**
     * The sentinel Integer.MIN_VALUE / 2 keeps the tick subtraction from overflowing while always
     * producing a gap far larger than the window.
     */
    private static int lastSprintPressTick = Integer.MIN_VALUE / 2;

    private ClientBurstSpeedController() {
    }

    public static void tick(Minecraft minecraft) {
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.m_91403_() == null) {
            resetLocalState();
            return;
        }

        // Start fresh whenever the local player entity changes.
        if (!player.m_20148_().equals(trackedPlayer)) {
            resetLocalState();
            trackedPlayer = player.m_20148_();
        }

        boolean cultivator = ClientCultivationCache.local().isCultivator();
        boolean sprintKeyDown = minecraft.f_91066_.f_92091_.m_90857_();

        // While the player is not a cultivator or f_91080_ is set, any active request is
        // cancelled, but the key state is still recorded. This prevents a key held while that
        // condition ends from being read as a fresh press.
        if (!cultivator || minecraft.f_91080_ != null) {
            if (burstRequested) {
                setBurstRequested(false);
            }
            sprintKeyWasDown = sprintKeyDown;
            return;
        }

        if (sprintKeyDown && !sprintKeyWasDown) {
            int elapsedTicks = player.f_19797_ - lastSprintPressTick;
            // Requiring elapsed > 0 rejects a same-tick repeat. With a first press on tick 100, a
            // second press on tick 106 (6 elapsed) triggers a burst, while one on tick 110 becomes
            // a new first press. Resetting the tick after a burst means a third press starts a new
            // pair.
            if (elapsedTicks > 0 && elapsedTicks <= DOUBLE_TAP_WINDOW_TICKS) {
                setBurstRequested(true);
                lastSprintPressTick = Integer.MIN_VALUE / 2;
            } else {
                lastSprintPressTick = player.f_19797_;
            }
        } else if (!sprintKeyDown && sprintKeyWasDown && burstRequested) {
            setBurstRequested(false);
        }

        sprintKeyWasDown = sprintKeyDown;
    }

    public static void clearSessionState() {
        resetLocalState();
    }

    private static void setBurstRequested(boolean requested) {
        // A packet is sent only on an actual change, so repeated calls with the same value send
        // nothing.
        if (burstRequested == requested) return;
        burstRequested = requested;
        ModNetwork.sendBurstSpeedState(requested);
    }

    private static void resetLocalState() {
        trackedPlayer = null;
        sprintKeyWasDown = false;
        burstRequested = false;
        lastSprintPressTick = Integer.MIN_VALUE / 2;
    }
}
