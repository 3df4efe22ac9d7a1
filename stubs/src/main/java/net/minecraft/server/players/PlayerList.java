package net.minecraft.server.players;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Stand-in for Minecraft's PlayerList (host); only what the mod calls. Joins and leaves load and
 * save each player as {@code <uuid>.dat} in the player-data folder and post the login events.
 */
public class PlayerList {
    private final File playerDataDir;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, File playerDataDir) {
        this.playerDataDir = playerDataDir;
    }

    /** getPlayer by UUID. */
    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** getPlayerByName, ignoring case. */
    @Nullable
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** broadcastSystemMessage to every player. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.m_213846_(message);
        }
    }

    /**
     * Host-internal: a player joins: saved data is read back if present, the player enters its
     * level (EntityJoinLevelEvent) and PlayerLoggedInEvent is posted.
     */
    public void placeNewPlayer(ServerPlayer player, ServerLevel level) {
        File file = file(player.m_20148_());
        if (file.isFile()) {
            try {
                player.load(NbtIo.readCompressed(file));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load player " + file, e);
            }
        }
        players.add(player);
        level.addEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Host-internal: a player leaves: PlayerLoggedOutEvent, save, then out of its level. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.m_9236_().removeEntity(player);
        players.remove(player);
    }

    /** Host-internal: puts a respawned player object in the old one's place in the list. */
    public void replacePlayer(ServerPlayer old, ServerPlayer fresh) {
        int index = players.indexOf(old);
        if (index >= 0) {
            players.set(index, fresh);
        }
    }

    /** Host-internal: writes every online player. */
    public void saveAll() {
        for (ServerPlayer player : players) {
            save(player);
        }
    }

    private void save(ServerPlayer player) {
        File file = file(player.m_20148_());
        try {
            playerDataDir.mkdirs();
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player " + file, e);
        }
    }

    private File file(UUID uuid) {
        return new File(playerDataDir, uuid + ".dat");
    }
}
