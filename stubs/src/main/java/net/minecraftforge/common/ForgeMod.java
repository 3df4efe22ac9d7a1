package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

/** Stand-in for Forge's own content (host): the reach attributes every player carries. */
public final class ForgeMod {
    /**
     * Built at class load here, unlike Forge, whose deferred register creates them later.
     */
    public static final RegistryObject<Attribute> BLOCK_REACH = RegistryObject.bound(
            ResourceLocation.fromNamespaceAndPath("forge", "block_reach"),
            new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));
    public static final RegistryObject<Attribute> ENTITY_REACH = RegistryObject.bound(
            ResourceLocation.fromNamespaceAndPath("forge", "entity_reach"),
            new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));

    private ForgeMod() {
    }
}
