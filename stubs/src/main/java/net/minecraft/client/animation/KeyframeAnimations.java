package net.minecraft.client.animation;

import org.joml.Vector3f;

/** Stand-in for the host's KeyframeAnimations: builds keyframe target vectors. Only what the mod calls. */
public final class KeyframeAnimations {
    private static final float DEGREES_TO_RADIANS = (float) (Math.PI / 180.0D);

    private KeyframeAnimations() {
    }

    /** posVec: an offset in pixels. */
    public static Vector3f m_253126_(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    /** degreeVec: a rotation given in degrees, stored in radians. */
    public static Vector3f m_253186_(float x, float y, float z) {
        return new Vector3f(x * DEGREES_TO_RADIANS, y * DEGREES_TO_RADIANS, z * DEGREES_TO_RADIANS);
    }
}
