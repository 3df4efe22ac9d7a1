/*
 * Picks the skin texture and model name for a player from a SkinSource. For the local player while
 * CharacterCreationScreen is open, the screen's preview is used; otherwise the synced cache value
 * is used, with ACCOUNT whenever either is null. Both override methods return null for account
 * skins, so callers keep the player's own texture and model in that case.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.capability.SkinSource;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.screen.CharacterCreationScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

// Resolve a textura e o modelo do jogador a partir do SkinSource sincronizado
// (ou da previa da tela de criacao de personagem para o jogador local).
public final class PlayerSkinRenderManager {
    private PlayerSkinRenderManager() {
    }

    public static ResourceLocation textureOverride(AbstractClientPlayer player) {
        SkinSource source = resolveSkinSource(player);
        return source.usesAccountSkin() ? null : source.getTexture();
    }

    public static String modelOverride(AbstractClientPlayer player) {
        // Any non-account source forces the "default" model name, whatever texture it supplies.
        return resolveSkinSource(player).usesAccountSkin() ? null : "default";
    }

    public static SkinSource resolveSkinSource(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (player == minecraft.f_91074_ && minecraft.f_91080_ instanceof CharacterCreationScreen creationScreen) {
            SkinSource preview = creationScreen.getPreviewSkinSource();
            return preview != null ? preview : SkinSource.ACCOUNT;
        }
        SkinSource synced = ClientCultivationCache.get(player).skinSource();
        return synced != null ? synced : SkinSource.ACCOUNT;
    }
}
