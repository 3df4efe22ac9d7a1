package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/**
 * Stand-in for the host's EntityRenderDispatcher: the renderer per entity type plus the "default"
 * and "slim" player renderers, and the camera they face. Only what the mod calls plus host plumbing.
 */
public class EntityRenderDispatcher {
    private final Camera camera;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends Player>> playerRenderers = new LinkedHashMap<>();

    public EntityRenderDispatcher(Camera camera) {
        this.camera = camera;
    }

    /** Host-internal: builds the registered renderers and both player renderers. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        playerRenderers.put("default", new PlayerRenderer(context, false));
        playerRenderers.put("slim", new PlayerRenderer(context, true));
    }

    /** Host-internal: the player renderers by skin model name, for EntityRenderersEvent.AddLayers. */
    public Map<String, EntityRenderer<? extends Player>> playerRenderers() {
        return playerRenderers;
    }

    /** Host-internal: the renderer for an entity; players use their skin model's renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> rendererFor(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** cameraOrientation */
    public Quaternionf m_253208_() {
        return camera.m_253121_();
    }

    /** distanceToSqr from the camera */
    public double m_114471_(Entity entity) {
        return entity.m_20275_(camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_);
    }
}
