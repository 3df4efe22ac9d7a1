package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Forge's ids of the vanilla HUD parts (host); only those the mod tests for. */
public enum VanillaGuiOverlay {
    PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"),
    FOOD_LEVEL("food_level"),
    HOTBAR("hotbar");

    private final ResourceLocation id;

    VanillaGuiOverlay(String path) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    public ResourceLocation id() {
        return id;
    }
}
