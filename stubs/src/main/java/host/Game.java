package host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import org.lwjgl.glfw.GLFW;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The host harness, a stand-in for the game itself: one single-player game in one process.
 * The mod is loaded once per JVM, as
 * Forge would (constructor, event subscribers, registries, capabilities, configs, attributes,
 * spawn placements, client registrations, JEI plugin); each Game then opens a world folder with a
 * server, logs the operator player in with a client mirror, and offers the actions a person has.
 * Everything the player is told is collected as translated text in {@link #told()}.
 */
public final class Game {
    public static final String PLAYER_NAME = "Dev";
    public static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes());
    private static final int OPERATOR = 4;
    /** Blocks a walking player covers each tick per point of movement speed (4.317 a second at 0.1). */
    private static final double WALK_BLOCKS_PER_SPEED = 4.317D / 20.0D / 0.1D;

    private static boolean modLoaded;
    private static final List<Class<?>> MOD_CLASSES = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final List<NamedGuiOverlay> OVERLAYS_BELOW = new ArrayList<>();
    private static final List<NamedGuiOverlay> OVERLAYS_ABOVE = new ArrayList<>();
    private static final HostJei JEI = new HostJei();

    private final Path worldDir;
    private final MinecraftServer server;
    private final List<String> told = new ArrayList<>();
    private Consumer<String> echo = line -> { };
    private ServerPlayer player;
    private ClientLevel clientLevel;
    private LocalPlayer localPlayer;

    /** Loads the mod (first time only) and starts the server on {@code worldDir}; nobody is logged in yet. */
    public Game(Path worldDir) {
        this.worldDir = worldDir.toAbsolutePath();
        Path configDir = this.worldDir.resolve("config");
        if (modLoaded) {
            ModLoadingContext.reloadConfigs(configDir);
        } else {
            ModLoadingContext.configDir = configDir;
            loadMod();
            modLoaded = true;
        }
        ServerPlayer.messageSink = (target, text) -> tell(target.m_20148_().equals(PLAYER_UUID) ? text
                : "[to " + target.m_36316_().getName() + "] " + text);
        LocalPlayer.messageSink = this::tell;
        this.server = new MinecraftServer(this.worldDir.toFile());
        HostNetwork.clear();
        HostNetwork.setLocalPlayer(() -> player);
    }

    /** Sends every told line to {@code echo} as well (the launcher prints them). */
    public Game echo(Consumer<String> echo) {
        this.echo = echo;
        return this;
    }

    // ---- mod loading ----

    private static void loadMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        for (Class<?> type : scanModClasses()) {
            if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(Mod.EventBusSubscriber.class)
                    || type.isAnnotationPresent(JeiPlugin.class)) {
                MOD_CLASSES.add(type);
            }
        }
        Class<?> modClass = MOD_CLASSES.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class next to META-INF/mods.toml"));
        ModLoadingContext.activeModId = modClass.getAnnotation(Mod.class).value();
        newInstance(modClass);
        // The game's bootstrap has made the vanilla blocks, items and entity types before any lookup by id.
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType")) {
            try {
                Class.forName(vanilla, true, Game.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Forge registers the automatic subscribers once the mod object exists; this process is the client dist.
        for (Class<?> type : MOD_CLASSES) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : forgeBus).register(type);
            }
        }
        for (ForgeRegistry<?> registry : ForgeRegistries.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityAttributeCreationEvent(AttributeSupplier.defaults()));
        modBus.post(new SpawnPlacementRegisterEvent(new SpawnPlacementRegisterEvent.Sink() {
            @Override
            public <T extends Entity> void accept(EntityType<T> type, SpawnPlacements.Type placement, Heightmap.Types heightmap,
                                                  SpawnPlacements.SpawnPredicate<T> predicate,
                                                  SpawnPlacementRegisterEvent.Operation operation) {
                SpawnPlacements.register(type, placement, heightmap, predicate);
            }
        }));
        loadClient(modBus);
        for (Class<?> type : MOD_CLASSES) {
            if (type.isAnnotationPresent(JeiPlugin.class)) {
                JEI.load((IModPlugin) newInstance(type));
            }
        }
    }

    private static void loadClient(IEventBus modBus) {
        Minecraft minecraft = Minecraft.m_91087_();
        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        modBus.post(new RegisterGuiOverlaysEvent(OVERLAYS_BELOW, OVERLAYS_ABOVE));
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(renderers));
        minecraft.createRenderers(layers, renderers);
        modBus.post(new EntityRenderersEvent.AddLayers(minecraft.m_91290_().playerRenderers(), minecraft.entityModels(),
                minecraft.rendererContext()));
        Map<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> particles = new LinkedHashMap<>();
        modBus.post(new RegisterParticleProvidersEvent(particles));
        minecraft.f_91061_.registerProviders(particles);
        Set<ResourceLocation> models = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(models));
        minecraft.m_91304_().loadAdditional(models);
        modBus.post(new FMLClientSetupEvent());
    }

    /** Every class in the classpath root (folder or jar) that holds META-INF/mods.toml. */
    private static List<Class<?>> scanModClasses() {
        ClassLoader loader = Game.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                if (url.openConnection() instanceof JarURLConnection jar) {
                    for (JarEntry entry : Collections.list(jar.getJarFile().entries())) {
                        names.add(entry.getName());
                    }
                } else {
                    Path root = Path.of(url.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(file -> names.add(root.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".class") || name.endsWith("module-info.class")) continue;
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // Classes that cannot link (e.g. mixins naming host internals) carry no annotations we read.
            }
        }
        return classes;
    }

    private static Object newInstance(Class<?> type) {
        try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    // ---- session ----

    /** Logs the operator player in: saved data is read back, the client gets its mirror. */
    public void login() {
        if (player != null) throw new IllegalStateException("Already logged in");
        ServerLevel level = server.m_129783_();
        GameProfile profile = new GameProfile(PLAYER_UUID, PLAYER_NAME);
        player = new ServerPlayer(server, level, profile);
        player.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        clientLevel = new ClientLevel(level.m_46472_());
        localPlayer = newLocalPlayer();
        Minecraft.m_91087_().setLevel(clientLevel, localPlayer);
        server.m_6846_().placeNewPlayer(player, level);
        HostNetwork.deliverPending();
        mirror();
    }

    private LocalPlayer newLocalPlayer() {
        LocalPlayer local = new LocalPlayer(clientLevel, player.m_36316_());
        local.setId(player.m_19879_());
        local.copyStateFrom(player);
        player.setClientPlayer(local);
        return local;
    }

    /**
     * Host-internal: logs another named player in, server side only (it has no client). What it is
     * told is collected too, marked "[to NAME]".
     */
    public ServerPlayer loginOther(String name) {
        ServerLevel level = server.m_129783_();
        ServerPlayer other = new ServerPlayer(server, level,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
        other.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        server.m_6846_().placeNewPlayer(other, level);
        settle();
        return other;
    }

    /** Host-internal: saves and logs out a player logged in by {@link #loginOther}. */
    public void logoutOther(String name) {
        server.m_6846_().remove(other(name));
        settle();
    }

    /** Runs a command line as a player logged in by {@link #loginOther}; returns what was told meanwhile. */
    public List<String> commandAs(String name, String line) {
        int mark = told.size();
        server.getCommands().performCommand(new CommandSourceStack(other(name), OPERATOR,
                component -> tell("[to " + name + "] " + component.getString())), line);
        settle();
        return toldSince(mark);
    }

    private ServerPlayer other(String name) {
        ServerPlayer other = server.m_6846_().m_11255_(name);
        if (other == null || other == player) throw new IllegalArgumentException("No other player " + name);
        return other;
    }

    /** Saves and logs the player out; the client leaves its level. */
    public void logout() {
        if (player == null) return;
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.m_6846_().remove(player);
        player.setClientPlayer(null);
        minecraft.setLevel(null, null);
        HostNetwork.clear();
        player = null;
        localPlayer = null;
        clientLevel = null;
    }

    /** Save, log out and log in again as a new player object (no Clone event). */
    public void relog() {
        logout();
        login();
    }

    /** Dies if still alive, then respawns: a new player object, PlayerEvent.Clone with wasDeath. */
    public void respawn() {
        ServerPlayer old = requirePlayer();
        if (old.m_6084_()) {
            old.m_6469_(old.m_269291_().genericKill(), Float.MAX_VALUE);
            if (old.m_6084_()) {
                old.m_21153_(0.0F);
                old.m_6667_(old.m_269291_().genericKill());
            }
        }
        ServerLevel level = server.m_129783_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        fresh.setId(old.m_19879_());
        fresh.restoreFrom(old, false);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        old.m_284548_().removeEntity(old);
        old.setClientPlayer(null);
        server.m_6846_().replacePlayer(old, fresh);
        fresh.m_7678_(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        player = fresh;
        level.addEntity(fresh);
        Minecraft.m_91087_().m_91152_(null);
        rejoinClient(level);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        settle();
    }

    /**
     * Moves the player to the dimension (overworld, the_nether, the_end) as a portal would, though
     * none is needed: out of its level and into the other at the same x and z, on the ground; the
     * client follows; then PlayerChangedDimensionEvent.
     */
    public void changeDimension(String id) {
        ServerPlayer self = requirePlayer();
        ServerLevel from = self.m_284548_();
        ServerLevel to = null;
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_46472_().m_135782_().m_135815_().equals(id)) to = level;
        }
        if (to == null) throw new IllegalArgumentException("Unknown dimension " + id + " (overworld, the_nether, the_end)");
        if (to == from) return;
        from.removeEntity(self);
        self.m_6027_(self.m_20185_(), to.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(self.m_20185_()), (int) Math.floor(self.m_20189_())), self.m_20189_());
        to.addEntity(self);
        rejoinClient(to);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(self, from.m_46472_(), to.m_46472_()));
        settle();
    }

    /**
     * The client's side of a respawn or a dimension change: a new local player, in a new client
     * level when the dimension changed. As in the game, it is the client's player before it enters
     * the level.
     */
    private void rejoinClient(ServerLevel level) {
        Minecraft minecraft = Minecraft.m_91087_();
        clientLevel.removeEntity(localPlayer);
        localPlayer = newLocalPlayer();
        if (clientLevel.m_46472_() != level.m_46472_()) {
            clientLevel = new ClientLevel(level.m_46472_());
            minecraft.setLevel(clientLevel, localPlayer);
        } else {
            minecraft.f_91074_ = localPlayer;
            clientLevel.addEntity(localPlayer);
        }
    }

    /** Logs out and saves the level data; a new Game on the same folder loads it all back. */
    public void quit() {
        logout();
        server.saveAll();
    }

    // ---- time ----

    /**
     * Runs {@code ticks} game ticks: server tick, network, client mirrors, client level and client
     * tick, network. A pausing screen stops the server and the client level, as in single player.
     */
    public void tick(int ticks) {
        Minecraft minecraft = Minecraft.m_91087_();
        for (int i = 0; i < ticks; i++) {
            boolean paused = minecraft.isPaused();
            // A held sprint key makes the player sprint; the real client reports this to the server.
            if (player != null) player.m_6858_(minecraft.f_91066_.f_92091_.m_90857_());
            if (!paused) {
                server.tickServer();
            }
            HostNetwork.deliverPending();
            mirror();
            if (!paused && clientLevel != null) {
                clientLevel.tick();
            }
            minecraft.tick();
            HostNetwork.deliverPending();
            frame();
        }
    }

    /**
     * Host-internal: draws one frame after the client tick, as the game's render loop would (nothing
     * is drawn): the entities in view through their renderers (name tag event first), the level
     * stage events, the live particles, then the HUD.
     */
    public void frame() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (clientLevel == null || localPlayer == null || minecraft.m_91288_() == null) return;
        Camera camera = minecraft.f_91063_.m_109153_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        minecraft.f_91062_.worldText().clear();
        for (Entity entity : List.copyOf(clientLevel.allEntities())) {
            if (entity == minecraft.m_91288_() && !camera.m_90593_()) continue;
            if (entity.m_20182_().m_82557_(camera.m_90583_()) > 64.0D * 64.0D) continue;
            EntityRenderer<? super Entity> renderer = minecraft.m_91290_().rendererFor(entity);
            if (renderer == null) continue;
            MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(entity, entity.m_5446_()));
            renderer.m_7392_(entity, entity.m_146908_(), 1.0F, new PoseStack(), buffers, 0xF000F0);
        }
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                for (Particle particle : List.copyOf(minecraft.f_91061_.particles())) {
                    particle.m_5744_(buffers.m_6299_(null), camera, 1.0F);
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), 1.0F, camera));
        }
        renderHud(new GuiGraphics());
    }

    /**
     * Host-internal: the HUD pass: RenderGuiEvent.Pre may skip it all; then the overlays registered
     * below, the vanilla ones (drawing nothing here), and those above, each between its
     * RenderGuiOverlayEvent Pre (which may skip it) and Post.
     */
    private void renderHud(GuiGraphics graphics) {
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre())) return;
        Window window = Minecraft.m_91087_().m_91268_();
        List<NamedGuiOverlay> overlays = new ArrayList<>(OVERLAYS_BELOW);
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values()) {
            overlays.add(new NamedGuiOverlay(vanilla.id(), (gui, g, partialTick, width, height) -> { }));
        }
        overlays.addAll(OVERLAYS_ABOVE);
        ForgeGui gui = new ForgeGui();
        for (NamedGuiOverlay overlay : overlays) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, overlay))) continue;
            overlay.overlay().render(gui, graphics, 1.0F, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, overlay));
        }
    }

    /** Client copies of the entities of the player's level: same id and UUID, state copied each tick. */
    private void mirror() {
        if (player == null) return;
        ServerLevel level = player.m_284548_();
        for (Entity source : level.allEntities()) {
            if (source.m_213877_()) continue;
            Entity copy = clientLevel.m_6815_(source.m_19879_());
            if (copy == null) {
                if (source instanceof Player) continue;
                copy = source.m_6095_().m_20615_(clientLevel);
                if (copy == null) continue;
                copy.setId(source.m_19879_());
                copy.setUUID(source.m_20148_());
                copy.copyStateFrom(source);
                if (!clientLevel.addEntity(copy)) continue;
            }
            if (copy == localPlayer) {
                // The client owns its view: its turn reaches the server as a movement packet would.
                source.m_146922_(copy.m_146908_());
                source.m_146926_(copy.m_146909_());
            }
            copy.copyStateFrom(source);
        }
        for (Entity copy : clientLevel.allEntities()) {
            Entity source = level.m_6815_(copy.m_19879_());
            if (copy != localPlayer && (source == null || source.m_213877_())) {
                clientLevel.removeEntity(copy);
            }
        }
    }

    private void settle() {
        HostNetwork.deliverPending();
        mirror();
    }

    // ---- what the player is told ----

    private void tell(String line) {
        told.add(line);
        echo.accept(line);
    }

    /** Every line the player was told so far (system, command feedback, chat, action bar), translated. */
    public List<String> told() {
        return told;
    }

    /** The lines told since {@code mark} (a previous {@code told().size()}). */
    public List<String> toldSince(int mark) {
        return List.copyOf(told.subList(mark, told.size()));
    }

    // ---- actions ----

    /** Runs a command line as the operator player; returns what the player was told meanwhile. */
    public List<String> command(String line) {
        int mark = told.size();
        ServerPlayer self = requirePlayer();
        server.getCommands().performCommand(new CommandSourceStack(self, OPERATOR, this::tellComponent), line);
        settle();
        return toldSince(mark);
    }

    private void tellComponent(Component component) {
        tell(component.getString());
    }

    /** Says a chat line: ServerChatEvent may take it over, otherwise everyone sees {@code <name> text}. */
    public void chat(String text) {
        ServerPlayer self = requirePlayer();
        Component message = Component.m_237113_(text);
        if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(self, message))) {
            server.m_6846_().m_240416_(Component.m_237113_("<" + PLAYER_NAME + "> " + text), false);
        }
        settle();
    }

    /** The registered key mappings. */
    public static List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(KEY_MAPPINGS);
    }

    /**
     * Key code for a mapping name (full, or its last dotted part), a named key (escape, enter, tab,
     * backspace, f5) or a single letter/digit.
     */
    public static int keyCode(String name) {
        for (KeyMapping mapping : sprintAnd(KEY_MAPPINGS)) {
            String id = mapping.name();
            if (id.equalsIgnoreCase(name) || id.toLowerCase().endsWith("." + name.toLowerCase())) {
                return mapping.getKey().m_84873_();
            }
        }
        switch (name.toLowerCase()) {
            case "escape", "esc": return GLFW.GLFW_KEY_ESCAPE;
            case "enter": return GLFW.GLFW_KEY_ENTER;
            case "tab": return GLFW.GLFW_KEY_TAB;
            case "backspace": return GLFW.GLFW_KEY_BACKSPACE;
            case "f5": return GLFW.GLFW_KEY_F5;
            default:
                if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
                    return Character.toUpperCase(name.charAt(0));
                }
                throw new IllegalArgumentException("Unknown key " + name);
        }
    }

    /** The mod's mappings plus vanilla sprint (key "sprint"), which burst speed reads. */
    private static List<KeyMapping> sprintAnd(List<KeyMapping> mappings) {
        List<KeyMapping> all = new ArrayList<>(mappings);
        all.add(Minecraft.m_91087_().f_91066_.f_92091_);
        return all;
    }

    /** Presses and releases a key, then runs one tick so the client reacts. */
    public void pressKey(String name) {
        int code = keyCode(name);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.pressKey(code, true);
        minecraft.pressKey(code, false);
        tick(1);
    }

    /** Holds a key down or lets it go (no tick). */
    public void holdKey(String name, boolean down) {
        Minecraft.m_91087_().pressKey(keyCode(name), down);
    }

    /** The open screen, or null. */
    public Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    /** The open screen's visible widgets, in the order the screen added them. */
    public List<AbstractWidget> widgets() {
        Screen screen = screen();
        List<AbstractWidget> visible = new ArrayList<>();
        if (screen != null) {
            for (AbstractWidget widget : screen.widgets()) {
                if (widget.f_93624_) visible.add(widget);
            }
        }
        return visible;
    }

    /**
     * What is on show: the open screen's name, its visible widgets numbered for {@link #click},
     * then the text it draws; with no screen, the text the HUD overlays draw.
     */
    public List<String> describeScreen() {
        List<String> lines = new ArrayList<>();
        Minecraft minecraft = Minecraft.m_91087_();
        Screen screen = screen();
        if (screen == null) {
            lines.add("No screen open; HUD:");
            GuiGraphics graphics = new GuiGraphics();
            if (localPlayer != null) {
                renderHud(graphics);
                lines.add(String.format("  view | %s yaw %.1f pitch %.1f", minecraft.f_91066_.m_92176_(),
                        localPlayer.m_146908_(), localPlayer.m_146909_()));
            }
            graphics.drawnText().forEach(text -> lines.add("  | " + text));
            minecraft.f_91062_.worldText().forEach(text -> lines.add("  world | " + text));
            minecraft.m_91106_().playing().forEach(sound -> lines.add("  sound | " + sound.getClass().getSimpleName()));
            describeParticles(minecraft.f_91061_.particles()).forEach(line -> lines.add("  particles | " + line));
            return lines;
        }
        lines.add("Screen: " + screen.getClass().getSimpleName());
        minecraft.renderScreen();
        List<AbstractWidget> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            StringBuilder line = new StringBuilder("  [" + i + "] " + widget.getClass().getSimpleName()
                    + " \"" + widget.m_6035_().getString() + "\"");
            if (widget instanceof EditBox box) line.append(" value=\"").append(box.m_94155_()).append('"');
            if (!widget.f_93623_) line.append(" (inactive)");
            if (widget.m_93696_()) line.append(" (focused)");
            lines.add(line.toString());
        }
        minecraft.renderScreen().forEach(text -> lines.add("  | " + text));
        return lines;
    }

    /**
     * The live particles by kind, each kind in clusters of particles within 4 blocks of the
     * cluster's first: how many, and around which point (their mean position).
     */
    private static List<String> describeParticles(List<Particle> particles) {
        Map<String, List<List<Vec3>>> kinds = new java.util.TreeMap<>();
        for (Particle particle : particles) {
            List<List<Vec3>> clusters = kinds.computeIfAbsent(particle.getClass().getSimpleName(), kind -> new ArrayList<>());
            Vec3 at = particle.position();
            List<Vec3> cluster = clusters.stream().filter(c -> c.get(0).m_82557_(at) <= 16.0D).findFirst().orElse(null);
            if (cluster == null) clusters.add(cluster = new ArrayList<>());
            cluster.add(at);
        }
        List<String> lines = new ArrayList<>();
        kinds.forEach((kind, clusters) -> clusters.forEach(cluster -> {
            double x = 0.0D, y = 0.0D, z = 0.0D;
            for (Vec3 at : cluster) {
                x += at.f_82479_ / cluster.size();
                y += at.f_82480_ / cluster.size();
                z += at.f_82481_ / cluster.size();
            }
            lines.add(String.format("%s x%d around %.1f %.1f %.1f", kind, cluster.size(), x, y, z));
        }));
        return lines;
    }

    /** Clicks the centre of visible widget {@code index}, then lets the network deliver. */
    public void click(int index) {
        // A frame is drawn before anyone can click: the screen updates its widgets when it renders.
        Minecraft.m_91087_().renderScreen();
        AbstractWidget widget = widgets().get(index);
        Minecraft.m_91087_().click(widget.m_252754_() + widget.m_5711_() / 2.0D, widget.m_252907_() + widget.m_93694_() / 2.0D);
        settle();
    }

    /** Clicks screen point (x, y), for what is drawn rather than a widget (a colour wheel, a slider). */
    public void clickAt(double x, double y) {
        Minecraft.m_91087_().renderScreen();
        Minecraft.m_91087_().click(x, y);
        settle();
    }

    /** Moves the mouse to screen point (x, y) without clicking, as when pointing at a wheel. */
    public void point(double x, double y) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91067_.setPosition(x * minecraft.m_91268_().m_85443_() / minecraft.m_91268_().m_85445_(),
                y * minecraft.m_91268_().m_85444_() / minecraft.m_91268_().m_85446_());
        minecraft.renderScreen();
    }

    /** Turns the mouse wheel by delta with the pointer at screen point (x, y); positive turns scroll up. */
    public void scroll(double x, double y, double delta) {
        point(x, y);
        if (screen() != null) screen().m_6050_(x, y, delta);
        settle();
    }

    /** Types text into the open screen (its focused field). */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            Minecraft.m_91087_().typeChar(c);
        }
        settle();
    }

    /** Host-internal: the server menu behind the open container screen (slots are clicked there). */
    private AbstractContainerMenu openMenu() {
        if (!(screen() instanceof AbstractContainerScreen<?>)) throw new IllegalStateException("No container screen open");
        return requirePlayer().f_36096_;
    }

    /** The open menu's filled slots by index, then the stack on the cursor. */
    public List<String> describeMenu() {
        AbstractContainerMenu menu = openMenu();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            ItemStack stack = menu.f_38839_.get(i).m_7993_();
            if (!stack.m_41619_()) lines.add("  slot " + i + ": " + stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        }
        ItemStack carried = menu.m_142621_();
        lines.add("  cursor: " + (carried.m_41619_() ? "empty" : carried.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(carried.m_41720_())));
        return lines;
    }

    /**
     * Clicks slot {@code index} of the open menu: a shift-click moves its stack; a left click picks the
     * stack up, puts the cursor stack down, merges it or swaps the two, as the host's menus do.
     */
    public void clickSlot(int index, boolean shift) {
        AbstractContainerMenu menu = openMenu();
        ServerPlayer self = requirePlayer();
        Slot slot = menu.f_38839_.get(index);
        ItemStack carried = menu.m_142621_();
        ItemStack there = slot.m_7993_();
        if (shift) {
            menu.m_7648_(self, index);
        } else if (carried.m_41619_()) {
            if (!there.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_142406_(self, there);
                menu.m_142503_(there);
            }
        } else if (slot.m_5857_(carried)) {
            if (there.m_41619_()) {
                slot.m_5852_(carried);
                menu.m_142503_(ItemStack.f_41583_);
            } else if (ItemStack.m_150942_(carried, there)) {
                int amount = Math.min(carried.m_41613_(), there.maxStackSize() - there.m_41613_());
                there.grow(amount);
                carried.m_41774_(amount);
                slot.m_6654_();
            } else {
                slot.m_5852_(carried);
                menu.m_142503_(there);
            }
        }
        settle();
    }

    /** Item by id; a bare path means the mod's item, else minecraft's. */
    public static Item item(String id) {
        return lookup(ForgeRegistries.ITEMS::getValue, id, "item");
    }

    /** Entity type by id, like {@link #item}. */
    public static EntityType<?> entityType(String id) {
        return lookup(ForgeRegistries.ENTITY_TYPES::getValue, id, "entity type");
    }

    private static <T> T lookup(java.util.function.Function<ResourceLocation, T> registry, String id, String what) {
        List<ResourceLocation> keys = id.contains(":") ? List.of(ResourceLocation.m_135820_(id))
                : List.of(ResourceLocation.fromNamespaceAndPath(ModLoadingContext.activeModId, id),
                ResourceLocation.fromNamespaceAndPath("minecraft", id));
        for (ResourceLocation key : keys) {
            T value = registry.apply(key);
            if (value != null) return value;
        }
        throw new IllegalArgumentException("Unknown " + what + " " + id);
    }

    /** Puts items into the player's inventory (what does not fit is dropped). */
    public void give(String id, int count) {
        ServerPlayer self = requirePlayer();
        ItemStack stack = new ItemStack(item(id), count);
        if (!self.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
            self.m_36176_(stack, false);
        }
        settle();
    }

    /** Selects hotbar slot 0-8 on both sides. */
    public void hold(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot 0-8");
        requirePlayer().m_150109_().f_35977_ = slot;
        localPlayer.m_150109_().f_35977_ = slot;
        requirePlayer().stopUsingItem();
        settle();
    }

    /**
     * Walks the player toward (x, z) as its client would move it, a step each tick at its movement
     * speed (0.1, the default, walks 4.317 blocks a second, as in the game), facing the way it goes;
     * height is kept. Stops on arrival, on death, when a screen is open, or when a step brings it no
     * closer.
     */
    public void walk(double x, double z) {
        double left = Double.MAX_VALUE;
        while (player != null && player.m_6084_() && screen() == null) {
            double dx = x - player.m_20185_();
            double dz = z - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance < 1.0E-3D || distance >= left) return;
            left = distance;
            double scale = Math.min(1.0D, player.m_21133_(Attributes.f_22279_) * WALK_BLOCKS_PER_SPEED / distance);
            player.m_6034_(player.m_20185_() + dx * scale, player.m_20186_(), player.m_20189_() + dz * scale);
            localPlayer.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
            tick(1);
        }
    }

    /** Right-clicks with the held item: on the client, then on the server (use durations run with ticks). */
    public void use() {
        useItem(localPlayer, clientLevel);
        useItem(requirePlayer(), player.m_284548_());
        settle();
    }

    private static void useItem(Player user, Level level) {
        ItemStack stack = user.m_21120_(InteractionHand.MAIN_HAND);
        if (stack.m_41619_() || user.m_36335_().m_41519_(stack.m_41720_())) return;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(user))) return;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(level, user, InteractionHand.MAIN_HAND);
        if (result.getObject() != stack) {
            user.m_21008_(InteractionHand.MAIN_HAND, result.getObject());
        }
    }

    /**
     * Right-clicks the block at the position: a block there is used; an empty cell takes the held
     * block item.
     */
    public void useBlock(int x, int y, int z) {
        ServerPlayer self = requirePlayer();
        ServerLevel level = self.m_284548_();
        BlockPos pos = new BlockPos(x, y, z);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(self))) {
            settle();
            return;
        }
        BlockState state = level.m_8055_(pos);
        ItemStack held = self.m_21120_(InteractionHand.MAIN_HAND);
        if (!state.m_60795_()) {
            BlockHitResult hit = new BlockHitResult(new Vec3(x + 0.5D, y + 1.0D, z + 0.5D), Direction.UP, pos, false);
            if (state.m_60734_().m_6227_(state, level, pos, self, InteractionHand.MAIN_HAND, hit) == InteractionResult.PASS
                    && held.m_41720_() instanceof ForgeSpawnEggItem egg) {
                // A block that does nothing with the click lets a held spawn egg hatch on top of it.
                hatch(egg.entityType(), level, x + 0.5D, y + 1.0D, z + 0.5D);
                if (!self.m_7500_()) held.m_41774_(1);
            }
        } else if (held.m_41720_() instanceof BlockItem blockItem) {
            level.m_7731_(pos, blockItem.getBlock().m_49966_(), 3);
            if (!self.m_7500_()) held.m_41774_(1);
        }
        settle();
    }

    /**
     * Breaks the block at the position as a survival player's left click: the block goes (its
     * block entity's onRemove runs) and what its loot table {@code data/NS/loot_tables/blocks/ID.json}
     * names falls as item entities; a creative player gets no drops.
     */
    public void breakBlock(int x, int y, int z) {
        ServerPlayer self = requirePlayer();
        ServerLevel level = self.m_284548_();
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return;
        // Forge asks its listeners first; a canceled break keeps the block.
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(state, self))) return;
        level.m_7731_(pos, net.minecraft.world.level.block.Blocks.AIR.m_49966_(), 3);
        if (!self.m_7500_()) {
            for (ItemStack drop : blockDrops(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))) {
                level.m_7967_(new ItemEntity(level, x + 0.5D, y + 0.5D, z + 0.5D, drop));
            }
        }
        settle();
    }

    /** The item entries of a block loot table, one roll each; conditions are not checked. */
    private static List<ItemStack> blockDrops(ResourceLocation block) {
        List<ItemStack> drops = new ArrayList<>();
        String path = "data/" + block.m_135827_() + "/loot_tables/blocks/" + block.m_135815_() + ".json";
        try (var in = Game.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return drops;
            var table = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            for (var pool : table.getAsJsonArray("pools")) {
                for (var entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    var object = entry.getAsJsonObject();
                    if (object.get("type").getAsString().equals("minecraft:item")) {
                        drops.add(new ItemStack(item(object.get("name").getAsString())));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    /** Spawns a mob of the type two blocks east of the player, as a spawn egg would. */
    public Entity spawn(String typeId) {
        ServerPlayer self = requirePlayer();
        ServerLevel level = self.m_284548_();
        Entity entity = hatch(entityType(typeId), level, self.m_20185_() + 2.0D, self.m_20186_(), self.m_20189_());
        settle();
        return entity;
    }

    /** Puts a new entity of the type in the level as a spawn egg does. */
    private static Entity hatch(EntityType<?> type, ServerLevel level, double x, double y, double z) {
        Entity entity = type.m_20615_(level);
        if (entity == null) throw new IllegalArgumentException("Cannot create " + type);
        entity.m_7678_(x, y, z, 0.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(BlockPos.m_274446_(entity.m_20182_())), MobSpawnType.SPAWN_EGG, null, null);
        }
        level.m_7967_(entity);
        return entity;
    }

    /** The entities of the player's level other than the player. */
    public List<Entity> entities() {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : requirePlayer().m_284548_().allEntities()) {
            if (entity != player && !entity.m_213877_()) list.add(entity);
        }
        return list;
    }

    /** One line per entity: id, name, position, health and the item in its main hand. */
    public List<String> describeEntities() {
        List<String> lines = new ArrayList<>();
        for (Entity entity : entities()) {
            String health = entity instanceof LivingEntity living
                    ? String.format(" health %.1f/%.1f", living.m_21223_(), living.m_21233_())
                    + (living.m_21205_().m_41619_() ? "" : " holding " + ForgeRegistries.ITEMS.getKey(living.m_21205_().m_41720_()))
                    : entity instanceof ItemEntity drop ? " " + drop.m_32055_().m_41613_() + " "
                    + ForgeRegistries.ITEMS.getKey(drop.m_32055_().m_41720_()) : "";
            lines.add(String.format("  #%d %s at %.1f %.1f %.1f%s", entity.m_19879_(), entity.m_7755_().getString(),
                    entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), health));
        }
        return lines;
    }

    private Entity entity(int id) {
        Entity entity = requirePlayer().m_284548_().m_6815_(id);
        if (entity == null || entity == player) throw new IllegalArgumentException("No entity #" + id);
        return entity;
    }

    /** A melee hit on the entity. */
    public void attack(int id) {
        requirePlayer().attack(entity(id));
        settle();
    }

    /** Right-clicks the entity: on its client copy, then on the server. */
    public void interact(int id) {
        Entity target = entity(id);
        Entity copy = clientLevel.m_6815_(id);
        if (copy != null) interactWith(localPlayer, copy);
        interactWith(requirePlayer(), target);
        settle();
    }

    private static void interactWith(Player user, Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(user))) return;
        if (target instanceof Mob mob) mob.interact(user, InteractionHand.MAIN_HAND);
    }

    // ---- access ----

    public MinecraftServer server() {
        return server;
    }

    /** The server-side player (null while logged out). */
    public ServerPlayer player() {
        return player;
    }

    public LocalPlayer localPlayer() {
        return localPlayer;
    }

    public ClientLevel clientLevel() {
        return clientLevel;
    }

    public Path worldDir() {
        return worldDir;
    }

    /** What the JEI plugin registered. */
    public static HostJei jei() {
        return JEI;
    }

    private ServerPlayer requirePlayer() {
        if (player == null) throw new IllegalStateException("Not logged in");
        return player;
    }
}
