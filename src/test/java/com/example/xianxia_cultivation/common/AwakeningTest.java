/*
 * Walks the Qi unlocking pill and the character creation screens through clicks, typed names and a
 * click on the colour wheel, then checks what the cultivation data stored. A second test sends the
 * reroll, talent roll and confirm packets directly, checking the refusals before awakening, with
 * no rerolls left or a talent already rolled, and the one accepted case. Each test owns its Game
 * and quits it at the end.
 */
package com.example.xianxia_cultivation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.capability.Awakening;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.config.KarmaConfig;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket.RerollType;

import host.Game;

/** The Qi unlocking pill, character creation, rerolls and the confirmed identity. */
class AwakeningTest {
    @TempDir
    Path world;

    @Test
    void pillAwakensAndCreationAppliesTheChoices() {
        Game game = new Game(world);
        game.login();
        // After the pill the player is at Qi Condensation stage 1 and the creation screen is open,
        // as the next three checks show.
        Awakening.awaken(game);
        ICultivationData data = Progress.data(game);
        assertEquals(CultivationRealm.QI_CONDENSATION, data.getRealm());
        assertEquals(1, data.getCultivationStage());
        assertEquals("CharacterCreationScreen", game.screen().getClass().getSimpleName());

        Awakening.click(game, "Next");
        // Two rerolls are added so both reroll buttons succeed; the count must then fall by
        // exactly two.
        game.command("/css add rerolls 2");
        int rerolls = data.getRemainingRerolls();
        Awakening.click(game, "Reroll Talent");
        Awakening.click(game, "Reroll Trait");
        assertEquals(rerolls - 2, data.getRemainingRerolls());
        // The click moves the race choice away from Human; the stored race is checked below as
        // DRAGON.
        Awakening.click(game, "Race: Human");
        Awakening.click(game, "Next");
        Progress.type(game, "First Name", "Li");
        Progress.type(game, "Surname", "Wei");
        // The Righteous choice is checked below against the karma config's
        // DEMONIC_HOSTILE_THRESHOLD value.
        Awakening.click(game, "Righteous");
        // A point on the colour wheel picks the aura colour the screen shows.
        game.clickAt(300, 90);
        // The colour line reads two spaces, a bar, a space and #, so the hex digits start at index
        // 5 and are parsed in base 16.
        int shown = game.describeScreen().stream().filter(line -> line.startsWith("  | #"))
                .mapToInt(line -> Integer.parseInt(line.substring(5), 16)).findFirst().orElseThrow();
        Awakening.click(game, "Confirm");

        assertNull(game.screen());
        assertEquals("Li", data.getFirstName());
        assertEquals("Wei", data.getSurname());
        assertEquals(PlayerRace.DRAGON, data.getRace());
        assertEquals(KarmaConfig.DEMONIC_HOSTILE_THRESHOLD.get(), data.getPlayerKarma());
        // Not white, so the wheel click changed the colour, and the data must hold the same value
        // the screen showed.
        assertNotEquals(0xFFFFFF, shown);
        assertEquals(shown, data.getAuraColorRgb());
        assertTrue(data.hasChosenRace() && data.hasChosenQiColor());
        game.quit();
    }

    @Test
    void rerollsAndRollsAreRefusedOutsideTheirGates() {
        Game game = new Game(world);
        game.login();
        ICultivationData data = Progress.data(game);
        // A mortal has nothing to reroll and cannot roll a talent.
        ModNetwork.sendRerollAttributeRequest(RerollType.TALENT);
        ModNetwork.sendTalentRollRequest();
        game.tick(1);
        assertFalse(data.hasRolledTalent());

        Progress.awaken(game);
        // With zero rerolls left, the trait reroll is refused and both the count and the trait
        // stay as they were.
        data.setRemainingRerolls(0);
        var talent = data.getTalent();
        var trait = data.getTrait();
        ModNetwork.sendRerollAttributeRequest(RerollType.TRAIT);
        game.tick(1);
        assertEquals(0, data.getRemainingRerolls());
        assertEquals(trait, data.getTrait());
        // The first roll happens once only.
        ModNetwork.sendTalentRollRequest();
        game.tick(1);
        assertEquals(talent, data.getTalent());

        // Confirming the awakening colour stores it.
        ModNetwork.sendConfirmAwakening(0x38E8FF);
        game.tick(1);
        assertEquals(0x38E8FF, data.getAuraColorRgb());
        game.quit();
    }
}
