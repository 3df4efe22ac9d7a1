package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** Stand-in for Minecraft's Blocks (host): air, a plain ground block and the blocks the mod names, registered under {@code minecraft:}. */
public final class Blocks {
    /** Host-internal: the empty cell. */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.m_284310_().air()));
    /** Host-internal: plain solid ground, what every level's flat ground is made of. */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50089_ = register("diamond_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.m_284310_()));

    private Blocks() {
    }

    /** Host-internal: forces the vanilla blocks into the registry. */
    public static void bootstrap() {
    }

    private static Block register(String path, Block block) {
        ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(ResourceLocation.fromNamespaceAndPath("minecraft", path), block);
        return block;
    }
}
