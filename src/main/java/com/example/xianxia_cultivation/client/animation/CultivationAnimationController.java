/*
 * Blends a keyframed cultivation pose into the rendering of client players. updatePlayback keeps
 * one Playback per player UUID. It advances its own clock and fades a blend weight in over five
 * ticks while ClientCultivationCache requests the animation, and out over five ticks afterwards.
 * The entry is dropped once the weight is near zero, or at once if isIncompatible holds.
 * prepareRender samples the "controller" channel on a detached ModelPart to shift the pose stack
 * vertically. applyModel resets the humanoid parts, applies the other bones weighted by the blend,
 * and copies them onto PlayerModel outer layers. Both calls advance the same Playback, and remove
 * and clear drop per-player state.
 */
package com.example.xianxia_cultivation.client.animation;

import com.example.xianxia_cultivation.XianxiaCultivation;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.render.SwordFlightRenderState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class CultivationAnimationController {
    /**
     * Length of the fade in and fade out in ticks; also the largest delta one Playback.update may
     * apply, so a long gap between renders moves the clock at most five ticks.
     */
    private static final float BLEND_TICKS = 5f;
    /**
     * Equals the y of the controller channel's first keyframe, so the offset is measured relative
     * to CONTROLLER_BASE_Y.
     */
    private static final float CONTROLLER_BASE_Y = -11f;
    /**
     * Part with no cubes or children, used only to read the sampled controller position. It is
     * shared by every player and reset before each sample.
     */
    private static final ModelPart CONTROLLER = new ModelPart(List.of(), Map.of());
    /**
     * Scratch vector overwritten by every applyChannel call; its contents are valid only until the
     * next call.
     */
    private static final Vector3f VECTOR_CACHE = new Vector3f();
    /**
     * An entry exists from the first frame the animation is requested until its fade out completes
     * or the player becomes incompatible.
     */
    private static final Map<UUID, Playback> PLAYBACKS = new HashMap<>();
    /**
     * Players whose first applied pose has been logged. The mark is removed when their playback
     * ends, so each new session logs once.
     */
    private static final Map<UUID, Boolean> DEBUGGED_PLAYERS = new HashMap<>();

    private CultivationAnimationController() {
    }

    public static void prepareRender(PoseStack poseStack, AbstractClientPlayer player, float partialTick) {
        // The f_19797_ counter plus partialTick gives a fractional tick in the same units that
        // Playback compares between calls.
        float tick = player.f_19797_ + partialTick;
        Playback playback = updatePlayback(player, tick);
        if (playback == null) {
            return;
        }

        // Reset before sampling, because CONTROLLER is shared and would otherwise carry another
        // player's pose.
        CONTROLLER.m_233569_();
        // The controller is sampled at weight 1. Blending is applied afterwards to the resulting
        // offset instead of inside the channel.
        animateController(CultivationAnimations.ADVANCEMENT, playback.animationMillis(), 1f);
        // The difference from the base y is scaled by blend, so the vertical shift eases in and
        // out with the limbs. Dividing by 16 converts model units to pose stack units.
        float yOffset = (CONTROLLER.f_104201_ - CONTROLLER_BASE_Y) * playback.blend;
        poseStack.m_252880_(0f, yOffset / 16f, 0f);
    }

    public static void applyModel(AbstractClientPlayer player, HumanoidModel<AbstractClientPlayer> model, float tick) {
        Playback playback = updatePlayback(player, tick);
        if (playback == null) {
            // Clearing the log mark here lets the next time the pose starts log again.
            DEBUGGED_PLAYERS.remove(player.m_20148_());
            return;
        }

        // The three model fields and the six limbs are reset first, so values left by earlier
        // setup don't mix into the keyframed pose.
        resetAnimatedParts(model);
        animateModel(model, CultivationAnimations.ADVANCEMENT, playback.animationMillis(), playback.blend);
        // Only PlayerModel has the outer skin layers, and they must follow the inner parts or
        // would stay in the vanilla pose.
        if (model instanceof PlayerModel<?> playerModel) {
            copyOuterSkinLayers(playerModel);
        }
        logFirstAppliedModel(player, model);
    }

    public static void remove(UUID playerId) {
        PLAYBACKS.remove(playerId);
        DEBUGGED_PLAYERS.remove(playerId);
    }

    public static void clear() {
        PLAYBACKS.clear();
        DEBUGGED_PLAYERS.clear();
    }

    private static Playback updatePlayback(AbstractClientPlayer player, float tick) {
        // An incompatible player loses the playback at once, with no fade out.
        if (isIncompatible(player)) {
            PLAYBACKS.remove(player.m_20148_());
            return null;
        }

        boolean requested = ClientCultivationCache.get(player).animationState().usesCultivationAnimation();
        UUID playerId = player.m_20148_();
        Playback playback = PLAYBACKS.get(playerId);
        if (!requested && playback == null) {
            return null;
        }

        // A new Playback starts with lastRenderTick equal to tick, so its first update has delta 0
        // and the first frame is drawn at blend 0.
        if (playback == null) {
            playback = new Playback(tick);
            PLAYBACKS.put(playerId, playback);
        }
        playback.update(tick, requested);
        // Compared against a small epsilon rather than zero, since the blend is built from
        // repeated float subtraction.
        if (!requested && playback.blend <= 0.0001f) {
            PLAYBACKS.remove(playerId);
            return null;
        }
        return playback;
    }

    private static boolean isIncompatible(AbstractClientPlayer player) {
        return !player.m_6084_() || player.m_5833_() || SwordFlightRenderState.isActive(player);
    }

    private static void resetAnimatedParts(HumanoidModel<AbstractClientPlayer> model) {
        model.f_102817_ = false;
        model.f_102609_ = false;
        model.f_102608_ = 0f;
        model.f_102808_.m_233569_();
        model.f_102810_.m_233569_();
        model.f_102812_.m_233569_();
        model.f_102811_.m_233569_();
        model.f_102814_.m_233569_();
        model.f_102813_.m_233569_();
    }

    private static void copyOuterSkinLayers(PlayerModel<?> model) {
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103376_.m_104315_(model.f_102814_);
        model.f_103377_.m_104315_(model.f_102813_);
    }

    private static void animateModel(
            HumanoidModel<AbstractClientPlayer> model,
            AnimationDefinition animation,
            long millis,
            float blend) {
        float seconds = elapsedSeconds(animation, millis);
        for (Map.Entry<String, List<AnimationChannel>> entry : animation.f_232257_().entrySet()) {
            // The controller channel drives the pose stack in prepareRender, not a model part.
            if ("controller".equals(entry.getKey())) {
                continue;
            }

            // Bones with no runtime part are skipped, so extra tracks in the definition are
            // ignored.
            ModelPart part = runtimePartForBlockbenchBone(model, entry.getKey());
            if (part == null) {
                continue;
            }

            for (AnimationChannel channel : entry.getValue()) {
                applyChannel(part, channel, seconds, blend);
            }
        }
    }

    private static void animateController(AnimationDefinition animation, long millis, float blend) {
        List<AnimationChannel> channels = animation.f_232257_().get("controller");
        if (channels == null) {
            return;
        }

        float seconds = elapsedSeconds(animation, millis);
        for (AnimationChannel channel : channels) {
            applyChannel(CONTROLLER, channel, seconds, blend);
        }
    }

    /**
     * When f_232256_ is true, time wraps modulo f_232255_: with a length of 4.125, 5000 ms gives
     * 0.875 s. Otherwise the raw seconds are returned.
     */
    private static float elapsedSeconds(AnimationDefinition animation, long millis) {
        float seconds = millis / 1000f;
        return animation.f_232256_() ? seconds % animation.f_232255_() : seconds;
    }

    // Blockbench left/right bones map onto the opposite-side limbs of the runtime model.
    private static ModelPart runtimePartForBlockbenchBone(HumanoidModel<AbstractClientPlayer> model, String bone) {
        // Any other name, including "controller", yields null, which animateModel skips.
        return switch (bone) {
            case "head" -> model.f_102808_;
            case "body" -> model.f_102810_;
            case "right_arm" -> model.f_102812_;
            case "left_arm" -> model.f_102811_;
            case "right_leg" -> model.f_102814_;
            case "left_leg" -> model.f_102813_;
            default -> null;
        };
    }

    /**
     * Despite the local names, nextIndex holds the keyframe at or before the sample time and
     * previousIndex the one after it, capped at the last index. Example: in a channel timed 0, 1,
     * 1.91667, …, at 0.5 s, if m_14049_ returns 1, the indices are 0 and 1, the span is 1 and the
     * progression is 0.5. With one keyframe, or past the last, both indices are equal and
     * progression is 0, so a zero span is never divided by.
     */
    private static void applyChannel(ModelPart part, AnimationChannel channel, float seconds, float blend) {
        Keyframe[] keyframes = channel.f_232212_();
        int rawNext = Mth.m_14049_(0, keyframes.length, index -> seconds <= keyframes[index].f_232283_());
        int nextIndex = Math.max(0, rawNext - 1);
        int previousIndex = Math.min(keyframes.length - 1, nextIndex + 1);
        Keyframe previous = keyframes[nextIndex];
        Keyframe next = keyframes[previousIndex];
        float span = next.f_232283_() - previous.f_232283_();
        float progression = nextIndex == previousIndex ? 0f : Mth.m_14036_((seconds - previous.f_232283_()) / span, 0f, 1f);

        // The later keyframe's interpolation fills VECTOR_CACHE using both indices, with the blend
        // passed in as its last argument. The channel target then applies the vector to the part.
        next.f_232285_().m_232222_(VECTOR_CACHE, progression, keyframes, nextIndex, previousIndex, blend);
        channel.f_232211_().m_232247_(part, VECTOR_CACHE);
    }

    private static void logFirstAppliedModel(AbstractClientPlayer player, HumanoidModel<AbstractClientPlayer> model) {
        // putIfAbsent returns null only on the first insertion, so the line is logged once per
        // player until the mark is removed.
        if (DEBUGGED_PLAYERS.putIfAbsent(player.m_20148_(), Boolean.TRUE) == null) {
            XianxiaCultivation.LOGGER.info(
                    "Cultivation pose applied: player={} model={} state={}",
                    player.m_7755_().getString(),
                    model.getClass().getName(),
                    ClientCultivationCache.get(player).animationState());
        }
    }

    /**
     * Per-player clock and fade weight; the clock advances only while the animation is requested,
     * so the fade out holds the last sampled frame.
     */
    private static final class Playback {
        private float lastRenderTick;
        private float animationTicks;
        private float blend;

        private Playback(float tick) {
            this.lastRenderTick = tick;
        }

        /**
         * The delta is bounded by 0 and BLEND_TICKS through m_14036_. Example: from blend 0, a
         * render two ticks later while active gives blend 0.4, and five ticks reach 1.
         */
        private void update(float tick, boolean active) {
            float delta = Mth.m_14036_(tick - lastRenderTick, 0f, BLEND_TICKS);
            lastRenderTick = tick;
            if (active) {
                animationTicks += delta;
                blend = Math.min(1f, blend + delta / BLEND_TICKS);
            } else {
                blend = Math.max(0f, blend - delta / BLEND_TICKS);
            }
        }

        private long animationMillis() {
            // Converts ticks to milliseconds at 50 ms per tick, so 82.5 ticks give 4125 ms, one
            // full 4.125-second cycle.
            return (long) (animationTicks * 50f);
        }
    }
}
