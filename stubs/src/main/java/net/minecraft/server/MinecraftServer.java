package net.minecraft.server;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

/**
 * Stand-in for Minecraft's MinecraftServer (host); only what the mod calls. One thread: the host
 * calls {@link #tickServer()} for every server tick. Levels keep their data under the world folder.
 */
public class MinecraftServer {
    private final File worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private int tickCount;

    /** Host-internal: opens (or creates) the world in {@code worldDir} and registers the commands. */
    public MinecraftServer(File worldDir) {
        this.worldDir = worldDir;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, new File(worldDir, "data")));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(worldDir, "DIM-1/data")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, new File(worldDir, "DIM1/data")));
        this.playerList = new PlayerList(this, new File(worldDir, "playerdata"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        levels.values().forEach(ServerLevel::loadFromDisk);
    }

    /** getTickCount. */
    public int m_129921_() {
        return tickCount;
    }

    /** getAllLevels. */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getLevel; null for an unknown dimension. */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** overworld. */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** Host-internal: the command dispatcher holder. */
    public Commands getCommands() {
        return commands;
    }

    /** Host-internal: one server tick: ServerTickEvent START, every level ticks, then END. */
    public void tickServer() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Host-internal: save-all: players, every level's saved data, blocks and entities. */
    public void saveAll() {
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
            level.saveToDisk();
        }
    }
}
