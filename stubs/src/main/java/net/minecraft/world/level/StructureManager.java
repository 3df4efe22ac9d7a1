package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's StructureManager (host): structure areas the host places by tag. */
public class StructureManager {
    private final Map<TagKey<Structure>, List<AABB>> areas = new HashMap<>();

    /** getStructureWithPieceAt: valid when the block lies in an area of a structure in the tag. */
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        Vec3 point = new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
        for (AABB area : areas.getOrDefault(tag, List.of())) {
            if (area.contains(point)) {
                return StructureStart.FOUND;
            }
        }
        return StructureStart.INVALID;
    }

}
