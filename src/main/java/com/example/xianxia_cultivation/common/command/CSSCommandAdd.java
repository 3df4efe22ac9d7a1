/*
 * Implements the /css add subcommands. Each handler resolves the command's player through
 * CSSCommandSupport, mutates that player's cultivation data, syncs it to the player and to
 * trackers, and sends feedback. Adding qi to a MORTAL first lifts them to QI_CONDENSATION stage 1
 * with default talent, trait, stats and rerolls.
 */
package com.example.xianxia_cultivation.common.command;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.common.CommonForgeEvents;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** /css add subtree: grants progression, comprehension, rerolls, and abilities. */
final class CSSCommandAdd {
    private CSSCommandAdd() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> create() {
        return Commands.m_82127_("add")
                .then(Commands.m_82127_("qi").then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                        .executes(context -> addQi(context.getSource(), IntegerArgumentType.getInteger(context, "amount")))))
                .then(Commands.m_82127_("comprehension")
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01D))
                                .executes(context -> addComprehension(context.getSource(), DoubleArgumentType.getDouble(context, "amount")))))
                .then(Commands.m_82127_("rerolls").then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                        .executes(context -> addRerolls(context.getSource(), IntegerArgumentType.getInteger(context, "amount")))))
                .then(Commands.m_82127_("ability")
                        .then(Commands.m_82129_("ability_id", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CSSCommandSupport.ABILITY_NAMES, builder))
                                .executes(context -> addAbility(context.getSource(), StringArgumentType.getString(context, "ability_id")))));
    }

    private static int addQi(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Adding qi to a MORTAL first sets up the minimum cultivator state. The maximum qi
            // becomes the stage-1 requirement, and attribute modifiers are reapplied so they match
            // the new realm.
            if (data.getRealm() == CultivationRealm.MORTAL) {
                data.setRealm(CultivationRealm.QI_CONDENSATION);
                data.setCultivationStage(1);
                data.setTalent(CultivationTalent.MORTAL);
                data.setTrait(CultivationTrait.DISCIPLINED);
                data.updateDefenseOnLevelUp(1, true);
                data.setMaxQi(CSSCommandSupport.requiredQi(CultivationRealm.QI_CONDENSATION, 1));
                data.setMaxStamina(100);
                data.setStamina(100);
                data.setTalentRolled(false);
                data.setRemainingRerolls(0);
                CultivationAttributes.applyEffectiveModifiers(player, data);
            }
            // The qi sum is not clamped to maxQi.
            data.setQi(data.getQi() + amount);
            // Realm progress mirrors current qi against maxQi. The requirement is floored at 1, so
            // a zero maxQi never gives a zero target. Example: maxQi 100 with qi 150 gives
            // progress 150 of 100.
            data.setRealmProgressRequired(Math.max(1, data.getMaxQi()));
            data.setRealmProgress(data.getQi());
            ModNetwork.syncToTrackingAndSelf(player);
        });
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.add_qi", amount), true);
        return 1;
    }

    private static int addComprehension(CommandSourceStack source, double amount) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            double before = data.getDaoComprehension();
            data.addDaoComprehension(amount);
            // The gain is measured from before and after instead of taken from amount, because
            // addDaoComprehension may apply less. A DaoGain packet is sent only for a positive
            // gain.
            double gained = data.getDaoComprehension() - before;
            if (gained > 0.0D) {
                ModNetwork.sendDaoGain(player, gained);
            }
            ModNetwork.syncToTrackingAndSelf(player);
            // The feedback is inside ifPresent, so a player without cultivation data gets no
            // message.
            source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.add_comprehension",
                    CSSCommandSupport.formatDecimal(gained),
                    CSSCommandSupport.formatDecimal(data.getDaoComprehension())), true);
        });
        return 1;
    }

    private static int addRerolls(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = CSSCommandSupport.player(source);
        CommonForgeEvents.addRerolls(player, amount);
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.add_rerolls", amount), true);
        return 1;
    }

    private static int addAbility(CommandSourceStack source, String abilityId) throws CommandSyntaxException {
        // Validation runs before the player lookup, so an unknown id fails even without a valid
        // player. Any valid id grants Qi Fist.
        CSSCommandSupport.validateAbility(abilityId);
        ServerPlayer player = CSSCommandSupport.player(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setHasQiFist(true);
            // Mastery is raised to at least level 1, while higher existing progress is kept.
            data.setQiFistMasteryLevel(Math.max(1, data.getQiFistMasteryLevel()));
            data.setQiFistMasteryPoints(Math.max(0, data.getQiFistMasteryPoints()));
            ModNetwork.syncToTrackingAndSelf(player);
        });
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.add_ability",
                Component.m_237115_("cultivation.screen.skills.qi_fist_name")), true);
        return 1;
    }
}
