package host;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for the host's network connection: plumbing between the two logical sides of this
 * one process. Channels queue each encoded
 * message here; the launcher calls {@link #deliverPending()} after each server and client tick,
 * so handlers run on the receiving side's turn as they would over a real connection.
 */
public final class HostNetwork {
    private static final Deque<Runnable> TO_CLIENT = new ArrayDeque<>();
    private static final Deque<Runnable> TO_SERVER = new ArrayDeque<>();
    private static Supplier<ServerPlayer> localPlayer = () -> null;

    private HostNetwork() {
    }

    /** Sets the server-side player standing for the local client (null while none is connected). */
    public static void setLocalPlayer(Supplier<ServerPlayer> player) {
        localPlayer = player;
    }

    public static ServerPlayer localPlayer() {
        return localPlayer.get();
    }

    public static void queueToClient(Runnable delivery) {
        TO_CLIENT.add(delivery);
    }

    public static void queueToServer(Runnable delivery) {
        TO_SERVER.add(delivery);
    }

    /** Delivers everything queued, including replies queued by the handlers themselves. */
    public static void deliverPending() {
        while (!TO_SERVER.isEmpty() || !TO_CLIENT.isEmpty()) {
            Runnable next = !TO_SERVER.isEmpty() ? TO_SERVER.poll() : TO_CLIENT.poll();
            next.run();
        }
    }

    /** Drops anything undelivered, e.g. when the client disconnects. */
    public static void clear() {
        TO_CLIENT.clear();
        TO_SERVER.clear();
    }
}
