package net.minecraft.client.animation;

import org.joml.Vector3f;

/** Stand-in for the host's Keyframe: a time in seconds, a target vector and how to reach it. */
public record Keyframe(float f_232283_, Vector3f f_232284_, AnimationChannel.Interpolation f_232285_) {
}
