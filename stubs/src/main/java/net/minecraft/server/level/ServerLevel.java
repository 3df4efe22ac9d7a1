package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import host.HostNetwork;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Stand-in for Minecraft's ServerLevel (host); only what the mod calls. Particles sent go to the
 * client of each player in range, as the game's particle packet does; each send is also kept in a
 * short list the host and tests can read.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final double PARTICLE_RANGE_SQR = 32.0D * 32.0D;
    private static final double FORCED_PARTICLE_RANGE_SQR = 512.0D * 512.0D;
    private static final int MAX_RECORDED = 256;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final File contentsFile;
    private final List<SentParticles> sentParticles = new ArrayList<>();

    /** Host-internal: a server level saving its data under {@code dataFolder}. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.contentsFile = new File(dataFolder.getParentFile(), "level-contents.dat");
    }

    /** Host-internal: writes the placed blocks and the entities beside the data folder. */
    public void saveToDisk() {
        try {
            contentsFile.getParentFile().mkdirs();
            NbtIo.writeCompressed(saveContents(), contentsFile);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save " + contentsFile, e);
        }
    }

    /** Host-internal: reads back what {@link #saveToDisk} wrote, if anything. */
    public void loadFromDisk() {
        if (!contentsFile.isFile()) return;
        try {
            loadContents(NbtIo.readCompressed(contentsFile));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load " + contentsFile, e);
        }
    }

    /** getServer. */
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** getDataStorage. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return entitiesOf(ServerPlayer.class);
    }

    /** getEntity by UUID. */
    @Nullable
    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    /** isVillage: inside an area the host marked as a village structure. */
    public boolean m_8802_(BlockPos pos) {
        return m_215010_().m_220491_(pos, StructureTags.f_215889_).m_73603_();
    }

    /** sendParticles to everyone near; returns how many players were in range. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        SentParticles sent = new SentParticles(particle, null, x, y, z, count, dx, dy, dz, speed);
        record(sent);
        int receivers = 0;
        for (ServerPlayer player : m_6907_()) {
            if (deliver(player, false, sent)) {
                receivers++;
            }
        }
        return receivers;
    }

    /** sendParticles to one player; true when the player is in range (512 blocks when forced, else 32). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y,
                                                      double z, int count, double dx, double dy, double dz, double speed) {
        SentParticles sent = new SentParticles(particle, player, x, y, z, count, dx, dy, dz, speed);
        record(sent);
        return deliver(player, force, sent);
    }

    /** A player in range of the send gets it on its client, if it has one; false when out of range. */
    private boolean deliver(ServerPlayer player, boolean force, SentParticles sent) {
        if (player.m_9236_() != this
                || player.m_20275_(sent.x(), sent.y(), sent.z()) >= (force ? FORCED_PARTICLE_RANGE_SQR : PARTICLE_RANGE_SQR)) {
            return false;
        }
        if (player == HostNetwork.localPlayer()) {
            HostNetwork.queueToClient(() -> {
                ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
                if (connection != null) {
                    connection.handleParticles(sent.particle(), sent.x(), sent.y(), sent.z(), sent.count(),
                            sent.dx(), sent.dy(), sent.dz(), sent.speed());
                }
            });
        }
        return true;
    }

    /** Keeps a bounded list of recent sends. */
    private void record(SentParticles sent) {
        if (sentParticles.size() >= MAX_RECORDED) {
            sentParticles.remove(0);
        }
        sentParticles.add(sent);
    }

    /** Host-internal: the most recent particle sends, oldest first. */
    public List<SentParticles> sentParticles() {
        return sentParticles;
    }

    /** Host-internal: one particle send; {@code target} is null when sent to everyone near. */
    public record SentParticles(ParticleOptions particle, @Nullable ServerPlayer target, double x, double y, double z,
                                int count, double dx, double dy, double dz, double speed) {
    }
}
