package net.minecraft.world.level;

import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;

/** Stand-in for Minecraft's LevelAccessor (host); only what the mod calls. */
public interface LevelAccessor extends BlockGetter {
    /** isClientSide. */
    boolean m_5776_();

    /** getRandom. */
    RandomSource m_213780_();

    /** getDifficulty. */
    Difficulty m_46791_();
}
