/*
 * Lists the selectable player skins, each with a stable string id, a translation key and an
 * optional texture in the xianxia_cultivation namespace. ACCOUNT carries no texture, and
 * usesAccountSkin treats that as the signal to keep the account's own skin. next and previous
 * cycle through the constants with wraparound, and byId parses stored or typed ids back to a
 * constant.
 */
package com.example.xianxia_cultivation.capability;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum SkinSource {
    ACCOUNT("account", "cultivation.skin.account", null),
    SPIRITUAL_DISCIPLE("spiritual_disciple", "cultivation.skin.spiritual_disciple", "textures/skins/spiritual_disciple.png"),
    WANDERING_CULTIVATOR("wandering_cultivator", "cultivation.skin.wandering_cultivator", "textures/skins/wandering_cultivator.png"),
    DEMONIC_PATH("demonic_path", "cultivation.skin.demonic_path", "textures/skins/demonic_path.png");

    private final String id;
    private final String translationKey;
    private final ResourceLocation texture;

    SkinSource(String id, String translationKey, String texturePath) {
        this.id = id;
        this.translationKey = translationKey;
        // A null path leaves the texture null, which usesAccountSkin and getTexture callers rely
        // on to recognise ACCOUNT.
        this.texture = texturePath == null
                ? null
                : ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", texturePath);
    }

    public String getId() {
        return id;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public boolean usesAccountSkin() {
        return texture == null;
    }

    public ResourceLocation getTexture() {
        return texture;
    }

    public SkinSource next() {
        SkinSource[] values = values();
        // The modulo wraps the last constant around, so DEMONIC_PATH.next() returns ACCOUNT.
        return values[(ordinal() + 1) % values.length];
    }

    public SkinSource previous() {
        SkinSource[] values = values();
        // Adding the length before the modulo keeps the index non-negative, so ACCOUNT.previous()
        // yields index 3, DEMONIC_PATH, rather than -1.
        return values[(ordinal() + values.length - 1) % values.length];
    }

    /**
     * Null, blank or unknown input falls back to ACCOUNT. Matching is case-insensitive after
     * trimming and accepts either the id or the constant name, so " Demonic_Path " resolves to
     * DEMONIC_PATH.
     */
    public static SkinSource byId(String id) {
        if (id == null || id.isBlank()) return ACCOUNT;
        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (SkinSource source : values()) {
            if (source.id.equals(normalized) || source.name().toLowerCase(Locale.ROOT).equals(normalized)) {
                return source;
            }
        }
        return ACCOUNT;
    }
}
