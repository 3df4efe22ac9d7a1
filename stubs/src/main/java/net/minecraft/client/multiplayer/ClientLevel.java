package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the host's ClientLevel: the client side of the player's dimension, whose entities
 * the launcher fills (mirrors of the server's, via {@link Level#addEntity}). Particles go to the
 * particle engine. Only what the mod calls.
 */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return allEntities();
    }

    /** players */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        return entitiesOf(AbstractClientPlayer.class);
    }
}
