package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Forge's network event holder (host); only the per-message context. */
public final class NetworkEvent {
    private NetworkEvent() {
    }

    /** Per-message context. The host has one thread, so queued work runs at once. */
    public static final class Context {
        private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(Context.class);
        private final ServerPlayer sender;
        private boolean packetHandled;

        /** Host-internal: {@code sender} is the sending player for serverbound messages, else null. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** Like the game's main-thread executor, a failing task is logged and does not escape. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Error executing network task", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
