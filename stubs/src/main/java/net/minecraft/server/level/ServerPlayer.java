package net.minecraft.server.level;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * Stand-in for Minecraft's ServerPlayer (host); only what the mod calls. Messages go to a host
 * sink (printed by default); abilities are pushed to the paired client player.
 */
public class ServerPlayer extends Player {
    /** Host-internal: receives every chat and action-bar line sent to a player. */
    public static BiConsumer<ServerPlayer, String> messageSink =
            (player, text) -> System.out.println("[to " + player.m_36316_().getName() + "] " + text);

    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    @Nullable
    private Player clientPlayer;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) {
        messageSink.accept(this, message.getString());
    }

    /** displayClientMessage: action-bar text is marked as such. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messageSink.accept(this, actionBar ? "[action bar] " + message.getString() : message.getString());
    }

    /** onUpdateAbilities: the client player takes the new abilities at once. */
    @Override
    public void m_6885_() {
        if (clientPlayer != null) {
            clientPlayer.m_150110_().copyFrom(m_150110_());
        }
    }

    /** Host-internal: pairs this player with its client-side player. */
    public void setClientPlayer(@Nullable Player clientPlayer) {
        this.clientPlayer = clientPlayer;
    }

    /** Host-internal */
    @Nullable
    public Player clientPlayer() {
        return clientPlayer;
    }

    /**
     * Host-internal restoreFrom: a respawned player takes over the old one's game mode and, as
     * Forge does, the "PlayerPersisted" part of its persistent data; after a non-death change
     * (keepEverything) also inventory and health. Capabilities are copied by the mod's
     * PlayerEvent.Clone handler, which the host posts afterwards.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setGameMode(old.m_7500_(), old.m_5833_());
        m_150110_().copyFrom(old.m_150110_());
        if (old.getPersistentData().m_128441_("PlayerPersisted")) {
            getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        }
        if (keepEverything) {
            m_150109_().copyFrom(old.m_150109_());
            m_21204_().copyFrom(old.m_21204_());
            m_21153_(old.m_21223_());
        }
    }
}
