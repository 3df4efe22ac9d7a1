package net.minecraft.network.syncher;

/** Stand-in for Minecraft's EntityDataSerializers (host); only the ones the mod uses. */
public final class EntityDataSerializers {
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
