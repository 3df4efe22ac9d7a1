/*
 * Builds one shared AnimationDefinition, ADVANCEMENT, which CultivationAnimationController samples
 * every frame. It holds a "controller" position track whose y moves between -11 and -4.9, and a
 * head rotation track varying only in x between -16.5 and -4.5. It also holds fixed rotations and
 * offsets for both arms and legs and a zero body position. Every keyframe is made by position or
 * rotation, and both use the same interpolation constant. Tracks only take effect when their bone
 * name is "controller" or one of the names runtimePartForBlockbenchBone accepts.
 */
package com.example.xianxia_cultivation.client.animation;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

public final class CultivationAnimations {
    public static final String ADVANCEMENT_ID = "Avanco";
    /**
     * Past the last controller keyframe at 4.08333 s, the final value holds until time reaches
     * this length.
     */
    public static final float ADVANCEMENT_LENGTH_SECONDS = 4.125f;

    /**
     * Each limb repeats an identical rotation at 0 s and 4 s, so limbs hold one fixed pose while
     * only the controller and head tracks move. A bone name may appear twice to add separate
     * rotation and position channels.
     */
    public static final AnimationDefinition ADVANCEMENT = AnimationDefinition.Builder.m_232275_(ADVANCEMENT_LENGTH_SECONDS)
            .m_232274_()
            .m_232279_("controller", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    position(0f, 0f, -11f, 0f),
                    position(1f, 0f, -4.9f, 0f),
                    position(1.91667f, 0f, -10.4f, 0f),
                    position(3f, 0f, -5f, 0f),
                    position(4.08333f, 0f, -10.5f, 0f)))
            .m_232279_("head", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    rotation(0f, -7.5f, 0f, 0f),
                    rotation(1f, -16.5f, 0f, 0f),
                    rotation(1.91667f, -4.5f, 0f, 0f),
                    rotation(3f, -13.5f, 0f, 0f),
                    rotation(4f, -7.5f, 0f, 0f),
                    rotation(4.08333f, -4.5f, 0f, 0f)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    position(0f, 0f, 0f, 0f)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    rotation(0f, 56.6792f, -33.0326f, 6.8231f),
                    rotation(4f, 56.6792f, -33.0326f, 6.8231f)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    position(0f, 1f, 0f, 0f)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    rotation(0f, 51.3006f, 32.9664f, -15.703f),
                    rotation(4f, 51.3006f, 32.9664f, -15.703f)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    position(0f, -1f, 0f, 0f)))
            .m_232279_("left_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    rotation(0f, 78.5433f, -32.6146f, 13.4677f),
                    rotation(4f, 78.5433f, -32.6146f, 13.4677f)))
            .m_232279_("left_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    position(0f, -3f, 0f, 2f)))
            .m_232279_("right_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    rotation(0f, 80.1901f, 25.7154f, -10.0953f),
                    rotation(4f, 80.1901f, 25.7154f, -10.0953f)))
            .m_232279_("right_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    position(0f, 2f, 0f, 2f)))
            .m_232282_();

    private CultivationAnimations() {
    }

    /**
     * The timestamp is in seconds; x, y and z go to m_253126_ unchanged.
     */
    private static Keyframe position(float timestamp, float x, float y, float z) {
        return new Keyframe(timestamp, KeyframeAnimations.m_253126_(x, y, z), AnimationChannel.Interpolations.f_232229_);
    }

    /**
     * Same shape as position, but the three values go to m_253186_ and the keyframe is used with
     * the rotation target.
     */
    private static Keyframe rotation(float timestamp, float x, float y, float z) {
        return new Keyframe(timestamp, KeyframeAnimations.m_253186_(x, y, z), AnimationChannel.Interpolations.f_232229_);
    }
}
