/*
 * Cancels a player's combat, interactions and moves of the locked sword while sword flight is
 * active in their cultivation capability. Each handler runs at HIGHEST priority, so it acts before
 * handlers at lower priority. Players without the capability count as not flying.
 * SwordFlightManager.isLockedSword, given the player's UUID, decides whether a stack is the locked
 * sword, and getSwordFlightSwordSlot gives the slot it belongs in.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemStackedOnOtherEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordFlightEvents {
    private SwordFlightEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockCombat(AttackEntityEvent event) {
        // 御剑飞行期间禁止攻击实体。
        if (isActive(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockInteractions(PlayerInteractEvent event) {
        // 御剑飞行期间取消所有可取消的玩家交互事件。
        if (isActive(event.getEntity()) && event.isCancelable()) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blockLockedInventorySlot(ItemStackedOnOtherEvent event) {
        // 飞行期间禁止点击锁定的剑槽，也禁止拿着锁定的剑与其他物品交换。
        Player player = event.getPlayer();
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isSwordFlightActive()) return;
            Slot clicked = event.getSlot();
            // The slot must belong to the player's own inventory, and its index within that
            // inventory, not the menu's slot number, is compared with the stored sword slot.
            boolean clickedLockedSlot = clicked.f_40218_ == player.m_150109_()
                    && clicked.m_150661_() == data.getSwordFlightSwordSlot();
            boolean carryingLockedSword = SwordFlightManager.isLockedSword(event.getCarriedItem(), player.m_20148_());
            if (clickedLockedSlot || carryingLockedSword) event.setCanceled(true);
        });
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void restoreTossedSword(ItemTossEvent event) {
        // 飞行期间取消丢弃锁定的剑，放回原槽位；原槽位不可用时放入背包。
        Player player = event.getPlayer();
        ItemStack tossed = event.getEntity().m_32055_();
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            if (!data.isSwordFlightActive() || !SwordFlightManager.isLockedSword(tossed, player.m_20148_())) return;
            // Cancelling keeps the tossed item entity out of the world, so a copy of the stack is
            // put back here.
            event.setCanceled(true);
            int slot = data.getSwordFlightSwordSlot();
            // The stored slot is reused only if it is in range and empty; if another item now
            // fills it, the copy goes through the inventory's add instead.
            if (slot >= 0 && slot < player.m_150109_().m_6643_()
                    && player.m_150109_().m_8020_(slot).m_41619_()) {
                player.m_150109_().m_6836_(slot, tossed.m_41777_());
            } else {
                player.m_150109_().m_36054_(tossed.m_41777_());
            }
            // Marks the inventory changed after either path.
            player.m_150109_().m_6596_();
        });
    }

    /**
     * A player without the capability yields false.
     */
    private static boolean isActive(Player player) {
        return player.getCapability(CultivationProvider.CULTIVATION)
                .map(ICultivationData::isSwordFlightActive).orElse(false);
    }
}
