/*
 * Keeps one aura loop sound per nearby player, keyed by UUID, and is ticked by
 * ClientCustomSoundEvents. Each tick clears every loop's requested flag, then re-requests loops
 * for players whose aura has a positive target intensity, starting new loops where needed. It then
 * prunes loops that have finished. A loop that is no longer requested fades itself out inside
 * QiAuraLoopSound rather than being stopped here.
 */
package com.example.xianxia_cultivation.client.sound;

import com.example.xianxia_cultivation.client.aura.AuraRenderManager;
import com.example.xianxia_cultivation.client.aura.AuraRenderState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

final class ClientAuraSoundManager {
    /**
     * Compared with the squared distance so no square root is needed: 48 squared is 2304.
     */
    private static final double MANAGED_DISTANCE_SQR = 48.0D * 48.0D;
    private static final Map<UUID, QiAuraLoopSound> LOOPS = new HashMap<>();

    private ClientAuraSoundManager() {
    }

    static void tick(Minecraft minecraft) {
        ClientLevel level = minecraft.f_91073_;
        Player listener = minecraft.f_91074_;
        if (level == null || listener == null) {
            clear();
            return;
        }

        // Clearing the flags first means any player skipped below loses its request, so that
        // player's loop fades out instead of stopping abruptly.
        for (QiAuraLoopSound loop : LOOPS.values()) {
            loop.setRequested(false);
        }

        for (Player player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_20145_() || player.m_20280_(listener) > MANAGED_DISTANCE_SQR) {
                continue;
            }

            AuraRenderState state = AuraRenderManager.update(player, player.f_19797_);
            if (state.targetIntensity() <= 0.0F) {
                continue;
            }

            QiAuraLoopSound loop = LOOPS.get(player.m_20148_());
            // A loop is replaced when none exists, when it has finished, or when it belongs to a
            // different Player object with the same UUID. The old loop is stopped first so it does
            // not keep playing alongside the new one.
            if (loop == null || loop.m_7801_() || !loop.belongsTo(player)) {
                if (loop != null) {
                    loop.stopLoop();
                }
                loop = new QiAuraLoopSound(player);
                LOOPS.put(player.m_20148_(), loop);
                minecraft.m_91106_().m_120367_(loop);
            }
            loop.setRequested(true);
        }

        // Removes only finished loops, which are those that already faded out or were stopped. The
        // explicit iterator allows entries to be removed while iterating.
        Iterator<Map.Entry<UUID, QiAuraLoopSound>> iterator = LOOPS.entrySet().iterator();
        while (iterator.hasNext()) {
            QiAuraLoopSound loop = iterator.next().getValue();
            if (loop.m_7801_()) {
                iterator.remove();
            }
        }
    }

    static void clear() {
        for (QiAuraLoopSound loop : LOOPS.values()) {
            loop.stopLoop();
        }
        LOOPS.clear();
    }
}
