/*
 * Lets PlayerSkinRenderManager replace a client player's skin texture and model name. Both hooks
 * run after the getter has returned and ask the manager for an override for this player. They swap
 * the return value only when the override is not null, so a null answer keeps the vanilla result.
 */
package com.example.xianxia_cultivation.mixin.client;

import com.example.xianxia_cultivation.client.render.PlayerSkinRenderManager;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerSkinMixin {
    @Inject(
            method = "getSkinTextureLocation",
            at = @At("RETURN"),
            cancellable = true
    )
    private void xianxiaCultivation$useSelectedSkin(CallbackInfoReturnable<ResourceLocation> callback) {
        // The cast through Object is needed because the mixin class is not typed as
        // AbstractClientPlayer, although at runtime this is the player instance.
        ResourceLocation override = PlayerSkinRenderManager.textureOverride((AbstractClientPlayer) (Object) this);
        if (override != null) {
            callback.setReturnValue(override);
        }
    }

    @Inject(
            method = "getModelName",
            at = @At("RETURN"),
            cancellable = true
    )
    private void xianxiaCultivation$useSelectedSkinModel(CallbackInfoReturnable<String> callback) {
        String override = PlayerSkinRenderManager.modelOverride((AbstractClientPlayer) (Object) this);
        if (override != null) {
            callback.setReturnValue(override);
        }
    }
}
