package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Stand-in for Forge's clientbound routing (host); the channel asks the host whom a target reaches. */
public final class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();
    /** Every player tracking the entity, plus the entity itself when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input.get());
    }

    /** A resolved destination. */
    public static final class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Object input;

        PacketTarget(PacketDistributor<?> distributor, Object input) {
            this.distributor = distributor;
            this.input = input;
        }

        /** Host-internal: whether the local client's player is among the receivers. */
        public boolean reaches(ServerPlayer localPlayer) {
            if (localPlayer == null) return false;
            // In the single-player host the one client tracks every entity, so only PLAYER narrows it.
            return distributor != PLAYER || input == localPlayer;
        }
    }
}
