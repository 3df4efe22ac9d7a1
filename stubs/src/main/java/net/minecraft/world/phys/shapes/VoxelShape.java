package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's VoxelShape (host); only what the mod calls. A list of world-space boxes. */
public class VoxelShape {
    private final List<AABB> boxes;

    /** Host-internal: a shape made of the given boxes. */
    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** True for a shape without boxes. */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    /** The boxes of this shape. */
    public List<AABB> m_83299_() {
        return boxes;
    }
}
