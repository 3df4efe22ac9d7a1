package com.example.xianxia_cultivation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.example.xianxia_cultivation.client.camera.ClientCameraController;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;

import host.Game;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The camera key cycles free look, RPG shoulder and first person; target lock; and
 * the two controllers the turn mixin hands the mouse's turn to (the stand-in applies no mixin, so
 * they are called here as the mixin would).
 */
class CameraJobsTest {
    @TempDir
    Path world;
    Game game;

    @BeforeEach
    void start() {
        game = new Game(world);
        game.login();
    }

    @AfterEach
    void stop() {
        game.quit();
    }

    private static CameraType view() {
        return Minecraft.m_91087_().f_91066_.m_92176_();
    }

    /** The yaw from the player to the mob's client copy. */
    private float yawTo(int mob) {
        var target = game.clientLevel().m_6815_(mob);
        LocalPlayer player = game.localPlayer();
        return (float) Math.toDegrees(Math.atan2(target.m_20189_() - player.m_20189_(),
                target.m_20185_() - player.m_20185_())) - 90.0F;
    }

    @Test
    void perspectiveKeyCyclesFreeLookShoulderAndFirstPersonAndFreeLookTakesTheTurn() {
        LocalPlayer player = game.localPlayer();
        assertFalse(ClientCameraController.captureFreeLookTurn(player, 100.0D, 0.0D));

        game.pressKey("f5");
        assertTrue(ClientCameraController.isFreeLook());
        assertEquals(CameraType.THIRD_PERSON_BACK, view());
        // The camera turns (scaled by 0.15, pitch held at 90); the player does not.
        assertTrue(ClientCameraController.captureFreeLookTurn(player, 200.0D, 1000.0D));
        assertEquals(30.0F, ClientCameraController.getCameraYaw(), 1.0E-3F);
        assertEquals(90.0F, ClientCameraController.getCameraPitch());
        assertEquals(0.0F, player.m_146908_());

        // Leaving free look for the shoulder turns the player to where the camera looked, and it stays.
        game.pressKey("f5");
        assertTrue(ClientCameraController.isRpgShoulder());
        game.tick(2);
        assertEquals(30.0F, player.m_146908_(), 1.0E-3F);
        assertEquals(90.0F, player.m_146909_());
        assertFalse(ClientCameraController.captureFreeLookTurn(player, 100.0D, 0.0D));

        game.pressKey("f5");
        assertTrue(ClientCameraController.isFirstPerson());
        assertEquals(CameraType.FIRST_PERSON, view());
        // A screen open swallows the key.
        game.pressKey("cultivation_menu");
        game.pressKey("f5");
        assertTrue(ClientCameraController.isFirstPerson());
    }

    @Test
    void targetLockTakesTheMouseAndEndsOnTheKeyOrACameraChange() {
        var elder = (net.minecraft.world.entity.Mob) game.spawn("anciao_desconhecido");
        elder.m_21557_(true); // held still, so the view is checked against the lock, not the elder's wandering
        int mob = elder.m_19879_();
        LocalPlayer player = game.localPlayer();
        // Facing south, the mob two blocks east is outside the aim cone.
        int mark = game.told().size();
        game.pressKey("target_lock");
        assertEquals(java.util.List.of("[action bar] No target to lock on to."), game.toldSince(mark));
        assertFalse(ClientTargetLockController.isLocked());
        assertFalse(ClientTargetLockController.captureMouseTurn(player, 10.0D, 10.0D));

        // Facing east (as a mouse turn would), first person: the lock tracks and only nudges the view.
        player.m_146922_(-80.0F);
        game.tick(1);
        game.pressKey("target_lock");
        assertEquals(mob, ClientTargetLockController.getLockedTarget().m_19879_());
        game.tick(10);
        assertEquals(yawTo(mob), player.m_146908_(), 1.0F);
        assertTrue(ClientTargetLockController.captureMouseTurn(player, 1000.0D, 0.0D));
        float before = player.m_146908_() - yawTo(mob);
        game.tick(1);
        // The 12-degree offset decays to 8.64 and the view closes 36% of the way towards it.
        assertEquals(before + (8.64F - before) * 0.36F, player.m_146908_() - yawTo(mob), 0.5F);
        game.pressKey("target_lock");
        assertFalse(ClientTargetLockController.isLocked());

        // From free look the lock forces the shoulder view and orbits the camera up to 75 degrees.
        game.pressKey("f5");
        game.pressKey("target_lock");
        assertTrue(ClientCameraController.isRpgShoulder() && ClientTargetLockController.isLocked());
        float yaw = player.m_146908_();
        assertTrue(ClientTargetLockController.captureMouseTurn(player, 10000.0D, 0.0D));
        assertEquals(yaw, player.m_146908_());
        assertEquals(player.m_146908_() + 75.0F,
                ClientTargetLockController.getCameraYaw(player, 1.0F, player.m_146908_()), 0.5F);
        // Back to first person drops the lock.
        game.pressKey("f5");
        assertFalse(ClientTargetLockController.isLocked());
    }
}
