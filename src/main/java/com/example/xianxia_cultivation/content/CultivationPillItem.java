/*
 * Defines a consumable pill item whose behaviour is picked by the PillType given at construction.
 * m_7203_ returns InteractionResultHolder.m_19100_ of the held stack when the check on
 * player.m_36335_() reports this item, and otherwise defers to ItemUtils.m_150959_. m_5922_ does
 * the server-side work: it records a stat and a quest observation, applies the type's effect,
 * passes the value from PillsAndAlchemyConfig.cooldownFor to m_41524_, and shrinks the stack
 * unless f_35937_ is set. Use duration comes from config, the animation is UseAnim.EAT, and
 * m_7373_ adds a grade line plus per-type tooltip lines.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.config.PillsAndAlchemyConfig;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class CultivationPillItem extends Item {
   /**
    * Fixed per instance; it selects the branch in applyEffect and m_7373_, and its enum name is
    * the key passed to cooldownFor.
    */
   private final CultivationPillItem.PillType type;

   public CultivationPillItem(CultivationPillItem.PillType type, Item.Properties properties) {
      super(properties);
      this.type = type;
   }

   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      // This is the same check that m_5922_ repeats; when it holds, the stack goes back through
      // m_19100_ and ItemUtils.m_150959_ is never reached.
      if(player.m_36335_().m_41519_(this)) {
         return InteractionResultHolder.m_19100_(stack);
      } else {
         return ItemUtils.m_150959_(level, player, hand);
      }
   }

   public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
      // Only a ServerPlayer gets any effect; for any other entity the stack is returned unchanged.
      if(entity instanceof ServerPlayer) {
         ServerPlayer player = (ServerPlayer)entity;
         // The check is repeated at finish time, so a state that arose after use began still
         // blocks the effect, and the stack is not shrunk.
         if(!player.m_36335_().m_41519_(this)) {
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            CultivationQuestManager.recordStoryPillObserved(player, this);
            this.applyEffect(player);
            // The enum name, e.g. "BOILING_BLOOD", is the lookup key; the stat, quest record and
            // effect have all run before this call.
            player.m_36335_().m_41524_(this, PillsAndAlchemyConfig.cooldownFor(this.type.name()));
            // While f_35937_ is set the stack keeps its count; otherwise exactly one pill is
            // removed.
            if(!player.m_150110_().f_35937_) {
               stack.m_41774_(1);
            }
         }
      }

      return stack;
   }

   /**
    * Every amount comes from PillsAndAlchemyConfig; the two capability branches do nothing if the
    * cultivation capability is absent, and in that case no network sync is sent either.
    */
   private void applyEffect(ServerPlayer player) {
      switch(this.type) {
      case PURE_CONDENSATION:
         player.getCapability(CultivationProvider.CULTIVATION).ifPresent((data) -> {
            data.restoreQi(PillsAndAlchemyConfig.PURE_CONDENSATION_QI.get());
            // getQi is read after restoreQi, so realm progress takes the restored value, not the
            // earlier one.
            data.setRealmProgress(data.getQi());
            ModNetwork.syncToTrackingAndSelf(player);
         });
         break;
      case BOILING_BLOOD:
         // The heal is m_21233_() times the configured ratio; with 20 and a ratio of 0.25 that is
         // 5.
         player.m_5634_(player.m_21233_() * PillsAndAlchemyConfig.BOILING_BLOOD_HEAL_RATIO.get().floatValue());
         player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, PillsAndAlchemyConfig.BOILING_BLOOD_REGEN_TICKS.get(), PillsAndAlchemyConfig.BOILING_BLOOD_REGEN_AMPLIFIER.get(), false, true, true));
         break;
      case SPIRITUAL_ECHO:
         player.getCapability(CultivationProvider.CULTIVATION).ifPresent((data) -> {
            // The multiplier and its tick length come from two separate config entries and are
            // both set before the sync.
            data.setTemporaryQiGainMultiplier(PillsAndAlchemyConfig.SPIRITUAL_ECHO_MULTIPLIER.get());
            data.setTemporaryQiGainMultiplierTicks(PillsAndAlchemyConfig.SPIRITUAL_ECHO_DURATION.get());
            ModNetwork.syncToTrackingAndSelf(player);
         });
      }

   }

   public int m_8105_(ItemStack stack) {
      return PillsAndAlchemyConfig.CULTIVATION_PILL_USE_DURATION.get();
   }

   public UseAnim m_6164_(ItemStack stack) {
      return UseAnim.EAT;
   }

   public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
      // A null type adds no lines; otherwise a gold grade line comes first, followed by one or two
      // coloured description lines for the type.
      if(this.type != null) {
         tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.grade_1").m_130940_(ChatFormatting.GOLD));
         switch(this.type) {
         case PURE_CONDENSATION:
            tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.pure_condensation_pill.desc").m_130940_(ChatFormatting.AQUA));
            break;
         case BOILING_BLOOD:
            tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.boiling_blood_pill.desc_one").m_130940_(ChatFormatting.RED));
            tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.boiling_blood_pill.desc_two").m_130940_(ChatFormatting.GOLD));
            break;
         case SPIRITUAL_ECHO:
            tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.spiritual_echo_pill.desc").m_130940_(ChatFormatting.LIGHT_PURPLE));
         }
      }

   }

   /**
    * Constant names double as config keys through name(), so renaming one changes which cooldown
    * entry is looked up.
    */
   public static enum PillType {
      PURE_CONDENSATION,
      BOILING_BLOOD,
      SPIRITUAL_ECHO;

      private PillType() {
      }
   }
}
