package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Minecraft's built-in sound events (host); only the ones the mod names. The host
 * plays no sound, so each is a distinct event under a placeholder id derived from its field.
 */
public final class SoundEvents {
    public static final SoundEvent f_11736_ = event("f_11736");
    public static final SoundEvent f_11737_ = event("f_11737");
    public static final SoundEvent f_11871_ = event("f_11871");
    public static final SoundEvent f_11915_ = event("f_11915");
    public static final SoundEvent f_11983_ = event("f_11983");
    public static final SoundEvent f_12089_ = event("f_12089");
    public static final SoundEvent f_12275_ = event("f_12275");
    public static final SoundEvent f_12313_ = event("f_12313");
    public static final SoundEvent f_12314_ = event("f_12314");
    public static final SoundEvent f_12315_ = event("f_12315");
    public static final SoundEvent f_12316_ = event("f_12316");
    public static final SoundEvent f_12317_ = event("f_12317");
    public static final SoundEvent f_12318_ = event("f_12318");
    public static final SoundEvent f_12496_ = event("f_12496");
    public static final SoundEvent f_12513_ = event("f_12513");
    public static final SoundEvent f_144243_ = event("f_144243");
    public static final SoundEvent f_215771_ = event("f_215771");
    public static final SoundEvent f_276532_ = event("f_276532");

    private SoundEvents() {
    }

    private static SoundEvent event(String name) {
        return SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
