/*
 * Wires the mod's client side into Forge through two static event subscribers. The outer class
 * handles one-time mod-bus registration: GUI overlays, key mappings, the cauldron screen, entity
 * renderers, model layers, extra models, player render layers and particle providers. The nested
 * ForgeBus class handles per-frame and per-tick game events. Several ForgeBus handlers come in
 * Pre/Post pairs whose priorities fix their order around player rendering. Client caches and
 * controllers (ClientCultivationCache, AuraRenderManager, ClientTargetLockController and others)
 * are shared state here: the handlers fill, tick and clear them as keys are pressed, entities
 * leave and the session ends.
 */
package com.example.xianxia_cultivation.client;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.client.animation.CultivationAnimationController;
import com.example.xianxia_cultivation.client.aura.AuraRenderManager;
import com.example.xianxia_cultivation.client.breakthrough.BreakthroughEffectManager;
import com.example.xianxia_cultivation.client.camera.ClientCameraController;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;
import com.example.xianxia_cultivation.client.damage.ClientDamageNumbers;
import com.example.xianxia_cultivation.client.damage.DamageNumberRenderer;
import com.example.xianxia_cultivation.client.effect.ClientAdvancementEffects;
import com.example.xianxia_cultivation.client.hud.ClientDaoGainNotification;
import com.example.xianxia_cultivation.client.hud.CultivationHudOverlay;
import com.example.xianxia_cultivation.client.hud.RpgCrosshairOverlay;
import com.example.xianxia_cultivation.client.hud.SwordFlightHotbarOverlay;
import com.example.xianxia_cultivation.client.model.CultivatorArmorModel;
import com.example.xianxia_cultivation.client.model.CultivatorPlayerModel;
import com.example.xianxia_cultivation.client.model.CustomSwordBoardModel;
import com.example.xianxia_cultivation.client.model.DragonHornsModel;
import com.example.xianxia_cultivation.client.particle.AuraWispParticle;
import com.example.xianxia_cultivation.client.particle.QiAuraColumnParticle;
import com.example.xianxia_cultivation.client.particle.QiAuraDebrisParticle;
import com.example.xianxia_cultivation.client.particle.QiAuraGroundRingParticle;
import com.example.xianxia_cultivation.client.particle.QiAuraParticle;
import com.example.xianxia_cultivation.client.particle.QiAuraShardParticle;
import com.example.xianxia_cultivation.client.particle.QiSuppressionParticle;
import com.example.xianxia_cultivation.client.render.AnciaoDesconhecidoRenderer;
import com.example.xianxia_cultivation.client.render.BodyModelRenderManager;
import com.example.xianxia_cultivation.client.render.DemonicCultivatorRenderer;
import com.example.xianxia_cultivation.client.render.OrthodoxCultivatorRenderer;
import com.example.xianxia_cultivation.client.render.SwordFlightRenderState;
import com.example.xianxia_cultivation.client.render.WanderingCultivatorRenderer;
import com.example.xianxia_cultivation.client.render.layer.AuraBackHaloLayer;
import com.example.xianxia_cultivation.client.render.layer.BodyTypeArmorLayer;
import com.example.xianxia_cultivation.client.render.layer.DragonHornsLayer;
import com.example.xianxia_cultivation.client.render.layer.QiFistRenderLayer;
import com.example.xianxia_cultivation.client.render.layer.SwordFlightItemInHandLayer;
import com.example.xianxia_cultivation.client.render.layer.SwordFlightLimbFreezeRenderLayer;
import com.example.xianxia_cultivation.client.render.layer.SwordFlightRenderLayer;
import com.example.xianxia_cultivation.client.ritual.ConstitutionRitualEffectManager;
import com.example.xianxia_cultivation.client.screen.AlchemyCauldronScreen;
import com.example.xianxia_cultivation.client.screen.CultivationMenuScreen;
import com.example.xianxia_cultivation.client.screen.GuideMenuScreen;
import com.example.xianxia_cultivation.client.screen.NPCDialogueScreen;
import com.example.xianxia_cultivation.client.screen.PowerSelectionScreen;
import com.example.xianxia_cultivation.client.screen.SectScreen;
import com.example.xianxia_cultivation.client.sound.ClientCustomSoundEvents;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModEntities;
import com.example.xianxia_cultivation.registry.ModMenuTypes;
import com.example.xianxia_cultivation.registry.ModParticles;
import com.example.xianxia_cultivation.sect.SectRank;

import java.math.BigDecimal;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side registrations on the MOD event bus; runtime client events are handled in {@link ForgeBus}.
 */
@Mod.EventBusSubscriber(modid = "xianxia_cultivation", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientForgeEvents {

    /**
     * Private so the class is never instantiated; Forge calls its static handlers directly.
     */
    private ClientForgeEvents() {
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // The breakthrough atmosphere goes beneath every other overlay so it tints the scene
        // without covering HUD elements. The cultivation HUD and the RPG crosshair go above all
        // overlays, and the crosshair is registered after the HUD.
        event.registerBelowAll("breakthrough_atmosphere", BreakthroughEffectManager::renderOverlay);
        event.registerAboveAll("cultivation_hud", CultivationHudOverlay::render);
        event.registerAboveAll("rpg_crosshair", RpgCrosshairOverlay::render);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // Every mapping that ForgeBus polls has to be registered here, or the client never binds
        // it. Eleven mappings are registered, and each one is read in sendQiGatheringState or
        // cycleCustomCamera, or through ClientKeyMappings helpers.
        event.register(ClientKeyMappings.GATHER_QI);
        event.register(ClientKeyMappings.BREAKTHROUGH);
        event.register(ClientKeyMappings.CULTIVATION_MENU);
        event.register(ClientKeyMappings.AURA_SUPPRESSION);
        event.register(ClientKeyMappings.SKILLS_MENU);
        event.register(ClientKeyMappings.SECT_MENU);
        event.register(ClientKeyMappings.POWER_MENU);
        event.register(ClientKeyMappings.REALM_SUPPRESSION);
        event.register(ClientKeyMappings.GUIDE_MENU);
        event.register(ClientKeyMappings.SWORD_FLIGHT);
        event.register(ClientKeyMappings.TARGET_LOCK);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the call to the main thread instead of the parallel setup worker. It
        // passes the ALCHEMY_CAULDRON menu type and a factory that builds AlchemyCauldronScreen to
        // MenuScreens.m_96206_.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                ModMenuTypes.ALCHEMY_CAULDRON.get(),
                (menu, inv, title) -> new AlchemyCauldronScreen(menu, inv, title)));
    }

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each of the four custom cultivator entity types gets its own renderer, built through
        // that renderer's constructor from the context Forge supplies.
        event.registerEntityRenderer(ModEntities.WANDERING_CULTIVATOR.get(), WanderingCultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.ORTHODOX_CULTIVATOR.get(), OrthodoxCultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.DEMONIC_CULTIVATOR.get(), DemonicCultivatorRenderer::new);
        event.registerEntityRenderer(ModEntities.ANCIAO_DESCONHECIDO.get(), AnciaoDesconhecidoRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The horns definition registered here is the one addPlayerRenderLayers bakes through
        // LAYER_LOCATION when it builds each DragonHornsModel.
        event.registerLayerDefinition(DragonHornsModel.LAYER_LOCATION, DragonHornsModel::createBodyLayer);
        // Registers four definitions per BodyType: player and armor models, each with the boolean
        // flag true and false. If BodyType had three constants, that would give twelve definitions
        // plus the horns, thirteen in all.
        for (BodyType bodyType : BodyType.values()) {
            event.registerLayerDefinition(CultivatorPlayerModel.layerLocation(bodyType, false),
                    () -> CultivatorPlayerModel.createBodyLayer(bodyType, false));
            event.registerLayerDefinition(CultivatorPlayerModel.layerLocation(bodyType, true),
                    () -> CultivatorPlayerModel.createBodyLayer(bodyType, true));
            event.registerLayerDefinition(CultivatorArmorModel.layerLocation(bodyType, true),
                    () -> CultivatorArmorModel.createBodyLayer(bodyType, true));
            event.registerLayerDefinition(CultivatorArmorModel.layerLocation(bodyType, false),
                    () -> CultivatorArmorModel.createBodyLayer(bodyType, false));
        }
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Delegates to CustomSwordBoardModel so the extra model it needs is loaded along with the
        // other models.
        CustomSwordBoardModel.register(event);
    }

    @SubscribeEvent
    public static void addPlayerRenderLayers(EntityRenderersEvent.AddLayers event) {
        // Runs once for each player skin key the event offers, so every player renderer gets the
        // same layer setup.
        for (String skin : event.getSkins()) {
            // Skips any skin renderer that is not a PlayerRenderer, null included, because the
            // layer list and the layers below need one.
            if (!(event.getSkin(skin) instanceof PlayerRenderer renderer)) continue;
            // Only the exact key "slim" counts as slim; any other key is passed as false.
            boolean slim = "slim".equals(skin);
            BodyModelRenderManager.register(renderer, event.getEntityModels(), slim);
            // Strips the vanilla hand-item and armor layers from the renderer's f_115291_ list.
            // Their replacements are added just below.
            renderer.f_115291_.removeIf(layer -> layer instanceof ItemInHandLayer<?, ?>);
            renderer.f_115291_.removeIf(layer -> layer instanceof net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer<?, ?, ?>);
            // Inserting at index 0 puts a layer ahead of every existing one. The limb-freeze layer
            // is inserted second, so it ends up first and BodyTypeArmorLayer second.
            renderer.f_115291_.add(0, new BodyTypeArmorLayer(renderer, event.getEntityModels(), event.getContext().m_266367_()));
            renderer.f_115291_.add(0, new SwordFlightLimbFreezeRenderLayer(renderer));
            // These layers are added through m_115326_ after the two index-0 insertions, in the
            // order shown.
            renderer.m_115326_(new SwordFlightItemInHandLayer(renderer, event.getContext().m_234598_()));
            renderer.m_115326_(new QiFistRenderLayer(renderer));
            renderer.m_115326_(new AuraBackHaloLayer<>(renderer));
            renderer.m_115326_(new SwordFlightRenderLayer(renderer));
            // Builds a separate DragonHornsModel for each player renderer from the definition
            // registered in registerLayerDefinitions.
            DragonHornsModel hornsModel = new DragonHornsModel(event.getEntityModels().m_171103_(DragonHornsModel.LAYER_LOCATION));
            renderer.m_115326_(new DragonHornsLayer(renderer, hornsModel));
        }
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Ten colored column providers, one for each AuraColor constant, each fixed to the color
        // named by its particle type.
        event.registerSpriteSet(ModParticles.QI_AURA_GRAY.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.GRAY));
        event.registerSpriteSet(ModParticles.QI_AURA_WHITE.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.WHITE));
        event.registerSpriteSet(ModParticles.QI_AURA_BLUE.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.BLUE));
        event.registerSpriteSet(ModParticles.QI_AURA_CYAN.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.CYAN));
        event.registerSpriteSet(ModParticles.QI_AURA_GREEN.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.GREEN));
        event.registerSpriteSet(ModParticles.QI_AURA_GOLD.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.GOLD));
        event.registerSpriteSet(ModParticles.QI_AURA_ORANGE.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.ORANGE));
        event.registerSpriteSet(ModParticles.QI_AURA_RED.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.RED));
        event.registerSpriteSet(ModParticles.QI_AURA_PURPLE.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.PURPLE));
        event.registerSpriteSet(ModParticles.QI_AURA_BLACK.get(), sprites -> new QiAuraColumnParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.BLACK));
        // The plain column type uses the constructor that takes only the sprite set, with no color
        // argument.
        event.registerSpriteSet(ModParticles.QI_AURA_COLUMN.get(), QiAuraColumnParticle.Provider::new);
        event.registerSpriteSet(ModParticles.QI_AURA_GROUND_RING.get(), QiAuraGroundRingParticle.Provider::new);
        event.registerSpriteSet(ModParticles.QI_AURA_SHARD.get(), QiAuraShardParticle.Provider::new);
        event.registerSpriteSet(ModParticles.QI_AURA_DEBRIS.get(), QiAuraDebrisParticle.Provider::new);
        event.registerSpriteSet(ModParticles.AURA_WISP.get(), AuraWispParticle.Provider::new);
        // The ten fist particle types reuse QiAuraParticle.Provider with a color and the flag
        // true, so each fist color maps to its own aura color.
        event.registerSpriteSet(ModParticles.QI_FIST_GRAY.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.GRAY, true));
        event.registerSpriteSet(ModParticles.QI_FIST_WHITE.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.WHITE, true));
        event.registerSpriteSet(ModParticles.QI_FIST_BLUE.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.BLUE, true));
        event.registerSpriteSet(ModParticles.QI_FIST_CYAN.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.CYAN, true));
        event.registerSpriteSet(ModParticles.QI_FIST_GREEN.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.GREEN, true));
        event.registerSpriteSet(ModParticles.QI_FIST_GOLD.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.GOLD, true));
        event.registerSpriteSet(ModParticles.QI_FIST_ORANGE.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.ORANGE, true));
        event.registerSpriteSet(ModParticles.QI_FIST_RED.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.RED, true));
        event.registerSpriteSet(ModParticles.QI_FIST_PURPLE.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.PURPLE, true));
        event.registerSpriteSet(ModParticles.QI_FIST_BLACK.get(), sprites -> new QiAuraParticle.Provider(sprites, com.example.xianxia_cultivation.capability.AuraColor.BLACK, true));
        event.registerSpriteSet(ModParticles.QI_SUPPRESSION.get(), QiSuppressionParticle.Provider::new);
    }

    /**
     * Runtime client handlers on the FORGE bus. Pre/Post render pairs rely on their priorities:
     * HIGHEST runs before normal, and normal runs before LOWEST.
     */
    @Mod.EventBusSubscriber(modid = "xianxia_cultivation", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeBus {
        /**
         * Ids of four vanilla overlays, read once and compared by equals in the overlay handlers.
         */
        private static final net.minecraft.resources.ResourceLocation HEALTH = VanillaGuiOverlay.PLAYER_HEALTH.id();
        private static final net.minecraft.resources.ResourceLocation FOOD = VanillaGuiOverlay.FOOD_LEVEL.id();
        private static final net.minecraft.resources.ResourceLocation ARMOR = VanillaGuiOverlay.ARMOR_LEVEL.id();
        private static final net.minecraft.resources.ResourceLocation HOTBAR = VanillaGuiOverlay.HOTBAR.id();

        private ForgeBus() {
        }

        /**
         * HIGHEST priority lets this handler take the key before lower-priority listeners.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void cycleCustomCamera(net.minecraftforge.client.event.InputEvent.Key event) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Reacts only when the action code is 1 (GLFW press, so repeats and releases are
            // ignored), f_91080_ is null, and the key and scan code match the f_92103_ mapping
            // through m_90832_.
            if (event.getAction() != 1 || minecraft.f_91080_ != null || !minecraft.f_91066_.f_92103_.m_90832_(event.getKey(), event.getScanCode())) return;
            // Calls m_90859_ until it returns false, so pending results for this mapping are used
            // up here and not left for other readers. Then the custom camera cycles once per
            // press.
            while (minecraft.f_91066_.f_92103_.m_90859_()) {
            }
            ClientCameraController.cycle(minecraft);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void hideGameHudDuringNpcDialogue(RenderGuiEvent.Pre event) {
            // Cancelling the Pre event skips the whole game GUI for as long as f_91080_ holds an
            // NPCDialogueScreen.
            if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) event.setCanceled(true);
        }

        /**
         * HIGHEST priority so the body-type swap is in place before the other Pre handlers and the
         * render itself. It pairs with restoreCosmeticBodyType.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void applyCosmeticBodyType(net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
            if (event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player) {
                BodyModelRenderManager.beginRender(event.getRenderer(), player);
            }
        }

        /**
         * LOWEST priority so endRender runs after every other Post handler, including
         * restorePlayerModelAfterSwordFlight, which undoes the state beginRender set.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void restoreCosmeticBodyType(net.minecraftforge.client.event.RenderPlayerEvent.Post event) {
            if (event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer) {
                BodyModelRenderManager.endRender(event.getRenderer());
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void hideSwordFlightMainHand(net.minecraftforge.client.event.RenderHandEvent event) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Cancels only the main-hand first-person render, and only when f_91074_ exists and
            // SwordFlightRenderState says to hide that stack. Off-hand rendering is left as is.
            if (event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND
                    && minecraft.f_91074_ != null
                    && SwordFlightRenderState.shouldHideMainHandSword(minecraft.f_91074_, event.getItemStack())) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void hideSwordFlightThirdPersonItem(
                net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
            // Returns unless the entity is a client player whose m_21205_ stack
            // shouldHideMainHandSword accepts.
            if (!(event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player)
                    || !SwordFlightRenderState.shouldHideMainHandSword(player, player.m_21205_())) return;

            // Removes item-in-hand layers from the shared renderer's f_115291_ list. The second
            // test keeps SwordFlightItemInHandLayer, added in addPlayerRenderLayers, in place.
            event.getRenderer().f_115291_.removeIf(layer
                    -> layer instanceof ItemInHandLayer<?, ?>
                    && !(layer instanceof SwordFlightItemInHandLayer));
            net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model =
                    event.getRenderer().m_7200_();
            // Sets one arm-pose field to EMPTY based on m_5737_: f_102816_ when it is RIGHT,
            // f_102815_ otherwise.
            if (player.m_5737_() == net.minecraft.world.entity.HumanoidArm.RIGHT) {
                model.f_102816_ = net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY;
            } else {
                model.f_102815_ = net.minecraft.client.model.HumanoidModel.ArmPose.EMPTY;
            }
        }

        /**
         * LOWEST priority so limb freezing and tilt apply after the other Pre handlers, including
         * applyCultivationAnimation at normal priority, have adjusted the model and pose.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void freezeSwordFlightLimbsAndApplyTilt(
                net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
            if (!(event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player)
                    || !SwordFlightRenderState.isActive(player)) return;
            net.minecraft.client.model.PlayerModel<net.minecraft.client.player.AbstractClientPlayer> model =
                    event.getRenderer().m_7200_();
            SwordFlightLimbFreezeRenderLayer.prepareForRender(model);
            // Calls m_85836_ on the pose stack before the tilt so the change stays inside a block.
            // restorePlayerModelAfterSwordFlight closes it with m_85849_ under the same isActive
            // test, and the two stay balanced only while isActive gives the same answer in Pre and
            // Post.
            event.getPoseStack().m_85836_();
            SwordFlightRenderLayer.applyInclination(event.getPoseStack(), player);
        }

        @SubscribeEvent
        public static void restorePlayerModelAfterSwordFlight(
                net.minecraftforge.client.event.RenderPlayerEvent.Post event) {
            if (!(event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player)
                    || !SwordFlightRenderState.isActive(player)) return;
            // Hands the player to restoreAfterRender so the model state changed by
            // prepareForRender is put back before other players reuse the same renderer.
            SwordFlightLimbFreezeRenderLayer.restoreAfterRender(
                    event.getRenderer().m_7200_(), player);
            event.getPoseStack().m_85849_();
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void hideVanillaCultivatorBars(RenderGuiOverlayEvent.Pre event) {
            // While NPC dialogue is open, every overlay is cancelled one by one as well, on top of
            // the whole-GUI cancel in hideGameHudDuringNpcDialogue.
            if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) { event.setCanceled(true); return; }
            net.minecraft.resources.ResourceLocation id = event.getOverlay().id();
            // The vanilla armor bar is hidden for every player, cultivator or not.
            if (ARMOR.equals(event.getOverlay().id())) { event.setCanceled(true); return; }

            Minecraft minecraft = Minecraft.m_91087_();
            // Operator precedence makes this cache-flag OR (player present AND capability says
            // cultivator). The capability is consulted only when the cache says false, and a
            // missing capability counts as false.
            boolean cultivator = ClientCultivationCache.local().isCultivator()
                    || minecraft.f_91074_ != null && minecraft.f_91074_.getCapability(CultivationProvider.CULTIVATION)
                    .map(cultivation -> cultivation.isCultivator()).orElse(false);
            if (!cultivator) return;

            // Cultivators lose the vanilla health and food bars. Non-cultivators returned above
            // and keep both.
            if (HEALTH.equals(id) || FOOD.equals(id)) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void addCustomDefenseTooltip(ItemTooltipEvent event) {
            double customDefense = com.example.xianxia_cultivation.common.CustomDefenseSystem
                    .customArmorDefense(event.getItemStack());
            // Items with zero or negative custom defense get no extra tooltip line.
            if (customDefense <= 0.0D) return;
            // Adds a blue translated line with the defense formatted by formatCustomDefense, for
            // example 12.5 rather than 12.50.
            event.getToolTip().add(Component.m_237110_(
                    "tooltip.xianxia_cultivation.cultivation_defense",
                    formatCustomDefense(customDefense)).m_130940_(ChatFormatting.BLUE));
        }

        @SubscribeEvent
        public static void styleCultivationTooltips(
                net.minecraftforge.client.event.RenderTooltipEvent.Color event) {
            // The same start and end background give a flat fill, while the two different border
            // values give a gradient border. This applies to every tooltip the event covers, not
            // just mod items.
            event.setBackgroundStart(0xF5080D13);
            event.setBackgroundEnd(0xF5080D13);
            event.setBorderStart(0xFF536B7A);
            event.setBorderEnd(0xFFA98E4D);
        }

        @SubscribeEvent
        public static void renderSuppressionOverlay(RenderGuiOverlayEvent.Post event) {
            if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) return;
            // Draws suppression visuals and then the sword-flight hotbar right after the vanilla
            // hotbar, sized from the window's m_85445_ and m_85446_ values. Nothing is drawn
            // during NPC dialogue.
            if (HOTBAR.equals(event.getOverlay().id())) {
                ClientSuppressionVisuals.render(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
                SwordFlightHotbarOverlay.render(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void disableVanillaDynamicFov(ComputeFovModifierEvent event) {
            // A fixed modifier of 1.0 leaves the field of view unchanged, so vanilla speed and
            // effect changes to FOV never show.
            event.setNewFovModifier(1.0F);
        }

        @SubscribeEvent
        public static void sendQiGatheringState(TickEvent.ClientTickEvent event) {
            // Only the END phase runs, so all key polling and ticking happens once per client
            // tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            // Nothing runs without both f_91074_ and m_91403_, so no packets are sent before a
            // connection exists.
            if (minecraft.f_91074_ == null || minecraft.m_91403_() == null) {
                return;
            }

            // The gather state is sent only when it changes, not every tick. Holding the key sends
            // one true and releasing it sends one false.
            if (ClientKeyMappings.pollGatherQiChanged()) {
                ModNetwork.sendQiGathering(ClientKeyMappings.isGatherQiDown());
            }
            // Each pending breakthrough press sends its own request, even with a screen open.
            while (ClientKeyMappings.BREAKTHROUGH.m_90859_()) {
                ModNetwork.sendBreakthroughRequest();
            }
            // These loops drain presses whether or not f_91080_ is null, so presses made while a
            // screen is open are thrown away instead of being acted on later.
            while (ClientKeyMappings.SWORD_FLIGHT.m_90859_()) {
                if (minecraft.f_91080_ == null) ModNetwork.toggleSwordFlight();
            }
            while (ClientKeyMappings.TARGET_LOCK.m_90859_()) {
                if (minecraft.f_91080_ == null) ClientTargetLockController.toggle(minecraft);
            }
            while (ClientKeyMappings.GUIDE_MENU.m_90859_()) {
                if (minecraft.f_91080_ == null) openExclusiveScreen(
                        minecraft, new GuideMenuScreen());
            }
            // The cultivation and skills menus open even over an existing screen via
            // openExclusiveScreen. A sync request is sent first so the screen can show fresh data.
            while (ClientKeyMappings.CULTIVATION_MENU.m_90859_()) {
                if (minecraft.f_91074_ == null) {
                    continue;
                }
                ModNetwork.requestCultivationSync();
                openExclusiveScreen(minecraft, new CultivationMenuScreen());
            }
            while (ClientKeyMappings.SKILLS_MENU.m_90859_()) {
                if (minecraft.f_91074_ == null) continue;
                ModNetwork.requestCultivationSync();
                openExclusiveScreen(minecraft, CultivationMenuScreen.skillsTab());
            }
            while (ClientKeyMappings.SECT_MENU.m_90859_()) {
                // The sect menu checks the player capability directly, not ClientCultivationCache,
                // and needs both a sync and sect data before opening.
                if (minecraft.f_91074_ == null || !minecraft.f_91074_
                        .getCapability(CultivationProvider.CULTIVATION)
                        .map(cultivation -> cultivation.isCultivator())
                        .orElse(false)) {
                    continue;
                }
                ModNetwork.requestCultivationSync();
                ModNetwork.requestSectData();
                openExclusiveScreen(minecraft, new SectScreen());
            }
            while (ClientKeyMappings.REALM_SUPPRESSION.m_90859_()) {
                // Realm suppression toggles only with no screen open and when the cached snapshot
                // reports hasRealmSuppression.
                if (minecraft.f_91080_ == null
                        && ClientCultivationCache.local().hasRealmSuppression()) {
                    ModNetwork.toggleRealmSuppression();
                }
            }
            // Short-circuit evaluation means m_90857_ is consulted only when m_90859_ returns
            // false. This mapping is read once per tick, not drained in a loop.
            boolean powerMenuRequested = ClientKeyMappings.POWER_MENU.m_90859_()
                    || ClientKeyMappings.POWER_MENU.m_90857_();
            // f_91074_ is non-null here because of the earlier return. Unlike the other menus,
            // this one opens through m_91152_ directly and only with no screen open.
            if (minecraft.f_91080_ == null && powerMenuRequested
                    && minecraft.f_91074_.getCapability(CultivationProvider.CULTIVATION)
                    .map(cultivation -> cultivation.isCultivator()).orElse(false)) {
                ModNetwork.requestCultivationSync();
                minecraft.m_91152_(new PowerSelectionScreen());
            }

            // ClientKeyMappings decides when a suppression action is due; this only sends it.
            if (ClientKeyMappings.shouldSendSuppressionAction()) {
                ModNetwork.sendSuppressionAction();
            }

            // Per-tick updates for the client effect systems run after input handling, so a screen
            // opened this tick is already set when they run.
            ClientDamageNumbers.tick();
            ClientAdvancementEffects.tick();
            ConstitutionRitualEffectManager.tick();
            ClientSuppressionVisuals.tick();
            ClientDaoGainNotification.tick();
            ClientBurstSpeedController.tick(minecraft);
            ClientAuraParticles.tick(minecraft);
            ClientQiFistParticles.tick(minecraft);
            ClientTargetLockController.tick(minecraft);
        }

        @SubscribeEvent
        public static void requestCultivationSyncOnLocalJoin(EntityJoinLevelEvent event) {
            Minecraft minecraft = Minecraft.m_91087_();
            // Returns unless the level's m_5776_ is true, so only client-level joins count.
            if (!event.getLevel().m_5776_()) {
                return;
            }
            // Reacts only when the joining entity is the same LocalPlayer object as f_91074_ and
            // m_91403_ is set. It drops any target lock and asks the server for fresh cultivation
            // data.
            if (event.getEntity() instanceof net.minecraft.client.player.LocalPlayer
                    && event.getEntity() == minecraft.f_91074_
                    && minecraft.m_91403_() != null) {
                ClientTargetLockController.clear();
                ModNetwork.requestCultivationSync();
            }
        }

        @SubscribeEvent
        public static void clearClientSessionState(
                net.minecraftforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears every client-side cache and controller on logout so nothing from one session
            // carries into the next world or server.
            ClientCultivationCache.clear();
            ClientSectCache.clear();
            ClientQuestTracker.clear();
            ClientDamageNumbers.clear();
            ClientAdvancementEffects.clear();
            ConstitutionRitualEffectManager.clear();
            ClientSuppressionVisuals.clear();
            ClientDaoGainNotification.clear();
            ClientBurstSpeedController.clearSessionState();
            ClientKeyMappings.clearTransientState();
            ClientCustomSoundEvents.clear();
            ClientCameraController.reset();
            AuraRenderManager.clear();
            CultivationAnimationController.clear();
        }

        @SubscribeEvent
        public static void clearCultivationSnapshotWhenPlayerLeaves(EntityLeaveLevelEvent event) {
            // Same client-level check as on join.
            if (!event.getLevel().m_5776_()) {
                return;
            }

            // Every living entity loses its aura render state. Players also lose their cached
            // snapshot and animation state, keyed by m_20148_.
            if (event.getEntity() instanceof LivingEntity livingEntity) {
                AuraRenderManager.remove(livingEntity);
            }
            if (event.getEntity() instanceof Player player) {
                ClientCultivationCache.remove(player.m_20148_());
                CultivationAnimationController.remove(player.m_20148_());
            }
        }

        @SubscribeEvent
        public static void renderDamageNumbers(RenderLevelStageEvent event) {
            // Damage numbers are skipped while NPC dialogue is open. The other level-stage
            // renderers below run regardless.
            if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) return;
            DamageNumberRenderer.render(event);
        }

        @SubscribeEvent
        public static void renderFirstPersonSwordFlight(RenderLevelStageEvent event) {
            com.example.xianxia_cultivation.client.render.SwordFlightFirstPersonRenderer.render(event);
        }

        @SubscribeEvent
        public static void renderFirstPersonAura(RenderLevelStageEvent event) {
            com.example.xianxia_cultivation.client.aura.FirstPersonAuraRenderer.render(event);
        }

        @SubscribeEvent
        public static void renderBreakthroughEffects(RenderLevelStageEvent event) {
            BreakthroughEffectManager.renderWorld(event);
        }

        @SubscribeEvent
        public static void applyBreakthroughFog(net.minecraftforge.client.event.ViewportEvent.ComputeFogColor event) {
            BreakthroughEffectManager.applyFog(event);
        }

        @SubscribeEvent
        public static void suppressAmbientDuringRealmBreakthrough(PlaySoundEvent event) {
            BreakthroughEffectManager.suppressAmbientSound(event);
        }

        @SubscribeEvent
        public static void renderPlayerNameplate(net.minecraftforge.client.event.RenderNameTagEvent event) {
            // DENY hides every nameplate during NPC dialogue. Otherwise the custom name is set
            // first so the sect line appends to it rather than to the vanilla name.
            if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) { event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY); return; }
            renderCustomPlayerNameplate(event);
            renderSectNameplate(event);
        }

        private static void renderCustomPlayerNameplate(
                net.minecraftforge.client.event.RenderNameTagEvent event) {
            if (!(event.getEntity() instanceof Player player)) {
                return;
            }

            // Both names must be non-blank. If either is blank the vanilla name stays, though the
            // sect line may still be appended.
            ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.get(player);
            if (data.firstName().isBlank() || data.surname().isBlank()) {
                return;
            }

            event.setContent(Component.m_237110_(
                    "render.xianxia_cultivation.custom_name",
                    data.firstName(),
                    data.surname()).m_130940_(ChatFormatting.WHITE));
        }

        private static void renderSectNameplate(
                net.minecraftforge.client.event.RenderNameTagEvent event) {
            if (!(event.getEntity() instanceof Player player)) {
                return;
            }

            ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.get(player);
            // Needs a non-blank sect name and a rank other than NONE. For example, a player in a
            // sect with rank NONE shows no sect line.
            if (data.currentSect().isBlank() || data.sectRank() == SectRank.NONE) {
                return;
            }

            Component sectLine = Component.m_237110_(
                    "render.xianxia_cultivation.sect_line",
                    Component.m_237113_(data.currentSect()).m_130940_(ChatFormatting.GOLD),
                    Component.m_237115_(data.sectRank().getTranslationKey()).m_130940_(ChatFormatting.AQUA))
                    .m_130940_(ChatFormatting.GOLD);
            // Combines the current content, which may already be the custom name from
            // renderCustomPlayerNameplate, with sectLine using m_6881_ and m_7220_.
            event.setContent(event.getContent().m_6881_().m_7220_(sectLine));
        }

        @SubscribeEvent
        public static void applyAdvancementCameraShake(
                net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles event) {
            ClientAdvancementEffects.applyCameraShake(event);
        }

        @SubscribeEvent
        public static void applyCultivationAnimation(
                net.minecraftforge.client.event.RenderPlayerEvent.Pre event) {
            // Normal priority places the animation pose between the HIGHEST and LOWEST Pre
            // handlers above.
            if (event.getEntity() instanceof net.minecraft.client.player.AbstractClientPlayer player) {
                CultivationAnimationController.prepareRender(
                        event.getPoseStack(), player, event.getPartialTick());
            }
        }

        private static String formatCustomDefense(double value) {
            // BigDecimal.valueOf uses the double's shortest decimal string, so 12.50 gives "12.5",
            // 3.0 gives "3", and 1.0E10 gives "10000000000" rather than scientific notation.
            return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        }

        private static void openExclusiveScreen(Minecraft minecraft, Screen screen) {
            // When a screen is already open, m_91152_ is called with null first to close it, then
            // again with the new screen, so the old one is shut down before the new one appears.
            if (minecraft.f_91080_ != null) {
                minecraft.m_91152_(null);
            }
            minecraft.m_91152_(screen);
        }
    }
}
