package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Stand-in for the host's Minecraft client singleton: player, level, open screen, options, font,
 * window and the client subsystems. The host drives it through {@link #tick()} and the input
 * methods; nothing is drawn. Only what the mod calls plus host plumbing.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** crosshairPickEntity */
    public Entity f_91076_;
    /** hitResult */
    public HitResult f_91077_;
    /** gameMode, set while in a level */
    public MultiPlayerGameMode f_91072_;
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockColors blockColors = new BlockColors();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_());
    private ClientPacketListener connection;
    private EntityModelSet entityModels;
    private EntityRendererProvider.Context rendererContext;

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /**
     * setScreen: Forge's ScreenEvent.Opening may veto a new screen; the old screen is told it was
     * removed and the new one is initialised at the gui-scaled window size every time it is set.
     */
    public void m_91152_(Screen screen) {
        if (screen != null && MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(screen))) {
            return;
        }
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getCameraEntity: the local player. */
    public Entity m_91288_() {
        return f_91074_;
    }

    /** getProfiler */
    public ProfilerFiller m_91307_() {
        return ProfilerFiller.INACTIVE;
    }

    /** getConnection: present while in a level. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getModelManager */
    public ModelManager m_91304_() {
        return modelManager;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** getBlockColors */
    public BlockColors m_91298_() {
        return blockColors;
    }

    // ---- host plumbing ----

    /** Host-internal: enters a level with the given player (null for both leaves it). */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.connection = level == null ? null : new ClientPacketListener();
        this.f_91072_ = level == null ? null : new MultiPlayerGameMode();
        this.f_91076_ = null;
        this.f_91077_ = null;
        f_91061_.setLevel(level);
        if (level != null && player != null) {
            level.addEntity(player);
        }
    }

    /** Host-internal: bakes the registered model layers and builds the entity renderers. */
    public void createRenderers(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers,
                                Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        entityModels = new EntityModelSet(layers);
        rendererContext = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer,
                new ItemInHandRenderer(), entityModels, modelManager, f_91062_);
        entityRenderDispatcher.createRenderers(providers, rendererContext);
    }

    /** Host-internal: the baked model layers (after createRenderers). */
    public EntityModelSet entityModels() {
        return entityModels;
    }

    /** Host-internal: the renderer context (after createRenderers). */
    public EntityRendererProvider.Context rendererContext() {
        return rendererContext;
    }

    /** isPaused: a pausing screen is open. */
    public boolean isPaused() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /**
     * Host-internal client tick: ClientTickEvent START, the open screen (even a pausing one), then
     * particles and sounds unless paused, the camera and crosshair pick, then ClientTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        if (!isPaused()) {
            f_91061_.tick();
            soundManager.tick();
        }
        if (f_91073_ != null && m_91288_() != null) {
            CameraType view = f_91066_.m_92176_();
            f_91063_.m_109153_().setup(f_91073_, m_91288_(), !view.m_90612_(), view.isMirrored(), 1.0F);
            f_91063_.pick(1.0F);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Host-internal: a key went down or up. The key state is recorded; an open screen gets the
     * press, otherwise the key mappings see it (releases always reach them); then Forge's
     * InputEvent.Key is posted.
     */
    public void pressKey(int keyCode, boolean down) {
        InputConstants.setKeyDown(keyCode, down);
        if (f_91080_ != null && down) {
            f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            KeyMapping.setKey(keyCode, down);
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(keyCode, 0, down ? 1 : 0));
    }

    /** Host-internal: a typed character, for the open screen. */
    public void typeChar(char character) {
        if (f_91080_ != null) {
            f_91080_.m_5534_(character, 0);
        }
    }

    /** Host-internal: a left click at gui coordinates on the open screen (press then release). */
    public void click(double x, double y) {
        f_91067_.setPosition(x * window.m_85443_() / window.m_85445_(), y * window.m_85444_() / window.m_85446_());
        if (f_91080_ != null) {
            f_91080_.m_6375_(x, y, 0);
            if (f_91080_ != null) {
                f_91080_.m_6348_(x, y, 0);
            }
        }
    }

    /** Host-internal: renders the open screen once and returns the text it drew. */
    public List<String> renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ != null) {
            int mouseX = (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85443_());
            int mouseY = (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85444_());
            f_91080_.m_88315_(graphics, mouseX, mouseY, 0.0F);
        }
        return graphics.drawnText();
    }
}
