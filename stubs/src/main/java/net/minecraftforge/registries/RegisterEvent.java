package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's registration event (host): posted on the mod bus once per registry. */
public class RegisterEvent extends Event {
    private final ForgeRegistry<?> registry;

    public RegisterEvent(ForgeRegistry<?> registry) {
        this.registry = registry;
    }

    /** Host-internal: the registry being filled. */
    public ForgeRegistry<?> registry() {
        return registry;
    }
}
