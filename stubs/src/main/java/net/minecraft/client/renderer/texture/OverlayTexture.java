package net.minecraft.client.renderer.texture;

/** Stand-in for the host's OverlayTexture. Only what the mod uses. */
public final class OverlayTexture {
    /** NO_OVERLAY: packed overlay coordinates for "no hurt tint". */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
