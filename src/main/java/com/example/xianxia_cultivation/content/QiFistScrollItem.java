package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.technique.TechniqueChallengeManager;
import com.example.xianxia_cultivation.technique.TechniqueChallengeType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Reading the scroll starts the Qi Fist mini-game. The scroll is used up only when the challenge
 * succeeds (see TechniqueChallengeManager), so a failed attempt can be retried.
 */
public class QiFistScrollItem extends Item {
    public QiFistScrollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            TechniqueChallengeManager.start(serverPlayer, TechniqueChallengeType.QI_FIST);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
