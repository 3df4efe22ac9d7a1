package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for the host's LocalPlayer: the client's own player, made by the launcher. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Host-internal: receives what this client shows its player itself (chat and action-bar lines). */
    public static java.util.function.Consumer<String> messageSink = System.out::println;

    /** displayClientMessage: shown on this client only. */
    @Override
    public void m_5661_(net.minecraft.network.chat.Component message, boolean actionBar) {
        messageSink.accept(actionBar ? "[action bar] " + message.getString() : message.getString());
    }
}
