/*
 * Answers sword-flight questions for rendering: whether flight is active, which inventory slot
 * holds the locked sword, and whether a stack should be hidden from the main hand. Client players
 * with a ClientCultivationCache entry are read from the cache. Any other player falls back to the
 * CULTIVATION capability, giving false and -1 when that capability is absent.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientCultivationCache;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class SwordFlightRenderState {
    private SwordFlightRenderState() {
    }

    public static boolean isActive(Player player) {
        if (player instanceof AbstractClientPlayer clientPlayer && ClientCultivationCache.has(clientPlayer)) {
            return ClientCultivationCache.get(clientPlayer).swordFlightActive();
        }
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::isSwordFlightActive)
                .orElse(false);
    }

    public static boolean shouldHideMainHandSword(Player player, ItemStack stack) {
        if (!isActive(player) || stack.m_41619_() || !(stack.m_41720_() instanceof SwordItem)) {
            return false;
        }
        int lockedSlot = getLockedSwordSlot(player);
        // A slot of -1 or one at or past the inventory size means no locked sword, so nothing is
        // hidden.
        if (lockedSlot < 0 || lockedSlot >= player.m_150109_().m_6643_()) {
            return false;
        }
        ItemStack lockedSword = player.m_150109_().m_8020_(lockedSlot);
        if (!lockedSword.m_41619_()) {
            // With a sword in the locked slot, the stack is hidden when ItemStack.m_150942_
            // accepts it against that sword.
            return ItemStack.m_150942_(stack, lockedSword);
        }

        // Locked slot is empty: hide only when the stack is the main-hand item itself.
        return stack == player.m_21205_();
    }

    public static int getLockedSwordSlot(Player player) {
        if (player instanceof AbstractClientPlayer clientPlayer && ClientCultivationCache.has(clientPlayer)) {
            return ClientCultivationCache.get(clientPlayer).swordFlightSwordSlot();
        }
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::getSwordFlightSwordSlot)
                .orElse(-1);
    }
}
