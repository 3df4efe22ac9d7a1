package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import host.HostNetwork;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Stand-in for Forge's indexed message channel (host). Each message is written as its one-byte
 * index followed by its encoder's bytes, queued for the other side, and there decoded and handed
 * to its handler (see {@link HostNetwork}). The client and server of this process share the
 * channel, so the protocol check compares the channel's version with both acceptance predicates.
 */
public final class SimpleChannel {
    private record Codec<M>(Class<M> type, int index, BiConsumer<M, FriendlyByteBuf> encoder,
                            Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Supplier<String> protocolVersion;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private Boolean accepted;

    public SimpleChannel(ResourceLocation name, Supplier<String> protocolVersion, Predicate<String> clientAccepted,
                         Predicate<String> serverAccepted) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Duplicate message " + index + " / " + type.getName() + " on " + name);
        }
        Codec<M> codec = new Codec<>(type, index, encoder, decoder, handler);
        byIndex.put(index, codec);
        byType.put(type, codec);
    }

    public <M> void sendToServer(M message) {
        ByteBuf bytes = encode(message);
        HostNetwork.queueToServer(() -> {
            ServerPlayer sender = HostNetwork.localPlayer();
            if (sender != null) receive(bytes, sender);
        });
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (!target.reaches(HostNetwork.localPlayer())) return;
        ByteBuf bytes = encode(message);
        HostNetwork.queueToClient(() -> receive(bytes, null));
    }

    @SuppressWarnings("unchecked")
    private <M> ByteBuf encode(M message) {
        checkProtocol();
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        ByteBuf bytes = Unpooled.buffer();
        bytes.writeByte(codec.index());
        codec.encoder().accept(message, new FriendlyByteBuf(bytes));
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private void receive(ByteBuf bytes, ServerPlayer sender) {
        Codec<Object> codec = (Codec<Object>) byIndex.get((int) bytes.readUnsignedByte());
        Object message = codec.decoder().apply(new FriendlyByteBuf(bytes));
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler().accept(message, () -> context);
    }

    /** Both sides run this channel, so a version refused by either predicate refuses the connection. */
    private void checkProtocol() {
        // Forge compares versions once at the connection handshake; this stub checks on the first
        // send and caches the outcome, so a refused version throws from every later send instead
        // of blocking the connection.
        if (accepted == null) {
            String version = protocolVersion.get();
            accepted = clientAccepted.test(version) && serverAccepted.test(version);
        }
        if (!accepted) throw new IllegalStateException("Channel " + name + " refused protocol version " + protocolVersion.get());
    }
}
