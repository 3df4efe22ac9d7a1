package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Stand-in for Forge's HUD overlay registration (host). The host draws {@code below}, then the
 * vanilla overlays, then {@code above}, each list in registration order; ids take the mod's namespace.
 */
public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> below;
    private final List<NamedGuiOverlay> above;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> below, List<NamedGuiOverlay> above) {
        this.below = below;
        this.above = above;
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        below.add(new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath(ModLoadingContext.activeModId, id), overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        above.add(new NamedGuiOverlay(ResourceLocation.fromNamespaceAndPath(ModLoadingContext.activeModId, id), overlay));
    }
}
