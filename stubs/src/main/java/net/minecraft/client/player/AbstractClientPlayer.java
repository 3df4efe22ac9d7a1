package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Stand-in for the host's AbstractClientPlayer: a player as seen by the client. Only what the mod calls. */
public abstract class AbstractClientPlayer extends Player {
    private static final ResourceLocation DEFAULT_SKIN =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** getSkinTextureLocation: skins are not downloaded, so every player has the default one. */
    public ResourceLocation m_108560_() {
        return DEFAULT_SKIN;
    }

    /** getModelName: "default" (wide arms) or "slim". */
    public String m_108564_() {
        return "default";
    }
}
