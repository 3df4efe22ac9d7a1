package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ItemUtils (host); only what the mod calls. */
public final class ItemUtils {
    private ItemUtils() {
    }

    /**
     * startUsingInstantly: the player begins holding the item in use; it finishes after the
     * item's use duration (the entity's use tick calls finishUsingItem).
     */
    public static InteractionResultHolder<ItemStack> m_150959_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return new InteractionResultHolder<>(InteractionResult.CONSUME, player.m_21120_(hand));
    }
}
