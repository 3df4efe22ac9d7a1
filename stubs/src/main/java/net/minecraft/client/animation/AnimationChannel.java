package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import org.joml.Vector3f;

/** Stand-in for the host's AnimationChannel: what a track drives on a part, and its keyframes. */
public record AnimationChannel(Target f_232211_, Keyframe... f_232212_) {
    /** Applies an interpolated vector to a part. */
    @FunctionalInterface
    public interface Target {
        /** apply */
        void m_232247_(ModelPart part, Vector3f value);
    }

    /** Blends between two keyframes of a channel. */
    @FunctionalInterface
    public interface Interpolation {
        /** apply: writes into dest and returns it. */
        Vector3f m_232222_(Vector3f dest, float progress, Keyframe[] keyframes, int from, int to, float scale);
    }

    /** The part properties a channel can drive; values add on top of the part's current pose. */
    public static final class Targets {
        /** POSITION (pixels) */
        public static final Target f_232250_ = (part, value) -> {
            part.f_104200_ += value.x();
            part.f_104201_ += value.y();
            part.f_104202_ += value.z();
        };
        /** ROTATION (radians) */
        public static final Target f_232251_ = (part, value) -> {
            part.f_104203_ += value.x();
            part.f_104204_ += value.y();
            part.f_104205_ += value.z();
        };

        private Targets() {
        }
    }

    /** Interpolation curves. */
    public static final class Interpolations {
        /** LINEAR, scaled by the blend factor */
        public static final Interpolation f_232229_ = (dest, progress, keyframes, from, to, scale) ->
                keyframes[from].f_232284_().lerp(keyframes[to].f_232284_(), progress, dest).mul(scale);

        private Interpolations() {
        }
    }
}
