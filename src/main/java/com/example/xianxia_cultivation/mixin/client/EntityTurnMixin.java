package com.example.xianxia_cultivation.mixin.client;

import com.example.xianxia_cultivation.client.camera.ClientCameraController;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the mouse-driven turn of the local player to the custom cameras. The turn is declared on
 * Entity, so the hook sits there and ignores every entity but the local player.
 */
@Mixin(Entity.class)
public abstract class EntityTurnMixin {

    /**
     * Free look takes priority over target lock, as in CameraMixin. When either controller takes
     * the delta, the player's own rotation is left unchanged.
     */
    @Inject(
            method = "turn",
            at = @At("HEAD"),
            cancellable = true
    )
    private void xianxiaCultivation$captureTurn(double yawDelta, double pitchDelta, CallbackInfo callbackInfo) {
        if (!((Object) this instanceof LocalPlayer player)) {
            return;
        }
        if (ClientCameraController.captureFreeLookTurn(player, yawDelta, pitchDelta)
                || ClientTargetLockController.captureMouseTurn(player, yawDelta, pitchDelta)) {
            callbackInfo.cancel();
        }
    }
}
