package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's spawn placement event (host): hands each registration to the host's table. */
public class SpawnPlacementRegisterEvent extends Event {
    /** How a registration combines with an earlier one for the same type. */
    public enum Operation {
        AND, OR, REPLACE
    }

    /** Host-internal receiver of the registrations. */
    public interface Sink {
        <T extends Entity> void accept(EntityType<T> type, SpawnPlacements.Type placement, Heightmap.Types heightmap,
                                       SpawnPlacements.SpawnPredicate<T> predicate, Operation operation);
    }

    private final Sink sink;

    public SpawnPlacementRegisterEvent(Sink sink) {
        this.sink = sink;
    }

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType,
                                            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate,
                                            Operation operation) {
        sink.accept(entityType, placementType, heightmap, predicate, operation);
    }
}
