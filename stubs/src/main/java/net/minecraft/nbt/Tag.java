package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 * Stand-in for Minecraft's NBT tag base (host); only what the mod and host need. Leaf values
 * (numbers, strings, arrays) are one {@link Value} class tagged with the NBT type id.
 */
public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Wildcard accepted by {@code contains(key, type)} for any numeric tag. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** Deep copy. */
    Tag m_6426_();

    void write(DataOutput out) throws IOException;

    /**
     * Only nesting depth is limited here; Minecraft's reader also charges the bytes it reads
     * against a size quota and fails once it is used up.
     */
    static Tag read(byte id, DataInput in, int depth) throws IOException {
        // Minecraft reports nesting over 512 with an unchecked exception, not an IOException as
        // here.
        if (depth > 512) {
            throw new IOException("NBT nested too deeply");
        }
        switch (id) {
            case TAG_COMPOUND: return CompoundTag.readBody(in, depth);
            case TAG_LIST: return ListTag.readBody(in, depth);
            case TAG_BYTE: return new Value(id, in.readByte());
            case TAG_SHORT: return new Value(id, in.readShort());
            case TAG_INT: return new Value(id, in.readInt());
            case TAG_LONG: return new Value(id, in.readLong());
            case TAG_FLOAT: return new Value(id, in.readFloat());
            case TAG_DOUBLE: return new Value(id, in.readDouble());
            case TAG_STRING: return new Value(id, in.readUTF());
            case TAG_BYTE_ARRAY: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new Value(id, bytes);
            }
            case TAG_INT_ARRAY: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new Value(id, ints);
            }
            case TAG_LONG_ARRAY: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new Value(id, longs);
            }
            default: throw new IOException("Unknown NBT tag id " + id);
        }
    }

    /** Immutable leaf tag; arrays are cloned on copy and compared by content. */
    final class Value implements Tag {
        final byte id;
        final Object value;

        Value(byte id, Object value) {
            this.id = id;
            this.value = value;
        }

        @Override
        public byte getId() {
            return id;
        }

        @Override
        public Tag m_6426_() {
            if (value instanceof int[] ints) return new Value(id, ints.clone());
            if (value instanceof long[] longs) return new Value(id, longs.clone());
            if (value instanceof byte[] bytes) return new Value(id, bytes.clone());
            return this;
        }

        @Override
        public void write(DataOutput out) throws IOException {
            switch (id) {
                case TAG_BYTE -> out.writeByte((Byte) value);
                case TAG_SHORT -> out.writeShort((Short) value);
                case TAG_INT -> out.writeInt((Integer) value);
                case TAG_LONG -> out.writeLong((Long) value);
                case TAG_FLOAT -> out.writeFloat((Float) value);
                case TAG_DOUBLE -> out.writeDouble((Double) value);
                case TAG_STRING -> out.writeUTF((String) value);
                case TAG_BYTE_ARRAY -> {
                    byte[] bytes = (byte[]) value;
                    out.writeInt(bytes.length);
                    out.write(bytes);
                }
                case TAG_INT_ARRAY -> {
                    int[] ints = (int[]) value;
                    out.writeInt(ints.length);
                    for (int i : ints) out.writeInt(i);
                }
                case TAG_LONG_ARRAY -> {
                    long[] longs = (long[]) value;
                    out.writeInt(longs.length);
                    for (long l : longs) out.writeLong(l);
                }
                default -> throw new IOException("Unknown NBT tag id " + id);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Value other && id == other.id && Objects.deepEquals(value, other.value);
        }

        @Override
        public int hashCode() {
            return 31 * id + Arrays.deepHashCode(new Object[] {value});
        }

        @Override
        public String toString() {
            // Minecraft picks single quotes when the text holds a double quote and no single one,
            // and escapes backslashes too; this stub always uses double quotes.
            if (value instanceof String s) return '"' + s.replace("\"", "\\\"") + '"';
            if (value instanceof int[] ints) return "[I;" + Arrays.toString(ints).replaceAll("[\\[\\] ]", "") + "]";
            // Minecraft prints long and byte arrays as [L;1L,2L] and [B;1B,2B]; this stub gives
            // the plain form, such as [1, 2].
            if (value instanceof long[] longs) return Arrays.toString(longs);
            if (value instanceof byte[] bytes) return Arrays.toString(bytes);
            String suffix = switch (id) {
                case TAG_BYTE -> "b";
                case TAG_SHORT -> "s";
                case TAG_LONG -> "L";
                case TAG_FLOAT -> "f";
                case TAG_DOUBLE -> "d";
                default -> "";
            };
            return value + suffix;
        }
    }
}
