package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mod's own defence stat: what cultivation and worn armour add up to, and the share of every hit
 * a player takes that it turns away.
 *
 * <p>Total defence = (flat + custom armour) * multiplier, where flat is the realm/stage defence
 * bonus plus mission defence (plus {@link Sect#DEFENSE_BUFF_BONUS} while the player's sect has the
 * defence perk), custom armour is the sum of the {@value #DEFENSE_TAG} value on the four worn armour
 * stacks, and the multiplier is {@link CultivationAttributes#totalDefenseMultiplier}.</p>
 *
 * <p>Every hit a player takes is scaled by {@code HALVING_DEFENSE / (HALVING_DEFENSE + defence)}:
 * 50 defence halves damage, 150 quarters it, and no amount of defence makes a player immune.</p>
 */
@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CustomDefenseSystem {
    /**
     * Item-stack tag holding a piece's cultivation defence; it is also what the tooltip shows.
     */
    private static final String DEFENSE_TAG = "CultivationDefense";
    private static final double HALVING_DEFENSE = 50.0D;
    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private CustomDefenseSystem() {
    }

    /**
     * Defence from cultivation alone: the realm/stage bonus plus defence earned from missions.
     */
    public static double cultivationDefense(ICultivationData data) {
        return data == null ? 0.0D : Math.max(0.0D, data.getDefenseBonus()) + Math.max(0.0D, data.getMissionDefenseBonus());
    }

    public static double customArmorDefense(Player player) {
        if (player == null) {
            return 0.0D;
        }
        double total = 0.0D;
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            total += customArmorDefense(player.m_6844_(slot));
        }
        return total;
    }

    public static double customArmorDefense(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return 0.0D;
        }
        return Math.max(0.0D, stack.m_41783_().m_128459_(DEFENSE_TAG));
    }

    /**
     * The full server-side value. The sect perk is only known on the server, where the player is a
     * ServerPlayer; the client's status tab adds it itself and calls the overload below.
     */
    public static double totalDefense(Player player, ICultivationData data) {
        double flat = cultivationDefense(data);
        if (data != null && player instanceof ServerPlayer serverPlayer && !data.getCurrentSect().isBlank()) {
            flat += SectManager.get(serverPlayer.m_284548_()).getSect(data.getCurrentSect())
                    .filter(Sect::hasDefenseBuff).map(sect -> Sect.DEFENSE_BUFF_BONUS).orElse(0.0D);
        }
        return totalDefense(player, flat, CultivationAttributes.totalDefenseMultiplier(data));
    }

    public static double totalDefense(Player player, double flatBonus, double multiplier) {
        return (Math.max(0.0D, flatBonus) + customArmorDefense(player)) * Math.max(0.0D, multiplier);
    }

    /**
     * LOW priority so the reduction applies to the amount after damage amplifiers (such as Qi Fist
     * at HIGH) have run.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void reduceDamageByDefense(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0.0F) {
            return;
        }
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            double defense = totalDefense(player, data);
            if (defense > 0.0D) {
                event.setAmount((float) (event.getAmount() * HALVING_DEFENSE / (HALVING_DEFENSE + defense)));
            }
        });
    }
}
