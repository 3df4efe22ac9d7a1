package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Stand-in for Forge's config spec (host). Values keep their default until the spec is loaded from
 * its TOML file; missing or invalid entries are reset to the default and the file is rewritten.
 */
public class ForgeConfigSpec {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ForgeConfigSpec.class);
    private final List<ConfigValue<?>> values;
    private boolean loaded;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) value.spec = this;
    }

    /** Host-internal: reads the file (creating it with defaults when absent) and binds every value. */
    public synchronized void load(Path path) {
        CommentedConfig config = null;
        if (Files.isRegularFile(path)) {
            try (var reader = Files.newBufferedReader(path)) {
                config = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Config {} unreadable, rewriting with defaults", path, e);
            }
        }
        boolean rewrite = config == null;
        for (ConfigValue<?> value : values) {
            Object raw = config == null ? null : config.get(value.path);
            Object corrected = value.correct(raw);
            if (corrected == null) {
                if (config != null) LOGGER.warn("Config {}: invalid or missing {}, using default", path, value.path);
                corrected = value.defaultValue;
                rewrite = true;
            }
            value.current = corrected;
        }
        loaded = true;
        file = path;
        if (rewrite) save(path);
    }

    /** Writes every value, with its comment and range, to the bound file. */
    private void save(Path file) {
        CommentedConfig out = TomlFormat.newConfig(java.util.LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.current);
            String comment = value.comment;
            if (value.rangeText != null) comment = (comment == null ? "" : comment + "\n") + "Range: " + value.rangeText;
            if (comment != null) out.setComment(value.path, " " + comment.replace("\n", "\n "));
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write config " + file, e);
        }
    }

    /** Collects definitions in order; push/pop nest the following keys inside a TOML table. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        public Builder push(String path) {
            currentPath.add(path);
            // A comment given just before push is dropped here; Forge keeps it as the comment of
            // the new table.
            pendingComment = null;
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(defaultValue, value -> value != null
                    && defaultValue.getClass().isInstance(value) && validator.test(value) ? value : null), path);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), path);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), path);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, min, max), path);
        }

        private <V extends ConfigValue<?>> V add(V value, String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            value.path = List.copyOf(path);
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unclosed push: " + currentPath);
            return new ForgeConfigSpec(values);
        }
    }

    /** A typed entry; {@link #get()} needs the spec loaded, {@link #getDefault()} never does. */
    public static class ConfigValue<T> {
        private final T defaultValue;
        private final java.util.function.UnaryOperator<Object> corrector;
        List<String> path;
        String comment;
        String rangeText;
        ForgeConfigSpec spec;
        Object current;

        ConfigValue(T defaultValue, java.util.function.UnaryOperator<Object> corrector) {
            this.defaultValue = defaultValue;
            this.corrector = corrector;
        }

        /** Returns the value from the file in the stored type, or null when it must fall back to the default. */
        Object correct(Object raw) {
            return raw == null ? null : corrector.apply(raw);
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value " + path + " before the config is loaded");
            }
            return (T) current;
        }

        /** Changes the value and writes the file at once, as a file-backed config does. */
        public void set(T value) {
            current = value;
            if (spec != null && spec.file != null) spec.save(spec.file);
        }

        public T getDefault() {
            return defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, raw -> raw instanceof Boolean ? raw : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            // An out-of-range number falls back to the default here; Forge's range check instead
            // clamps it to the nearest bound, so 15 with a range of 0 ~ 10 becomes 10 in Forge but
            // the default here.
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() == n.longValue()
                    && n.longValue() >= min && n.longValue() <= max ? (Object) n.intValue() : null);
            rangeText = min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            // As with integers, an out-of-range double takes the default here rather than being
            // clamped to a bound as Forge does.
            super(defaultValue, raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? (Object) n.doubleValue() : null);
            rangeText = min + " ~ " + max;
        }
    }
}
