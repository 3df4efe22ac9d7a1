/*
 * Draws floating health bars with name, realm and health text above WanderingCultivator entities,
 * and a similar bar above another player whose realm suppression is active when that player is
 * under the crosshair. The client tick handler keeps one HealthBarState per cultivator in STATES,
 * keyed by entity id and checked by UUID. It also records which cultivator and which suppressed
 * player are being looked at, and the render handlers read these shared statics each frame. A
 * cultivator's bar fades in when it is looked at, recently damaged or is an
 * AnciaoDesconhecidoEntity, and a locked target always shows a health-only bar. Realm and health
 * values are concealed unless the local player's cultivation power rank is at least the target's.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.camera.ClientTargetLockController;
import com.example.xianxia_cultivation.client.screen.NPCDialogueScreen;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivatorHealthBarRenderer {
  /**
   * 100 ticks (5 × 20) after the last detected health drop during which the bar stays targeted at
   * full alpha.
   */
  private static final int DAMAGE_VISIBILITY_TICKS = 5 * 20;
  /**
   * Ticks after a hit during which the orange ghost fill is held at its raised value before easing
   * down.
   */
  private static final int GHOST_HOLD_TICKS = 10;
  /**
   * A cultivator stays targeted for 15 ticks after it was last under the look ray, so brief
   * glances away don't start the fade.
   */
  private static final int LOOK_GRACE_TICKS = 15;
  private static final double LOOK_DISTANCE = 32.0D;
  /**
   * Compared against cultivator.m_20280_ of the local player; 64 × 64 = 4096.
   */
  private static final double MAX_RENDER_DISTANCE_SQR = 64.0D * 64.0D;

  /**
   * Health changes smaller than this are ignored when deciding whether a hit or heal happened.
   */
  private static final float HEALTH_EPSILON = 0.001F;
  /**
   * Offset applied before each fill layer and once more before the text.
   */
  private static final float Z_LAYER_STEP = 0.01F;
  private static final float BAR_WIDTH = 96.0F;
  private static final float BAR_HEIGHT = 12.0F;
  private static final float INNER_PADDING = 2.0F;
  /**
   * 96 − 2 × 2 = 92 units of fill width inside the border; INNER_HEIGHT works out to 12 − 4 = 8.
   */
  private static final float INNER_WIDTH = BAR_WIDTH - INNER_PADDING * 2.0F;
  private static final float INNER_HEIGHT = BAR_HEIGHT - INNER_PADDING * 2.0F;

  /**
   * Colors are ARGB; withAlpha replaces the top byte when a cultivator's bar fades.
   */
  private static final int BORDER_COLOR = 0xFF090A0D;
  private static final int BACKGROUND_COLOR = 0xFF24262B;
  private static final int GHOST_COLOR = 0xFFFFB43C;
  private static final int HEALTH_COLOR = 0xFFE23131;
  private static final int NAME_COLOR = 0xFFFFFFFF;
  private static final int REALM_COLOR = 0xFF61DDF2;

  /**
   * Same translation key in two colors: purple for the concealed realm line of cultivators, white
   * for concealed health text.
   */
  private static final Component CONCEALED_VALUE = Component.m_237115_("render.xianxia_cultivation.concealed").m_130940_(ChatFormatting.DARK_PURPLE);
  private static final Component CONCEALED_HEALTH = Component.m_237115_("render.xianxia_cultivation.concealed").m_130940_(ChatFormatting.WHITE);

  /**
   * Keyed by entity id; HealthBarState also stores the UUID because an id can later belong to a
   * different entity.
   */
  private static final Map<Integer, HealthBarState> STATES = new HashMap<>();

  /**
   * Held only to compare identity with the current level; when it differs STATES is cleared so
   * states from the previous level don't carry over.
   */
  private static Object trackedLevel;
  /**
   * -1 means no entity; written on each client tick that has a level and player, and read by the
   * render handlers in between.
   */
  private static int lookedAtEntityId = -1;
  private static int lookedAtSuppressedPlayerId = -1;

  private CultivatorHealthBarRenderer() {
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    // Runs once per client tick, at the END phase only, so the state advances once per tick rather
    // than twice.
    if (event.phase != TickEvent.Phase.END) {
      return;
    }

    Minecraft minecraft = Minecraft.m_91087_();
    // With no level or player there is nothing to track; clearState also resets trackedLevel so
    // the next level forces a fresh start.
    if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
      clearState();
      return;
    }

    if (trackedLevel != minecraft.f_91073_) {
      STATES.clear();
      trackedLevel = minecraft.f_91073_;
    }

    long gameTime = minecraft.f_91073_.m_46467_();
    WanderingCultivator lookedAt = findLookedAtCultivator(minecraft);
    lookedAtEntityId = lookedAt == null ? -1 : lookedAt.m_19879_();
    Entity crosshairTarget = minecraft.f_91076_;
    // Only a player other than the local one, whose cached snapshot reports realm suppression, is
    // recorded; the hidden name tag and the replacement plate both key off this id.
    lookedAtSuppressedPlayerId = crosshairTarget instanceof Player target
        && target != minecraft.f_91074_
        && ClientCultivationCache.get(target).realmSuppressionActive()
        ? target.m_19879_()
        : -1;

    for (Entity entity : minecraft.f_91073_.m_104735_()) {
      // Dead or non-cultivator entities get no state and are pruned below.
      if (!(entity instanceof WanderingCultivator cultivator) || !cultivator.m_6084_()) {
        continue;
      }

      HealthBarState state = STATES.get(cultivator.m_19879_());
      // A new state is built when none exists or the stored UUID differs, meaning the id now
      // belongs to another cultivator; starting fresh keeps the old ghost and alpha from leaking
      // over.
      if (state == null || !state.entityUuid.equals(cultivator.m_20148_())) {
        state = new HealthBarState(cultivator, gameTime);
        STATES.put(cultivator.m_19879_(), state);
      }
      state.tick(cultivator, gameTime, cultivator.m_19879_() == lookedAtEntityId);
    }

    // Drop states whose entity is gone, dead, or whose id was reused by another entity.
    Iterator<Map.Entry<Integer, HealthBarState>> iterator = STATES.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<Integer, HealthBarState> entry = iterator.next();
      Entity entity = minecraft.f_91073_.m_6815_(entry.getKey());
      if (!(entity instanceof WanderingCultivator cultivator) || !cultivator.m_6084_() || !cultivator.m_20148_().equals(entry.getValue().entityUuid)) {
        iterator.remove();
      }
    }
  }

  /**
   * LOWEST priority means this handler runs after the others for this event, so its DENY is the
   * result left in place.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void hideVanillaCultivatorNameplate(RenderNameTagEvent event) {
    // Every name tag is hidden while the dialogue screen is open.
    if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) {
      event.setResult(Event.Result.DENY);
      return;
    }
    if (event.getEntity() instanceof WanderingCultivator
        || (event.getEntity() instanceof Player player && player.m_19879_() == lookedAtSuppressedPlayerId)) {
      event.setResult(Event.Result.DENY);
    }
  }

  @SubscribeEvent
  public static void render(RenderLivingEvent.Post<?, ?> event) {
    if (Minecraft.m_91087_().f_91080_ instanceof NPCDialogueScreen) {
      return;
    }
    if (!(event.getEntity() instanceof WanderingCultivator cultivator) || !cultivator.m_6084_()) {
      return;
    }

    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ == null || cultivator.m_20280_(minecraft.f_91074_) > MAX_RENDER_DISTANCE_SQR) {
      return;
    }

    // A locked target is drawn at full alpha in health-only mode even when it has no
    // HealthBarState yet or its fade is at zero.
    boolean healthOnly = ClientTargetLockController.isLockedTarget(cultivator);
    HealthBarState state = STATES.get(cultivator.m_19879_());
    if (healthOnly) {
      renderNameplate(event, cultivator, state, 1.0F, true);
      return;
    }

    float renderAlpha = state == null ? 0.0F : state.renderAlpha(event.getPartialTick());
    // Below 0.01 the bar would be all but invisible, so drawing it is skipped.
    if (state == null || renderAlpha <= 0.01F) {
      return;
    }

    renderNameplate(event, cultivator, state, renderAlpha, false);
  }

  @SubscribeEvent
  public static void renderSuppressedPlayer(RenderPlayerEvent.Post event) {
    Minecraft minecraft = Minecraft.m_91087_();
    Player target = event.getEntity();
    // Only the player recorded on the last tick as the looked-at suppressed player gets this
    // plate, and never the local player.
    if (minecraft.f_91080_ instanceof NPCDialogueScreen
        || minecraft.f_91074_ == null
        || target == minecraft.f_91074_
        || target.m_19879_() != lookedAtSuppressedPlayerId) {
      return;
    }

    ClientCultivationCache.CultivationSnapshot targetData = ClientCultivationCache.get(target);
    // The snapshot is checked again here because it may have changed since the tick that recorded
    // the id.
    if (!targetData.realmSuppressionActive()) {
      return;
    }

    boolean canInspect = RealmSuppressionVisibility.canInspect(ClientCultivationCache.local(), targetData);
    renderSuppressedPlayerNameplate(event, target, targetData, canInspect);
  }

  private static void renderNameplate(RenderLivingEvent.Post<?, ?> event, WanderingCultivator cultivator, HealthBarState state, float renderAlpha, boolean healthOnly) {
    Minecraft minecraft = Minecraft.m_91087_();
    // Without a local player nothing can be inspected, so the bar falls back to the concealed
    // form.
    boolean canInspect = minecraft.f_91074_ != null && canPlayerInspectEntity(minecraft.f_91074_, cultivator);
    float maxHealth = Math.max(1.0F, cultivator.m_21233_());
    float currentHealth = Mth.m_14036_(cultivator.m_21223_(), 0.0F, maxHealth);
    // The ghost value is bounded between currentHealth and maxHealth, so the orange fill is never
    // shorter than the red one; health-only mode and a missing state just use current health,
    // leaving no ghost visible.
    float ghostHealth = state == null || healthOnly
        ? currentHealth
        : Mth.m_14036_(state.renderGhostHealth(event.getPartialTick()), currentHealth, maxHealth);
    // Example: max 40, current 10, ghost 30 gives ratios 0.25 and 0.75, so fills of 23 and 69
    // units out of 92.
    float healthRatio = currentHealth / maxHealth;
    float ghostRatio = ghostHealth / maxHealth;
    // renderAlpha 0.5 gives Math.round(127.5) = 128.
    int alpha = Mth.m_14045_(Math.round(renderAlpha * 255.0F), 0, 255);

    PoseStack poseStack = event.getPoseStack();
    poseStack.m_85836_();
    try {
      // Health-only mode draws no name or realm lines above the bar, so it uses the smaller offset
      // 0.38 instead of 0.72.
      double verticalOffset = healthOnly ? 0.38D : 0.72D;
      poseStack.m_85837_(0.0D, cultivator.m_20206_() + verticalOffset, 0.0D);
      poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
      poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

      // The bar spans x from −48 to 48 and y from 3 to 15 in this local space, and the text is
      // placed relative to it.
      float left = -BAR_WIDTH * 0.5F;
      float top = 3.0F;

      RenderSystem.enableDepthTest();
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
      RenderSystem.disableCull();
      // Depth writes stay off while the overlapping quads are drawn and are turned back on before
      // the text.
      RenderSystem.depthMask(false);
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      RenderSystem.setShader(GameRenderer::m_172811_);
      drawQuad(poseStack, left, top, left + BAR_WIDTH, top + BAR_HEIGHT, withAlpha(BORDER_COLOR, alpha));
      drawQuad(poseStack, left + INNER_PADDING, top + INNER_PADDING, left + BAR_WIDTH - INNER_PADDING, top + BAR_HEIGHT - INNER_PADDING,
          withAlpha(BACKGROUND_COLOR, alpha));
      if (canInspect) {
        poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
        // Ghost fill first, then the red fill on top after another step, so the orange part shows
        // only where ghost health exceeds current health.
        drawQuad(poseStack, left + INNER_PADDING, top + INNER_PADDING, left + INNER_PADDING + INNER_WIDTH * ghostRatio,
            top + INNER_PADDING + INNER_HEIGHT, withAlpha(GHOST_COLOR, alpha));
        poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
        drawQuad(poseStack, left + INNER_PADDING, top + INNER_PADDING, left + INNER_PADDING + INNER_WIDTH * healthRatio,
            top + INNER_PADDING + INNER_HEIGHT, withAlpha(HEALTH_COLOR, alpha));
      } else {
        poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
        // When the viewer can't inspect, the red fill always covers the full width, so the bar
        // reveals nothing about health.
        drawQuad(poseStack, left + INNER_PADDING, top + INNER_PADDING, left + INNER_PADDING + INNER_WIDTH,
            top + INNER_PADDING + INNER_HEIGHT, withAlpha(HEALTH_COLOR, alpha));
        // This second step keeps the total offset equal to the inspect branch, two steps, before
        // the shared step for text.
        poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
      }
      poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
      RenderSystem.depthMask(true);
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

      Font font = Minecraft.m_91087_().f_91062_;
      if (!healthOnly) {
        // Name at y −20 and realm at y −10 sit above the bar; each shrinks to fit 120 and 138
        // units.
        drawCenteredScaledText(poseStack, event.getMultiBufferSource(), event.getPackedLight(), font, cultivator.m_6095_().m_20676_(),
            -20.0F, 120.0F, withAlpha(NAME_COLOR, alpha));
        Component realm = canInspect ? realmText(cultivator) : CONCEALED_VALUE;
        drawCenteredScaledText(poseStack, event.getMultiBufferSource(), event.getPackedLight(), font, realm, -10.0F, 138.0F,
            withAlpha(REALM_COLOR, alpha));
      }
      Component hp = canInspect
          ? Component.m_237110_("render.xianxia_cultivation.health_value", formatHealth(currentHealth), formatHealth(maxHealth))
          : CONCEALED_HEALTH;
      // The health text sits at top + 1.5 = 4.5, inside the bar, and shrinks to fit 88 units, a
      // little under the 92-unit fill width.
      drawCenteredScaledText(poseStack, event.getMultiBufferSource(), event.getPackedLight(), font, hp, top + 1.5F, 88.0F,
          withAlpha(NAME_COLOR, alpha));
    } finally {
      // Runs even when drawing throws, so later rendering isn't left with blending on or culling
      // off and the pose push is always matched.
      RenderSystem.depthMask(true);
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      RenderSystem.disableBlend();
      RenderSystem.enableCull();
      poseStack.m_85849_();
    }
  }

  private static void renderSuppressedPlayerNameplate(RenderPlayerEvent.Post event, Player target, ClientCultivationCache.CultivationSnapshot data, boolean canInspect) {
    // Unlike cultivator bars, this plate has no fade or ghost fill and uses the colors at full
    // alpha.
    float maxHealth = Math.max(1.0F, target.m_21233_());
    float currentHealth = Mth.m_14036_(target.m_21223_(), 0.0F, maxHealth);
    // When concealed the ratio is forced to 1.0 so the red fill is always full.
    float healthRatio = canInspect ? currentHealth / maxHealth : 1.0F;
    PoseStack poseStack = event.getPoseStack();
    poseStack.m_85836_();
    try {
      poseStack.m_85837_(0.0D, target.m_20206_() + 0.72D, 0.0D);
      poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
      poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

      float left = -BAR_WIDTH * 0.5F;
      float top = 3.0F;

      RenderSystem.enableDepthTest();
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
      RenderSystem.disableCull();
      RenderSystem.depthMask(false);
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      RenderSystem.setShader(GameRenderer::m_172811_);
      drawQuad(poseStack, left, top, left + BAR_WIDTH, top + BAR_HEIGHT, BORDER_COLOR);
      drawQuad(poseStack, left + INNER_PADDING, top + INNER_PADDING, left + BAR_WIDTH - INNER_PADDING, top + BAR_HEIGHT - INNER_PADDING, BACKGROUND_COLOR);
      poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
      drawQuad(poseStack, left + INNER_PADDING, top + INNER_PADDING, left + INNER_PADDING + INNER_WIDTH * healthRatio,
          top + INNER_PADDING + INNER_HEIGHT, HEALTH_COLOR);
      poseStack.m_252880_(0.0F, 0.0F, Z_LAYER_STEP);
      RenderSystem.depthMask(true);
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

      Font font = Minecraft.m_91087_().f_91062_;
      // The custom name key is used only when both first name and surname are non-blank; otherwise
      // the entity's own m_5446_ component is shown.
      Component name = !data.firstName().isBlank() && !data.surname().isBlank()
          ? Component.m_237110_("render.xianxia_cultivation.custom_name", data.firstName(), data.surname())
          : target.m_5446_();
      drawCenteredScaledText(poseStack, event.getMultiBufferSource(), event.getPackedLight(), font, name, -20.0F, 120.0F,
          NAME_COLOR);
      // A concealed realm line here uses CONCEALED_HEALTH in the white name color, not the purple
      // CONCEALED_VALUE used for cultivators.
      drawCenteredScaledText(poseStack, event.getMultiBufferSource(), event.getPackedLight(), font,
          canInspect ? realmText(data) : CONCEALED_HEALTH, -10.0F, 138.0F, canInspect ? REALM_COLOR : NAME_COLOR);
      Component hp = canInspect
          ? Component.m_237110_("render.xianxia_cultivation.health_value", formatHealth(currentHealth), formatHealth(maxHealth))
          : CONCEALED_HEALTH;
      drawCenteredScaledText(poseStack, event.getMultiBufferSource(), event.getPackedLight(), font, hp, top + 1.5F, 88.0F,
          NAME_COLOR);
    } finally {
      RenderSystem.depthMask(true);
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      RenderSystem.disableBlend();
      RenderSystem.enableCull();
      poseStack.m_85849_();
    }
  }

  private static void drawCenteredScaledText(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, Font font, Component text, float y, float maxWidth, int color) {
    // A minimum width of 1 keeps the division below from hitting zero on empty text.
    int textWidth = Math.max(1, font.m_92852_(text));
    // Text wider than maxWidth is shrunk, never enlarged: a 240-unit line with maxWidth 120 gets
    // scale 0.5.
    float scale = Math.min(1.0F, maxWidth / textWidth);
    poseStack.m_85836_();
    poseStack.m_85841_(scale, scale, 1.0F);
    Matrix4f matrix = poseStack.m_85850_().m_252922_();
    // x is −textWidth / 2 in scaled space, so the text is centered on the bar's middle.
    float x = -textWidth / 2.0F;
    // y is divided by the scale so the line still lands at the requested y: −20 at scale 0.5
    // becomes −40, which scales back to −20.
    float scaledY = y / scale;
    font.m_272077_(text, x, scaledY, color, true, matrix, bufferSource, Font.DisplayMode.NORMAL, 0, packedLight);
    poseStack.m_85849_();
  }

  private static void drawQuad(PoseStack poseStack, float left, float top, float right, float bottom, int color) {
    // Zero or negative size draws nothing, so a fill with ratio 0 leaves only the background.
    if (right <= left || bottom <= top) {
      return;
    }

    Matrix4f matrix = poseStack.m_85850_().m_252922_();
    // The unsigned shift keeps alpha in 0–255 for colors whose top bit is set, such as 0xFF…; a
    // signed shift would give a negative value.
    int alpha = color >>> 24;
    int red = color >> 16 & 255;
    int green = color >> 8 & 255;
    int blue = color & 255;
    Tesselator tesselator = Tesselator.m_85913_();
    BufferBuilder buffer = tesselator.m_85915_();
    // Each call fills a fresh four-vertex QUADS buffer and hands it to BufferUploader, relying on
    // the shader and render state the caller set.
    buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
    buffer.m_252986_(matrix, left, bottom, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    buffer.m_252986_(matrix, right, bottom, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    buffer.m_252986_(matrix, right, top, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    buffer.m_252986_(matrix, left, top, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
    BufferUploader.m_231202_(buffer.m_231175_());
  }

  private static Component realmText(WanderingCultivator cultivator) {
    CultivationRealm realm = cultivator.getCultivationRealm();
    int stage = cultivator.getCultivationStage();
    // Realms with named stages show a stage name from namedStageKey; other realms show the stage
    // number.
    if (realm.hasNamedStages()) {
      return Component.m_237110_("cultivation.realm_display.foundation",
          Component.m_237115_(realm.getTranslationKey()),
          Component.m_237115_(namedStageKey(stage)));
    }
    return Component.m_237110_("cultivation.realm_display.stage", Component.m_237115_(realm.getTranslationKey()), stage);
  }

  /**
   * Same formatting as the entity overload, fed from a synced player snapshot instead of the
   * cultivator entity.
   */
  private static Component realmText(ClientCultivationCache.CultivationSnapshot data) {
    CultivationRealm realm = data.realm();
    int stage = data.cultivationStage();
    if (realm.hasNamedStages()) {
      return Component.m_237110_("cultivation.realm_display.foundation",
          Component.m_237115_(realm.getTranslationKey()),
          Component.m_237115_(namedStageKey(stage)));
    }
    return Component.m_237110_("cultivation.realm_display.stage", Component.m_237115_(realm.getTranslationKey()), stage);
  }

  private static boolean canPlayerInspectEntity(Player player, LivingEntity target) {
    // A revealed AnciaoDesconhecidoEntity is always inspectable, whatever the power ranks.
    if (target instanceof AnciaoDesconhecidoEntity elder && elder.isRevealed()) {
      return true;
    }

    int targetPower = cultivationPower(target);
    // A target with no rank (−1, no cultivation capability) hides nothing.
    if (targetPower < 0) {
      return true;
    }

    int playerPower = cultivationPower(player);
    // Equal ranks are enough to inspect.
    return playerPower >= targetPower;
  }

  private static int cultivationPower(LivingEntity entity) {
    // Cultivators carry realm and stage on the entity itself; everything else is read through the
    // cultivation capability.
    if (entity instanceof WanderingCultivator cultivator) {
      return CultivationRealm.powerRank(cultivator.getCultivationRealm(), cultivator.getCultivationStage());
    }
    ICultivationData data = entity.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    return data == null ? -1 : CultivationRealm.powerRank(data.getRealm(), data.getCultivationStage());
  }

  private static String namedStageKey(int stage) {
    // Stages 1–4 map to early, mid, late and peak; any other value, including 0, falls back to
    // early.
    return switch (stage) {
      case 1 -> "cultivation.foundation_stage.early";
      case 2 -> "cultivation.foundation_stage.mid";
      case 3 -> "cultivation.foundation_stage.late";
      case 4 -> "cultivation.foundation_stage.peak";
      default -> "cultivation.foundation_stage.early";
    };
  }

  private static String formatHealth(float health) {
    long rounded = Math.round(health);
    // Values at or above 100, or within 0.05 of a whole number, print as integers: 12.97 gives
    // "13" and 150.4 gives "150", while 12.5 gives "12.5".
    if (health >= 100.0F || Math.abs(health - rounded) < 0.05F) {
      return Long.toString(rounded);
    }
    // Locale.ROOT keeps the decimal point a period whatever the user's locale.
    return String.format(Locale.ROOT, "%.1f", health);
  }

  private static int withAlpha(int color, int alpha) {
    // Replaces only the top byte: withAlpha(0xFF24262B, 128) gives 0x8024262B.
    return (Mth.m_14045_(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
  }

  private static WanderingCultivator findLookedAtCultivator(Minecraft minecraft) {
    // Returns null if any of the three client fields it needs is null.
    if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.m_91288_() == null) {
      return null;
    }

    Camera camera = minecraft.f_91063_.m_109153_();
    Vec3 start = camera.m_90583_();
    Vector3f lookVector = camera.m_253058_();
    Vec3 look = new Vec3(lookVector.x(), lookVector.y(), lookVector.z());
    // The ray runs from the camera position 32 units along the camera's look vector.
    Vec3 end = start.m_82549_(look.m_82490_(LOOK_DISTANCE));

    // Blocks with collision shapes stop the ray and fluids are ignored, so a cultivator behind a
    // wall is not picked up.
    HitResult blockHit = minecraft.f_91073_.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, minecraft.m_91288_()));
    if (blockHit.m_6662_() != HitResult.Type.MISS) {
      end = blockHit.m_82450_();
    }

    // The entity search is limited to the ray's bounding box grown by 0.35 on each side.
    AABB searchBox = new AABB(start, end).m_82400_(0.35D);
    // Only WanderingCultivator entities passing the m_6084_, m_5833_ and m_6087_ checks count as
    // hits.
    EntityHitResult hit = ProjectileUtil.m_150175_(
        minecraft.f_91073_,
        minecraft.m_91288_(),
        start,
        end,
        searchBox,
        entity -> entity instanceof WanderingCultivator && entity.m_6084_() && !entity.m_5833_() && entity.m_6087_(),
        0.1F);

    return hit != null && hit.m_82443_() instanceof WanderingCultivator cultivator ? cultivator : null;
  }

  private static void clearState() {
    STATES.clear();
    trackedLevel = null;
    lookedAtEntityId = -1;
    lookedAtSuppressedPlayerId = -1;
  }

  private static final class HealthBarState {
    /**
     * Compared with the entity's UUID to detect that an entity id has been reused.
     */
    private final UUID entityUuid;
    /**
     * Health seen at the last tick; a drop below it by more than HEALTH_EPSILON counts as a hit.
     */
    private float previousHealth;
    /**
     * previousGhostHealth and previousAlpha keep last tick's values so rendering can blend toward
     * the current ones by the partial tick.
     */
    private float previousGhostHealth;
    private float ghostHealth;
    /**
     * −1 means no damage seen yet; the visibility check needs it to be non-negative.
     */
    private long lastDamageGameTime = -1L;
    private long lastDirectLookGameTime = -1L;
    private long ghostHoldUntil;
    private float previousAlpha;
    private float alpha;

    private HealthBarState(WanderingCultivator cultivator, long gameTime) {
      this.entityUuid = cultivator.m_20148_();
      this.previousHealth = cultivator.m_21223_();
      this.ghostHealth = previousHealth;
      this.previousGhostHealth = ghostHealth;
      this.ghostHoldUntil = gameTime;
      // A cultivator first seen while f_20916_ is positive and its health is below m_21233_ is
      // treated as just damaged, so its bar shows at once.
      if (cultivator.f_20916_ > 0 && previousHealth < cultivator.m_21233_()) {
        this.lastDamageGameTime = gameTime;
      }
    }

    private void tick(WanderingCultivator cultivator, long gameTime, boolean directlyLookedAt) {
      // Saved before anything changes so the render methods blend from last tick's values.
      previousGhostHealth = ghostHealth;
      previousAlpha = alpha;
      float currentHealth = Mth.m_14036_(cultivator.m_21223_(), 0.0F, cultivator.m_21233_());
      // On a hit the ghost is raised to the health before the hit and held for GHOST_HOLD_TICKS; a
      // heal only lifts the ghost so it never sits below current health.
      if (currentHealth + HEALTH_EPSILON < previousHealth) {
        ghostHealth = Math.max(ghostHealth, previousHealth);
        ghostHoldUntil = gameTime + GHOST_HOLD_TICKS;
        lastDamageGameTime = gameTime;
      } else if (currentHealth > previousHealth + HEALTH_EPSILON) {
        ghostHealth = Math.max(ghostHealth, currentHealth);
      }

      // After the hold period the ghost bar eases down toward the current health.
      if (gameTime > ghostHoldUntil) {
        ghostHealth = Mth.m_14179_(0.18F, ghostHealth, currentHealth);
        // Within 0.05 the ghost is set exactly to current health so the easing settles.
        if (Math.abs(ghostHealth - currentHealth) < 0.05F) {
          ghostHealth = currentHealth;
        }
      } else {
        ghostHealth = Math.max(ghostHealth, currentHealth);
      }

      previousHealth = currentHealth;
      if (directlyLookedAt) {
        lastDirectLookGameTime = gameTime;
      }

      // Example: looked at on tick 200, the target stays 1 through tick 215 and drops to 0 on tick
      // 216 if nothing else holds it.
      boolean withinLookGrace = lastDirectLookGameTime >= 0L && gameTime - lastDirectLookGameTime <= LOOK_GRACE_TICKS;
      boolean recentlyDamaged = lastDamageGameTime >= 0L && gameTime - lastDamageGameTime <= DAMAGE_VISIBILITY_TICKS;
      float targetAlpha = cultivator instanceof AnciaoDesconhecidoEntity || withinLookGrace || recentlyDamaged ? 1.0F : 0.0F;
      // Fades in by 0.20 per tick (0 to 1 in 5 ticks) and out by 0.08 per tick (1 to 0 in 13
      // ticks), never passing the target.
      alpha = targetAlpha > alpha
          ? Math.min(targetAlpha, alpha + 0.20F)
          : Math.max(targetAlpha, alpha - 0.08F);
    }

    private float renderAlpha(float partialTick) {
      // partialTick is limited to 0–1 before blending previousAlpha toward alpha.
      return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F), previousAlpha, alpha);
    }

    private float renderGhostHealth(float partialTick) {
      // Gives the ghost value for this frame from the last two tick values.
      return Mth.m_14179_(Mth.m_14036_(partialTick, 0.0F, 1.0F), previousGhostHealth, ghostHealth);
    }
  }
}
