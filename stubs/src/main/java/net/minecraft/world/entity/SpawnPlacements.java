package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

/** Stand-in for Minecraft's SpawnPlacements (host): per-type placement and spawn predicate. */
public final class SpawnPlacements {
    private static final Map<EntityType<?>, Entry> ENTRIES = new HashMap<>();

    private SpawnPlacements() {
    }

    /** Host-internal: records (or replaces) a type's placement, as SpawnPlacementRegisterEvent does. */
    public static <T extends Entity> void register(EntityType<T> type, Type placement, Heightmap.Types heightmap, SpawnPredicate<T> predicate) {
        ENTRIES.put(type, new Entry(placement, heightmap, predicate));
    }

    private record Entry(Type placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {
    }

    /** Where a type may be placed. */
    public enum Type {
        ON_GROUND,
        IN_WATER,
        NO_RESTRICTIONS
    }

    /** test: whether the type may spawn at the position. */
    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean m_217080_(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }
}
