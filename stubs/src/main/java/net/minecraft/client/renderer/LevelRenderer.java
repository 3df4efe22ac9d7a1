package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for the host's LevelRenderer; there is no light map or chunk mesh, so this is stateless. */
public class LevelRenderer {
    /** getLightColor: full block and sky light. */
    public static int m_109541_(Level level, BlockPos pos) {
        return 0xF000F0;
    }

    /** needsUpdate: chunk meshes do not exist here. */
    public void m_109826_() {
    }
}
