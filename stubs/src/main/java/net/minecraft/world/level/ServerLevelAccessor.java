package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Minecraft's ServerLevelAccessor (host); only what the mod calls. */
public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel: the server level behind this accessor. */
    ServerLevel m_6018_();
}
