package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's SynchedEntityData (host); only what the mod calls plus the host's
 * mirror helper. The launcher copies the values set on the server onto the client copy of the
 * entity with {@link #copyAllTo}.
 */
public class SynchedEntityData {
    /** Ids come from one counter, so accessors of a class and its superclasses never collide. */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: a new accessor; {@code owner} is the declaring entity class. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    /** define: registers the accessor with its initial value; each accessor once per entity. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (items.containsKey(accessor.getId())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.getId() + "!");
        }
        items.put(accessor.getId(), new DataItem<>(accessor, value));
    }

    /** get */
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        item(accessor).value = value;
    }

    /** Copies every value to the mirror, the client copy of the entity (host-internal). */
    public void copyAllTo(SynchedEntityData mirror) {
        for (DataItem<?> item : items.values()) {
            mirror.receive(item);
        }
    }

    /** The entity this data belongs to (host-internal). */
    public Entity getEntity() {
        return entity;
    }

    @SuppressWarnings("unchecked")
    private <T> void receive(DataItem<T> source) {
        DataItem<T> target = (DataItem<T>) items.get(source.accessor.getId());
        if (target == null) {
            items.put(source.accessor.getId(), new DataItem<>(source.accessor, source.value));
        } else {
            target.value = source.value;
        }
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown synced data id " + accessor.getId() + " on " + entity);
        }
        return item;
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
