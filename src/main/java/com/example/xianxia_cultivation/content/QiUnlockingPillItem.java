/*
 * Defines a pill that starts an awakening channel for a player still at CultivationRealm.MORTAL.
 * m_7203_ always defers to ItemUtils.m_150959_, and m_5922_ does the server-side work inside the
 * cultivation capability. If the player is mortal with no meditation ticks left, it records a stat
 * and the quest use, shrinks the stack unless f_35937_ is set, and sets the meditation ticks to
 * the configured channel length. It then locks the breakthrough position, adds two effects of that
 * same length, plays a sound, spawns a white aura and syncs the player to clients.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.common.AuraEffects;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.config.PillsAndAlchemyConfig;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class QiUnlockingPillItem extends Item {
   public QiUnlockingPillItem(Item.Properties properties) {
      super(properties);
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      return ItemUtils.m_150959_(level, player, hand);
   }

   public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
      if(entity instanceof ServerPlayer) {
         ServerPlayer player = (ServerPlayer)entity;
         // If the capability is absent or the guard below fails, nothing runs and the stack comes
         // back whole, so the pill is not used up.
         player.getCapability(CultivationProvider.CULTIVATION).ifPresent((data) -> {
            // Only an idle mortal can start the awakening channel
            if(data.getRealm() == CultivationRealm.MORTAL && data.getMeditationTicks() <= 0) {
               player.m_36246_(Stats.f_12982_.m_12902_(this));
               if(!player.m_150110_().f_35937_) {
                  stack.m_41774_(1);
               }

               CultivationQuestManager.recordQiUnlockingPillUsed(player);
               // Read once, so the meditation ticks and both effect durations share one value; for
               // example, 200 gives a 200-tick channel and two 200-tick effects.
               int channelTicks = PillsAndAlchemyConfig.AWAKENING_CHANNEL_TICKS.get();
               data.setMeditationTicks(channelTicks);
               // Called after the meditation ticks are set, while the player is still at the spot
               // where the pill was finished.
               CommonForgeEvents.lockBreakthroughPosition(player);
               player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, channelTicks, PillsAndAlchemyConfig.AWAKENING_SLOWNESS_AMPLIFIER.get(), false, false, true));
               player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, channelTicks, PillsAndAlchemyConfig.AWAKENING_JUMP_AMPLIFIER.get(), false, false, true));
               level.m_5594_((Player)null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.2F);
               // The aura only appears when the level is a ServerLevel; all earlier steps run
               // either way.
               if(level instanceof ServerLevel) {
                  ServerLevel serverLevel = (ServerLevel)level;
                  AuraEffects.spawnWhiteAura(serverLevel, player, PillsAndAlchemyConfig.AWAKENING_AURA_PARTICLES.get());
               }

               // Sent after the meditation ticks are set, so clients receive the new value.
               ModNetwork.syncToTrackingAndSelf(player);
            }

         });
      }

      return stack;
   }

   public int m_8105_(ItemStack stack) {
      return PillsAndAlchemyConfig.AWAKENING_PILL_USE_DURATION.get();
   }

   public UseAnim m_6164_(ItemStack stack) {
      return UseAnim.EAT;
   }
}
