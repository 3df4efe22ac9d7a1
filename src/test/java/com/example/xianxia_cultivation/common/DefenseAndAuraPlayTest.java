/*
 * Checks the mod's damage reduction from realm and armour defence against a formula computed in
 * the test, the status tab's display of that defence, and the aura particles sent when a player
 * awakens. Each test logs in through Awakening.login on the temporary world. The hit helper
 * restores health before every hit, so the value it returns is that hit's damage alone.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.Awakening;
import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.registry.ModParticles;

import host.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** The mod's own defence against damage, and the aura particles sent to players. */
class DefenseAndAuraPlayTest {
    @TempDir
    Path world;

    /**
     * Damage is measured as the health drop from a full bar under a generic damage source. Health
     * is restored before the first read.
     */
    private static float hit(ServerPlayer player, float amount) {
        player.m_21153_(player.m_21233_());
        float before = player.m_21223_();
        player.m_6469_(player.m_269291_().generic(), amount);
        return before - player.m_21223_();
    }

    @Test
    void defenseFromRealmAndArmourReducesDamageAsTheStatusTabShows() {
        Game game = Awakening.login(world);
        game.command("/css set realm 2 3");
        ServerPlayer player = game.player();
        ICultivationData data = player.getCapability(CultivationProvider.CULTIVATION).orElse(null);
        // The unlocking pill only carries the CultivationDefense tag here. customArmorDefense
        // reads the 4.0 from that tag on the stack.
        ItemStack chest = new ItemStack(Game.item("qi_unlocking_pill"));
        chest.m_41784_().m_128347_("CultivationDefense", 4.0D);
        player.m_8061_(EquipmentSlot.CHEST, chest);

        double multiplier = CultivationAttributes.totalDefenseMultiplier(data);
        // Expected total: realm bonus plus mission bonus plus the chest's 4.0, all scaled by the
        // defence multiplier.
        double total = (data.getDefenseBonus() + data.getMissionDefenseBonus() + 4.0D) * multiplier;
        assertEquals(4.0D, CustomDefenseSystem.customArmorDefense(chest));
        assertEquals(total, data.getTotalDefense(player), 1e-9);
        // 50 defence halves a hit; the damage never reaches zero.
        assertEquals(20.0F * 50.0F / (50.0F + (float) total), hit(player, 20.0F), 1e-3);
        game.tick(20);
        game.pressKey("cultivation_menu");
        Awakening.click(game, "Status");
        // The status tab must contain a line with the total at two decimals after a "  | " prefix.
        // On failure the whole screen is printed.
        assertTrue(game.describeScreen().contains("  | " + String.format("%.2f", total)), () -> String.join("\n", game.describeScreen()));
        game.quit();
    }

    @Test
    void aMortalHasNoDefenseAndTakesTheFullHit() {
        Game game = Awakening.login(world);
        ServerPlayer player = game.player();
        // A mortal has no defence: the hit lands in full.
        assertEquals(6.0F, hit(player, 6.0F), 1e-4);
        game.quit();
    }

    @Test
    void awakeningPillSendsTheWhiteAuraToNearbyPlayers() {
        Game game = Awakening.login(world);
        ServerLevel level = game.player().m_284548_();
        Awakening.awaken(game);
        // Only particles of the white aura type are kept. The awakening must send one 60-count
        // burst with no target and one 100-count burst.
        var sent = level.sentParticles().stream().filter(p -> p.particle() == ModParticles.aura(AuraColor.WHITE)).toList();
        assertTrue(sent.stream().anyMatch(p -> p.count() == 60 && p.target() == null), sent::toString);
        assertTrue(sent.stream().anyMatch(p -> p.count() == 100), sent::toString);
        game.quit();
    }
}
