package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Stand-in for Minecraft's DimensionDataStorage (host): named SavedData kept as {@code <name>.dat} in a data folder. */
public class DimensionDataStorage {
    private final File dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent: the cached data, else loaded from its file, else made new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = file(name);
            if (file.isFile()) {
                try {
                    data = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not load data " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Host-internal: writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> data.writeTo(file(name)));
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }
}
