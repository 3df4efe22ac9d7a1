package net.minecraft.core;

import java.util.Set;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's registry Holder (host); only what the mod calls. A direct holder of a
 * value and the tags it carries.
 */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** is(tag) */
    boolean m_203656_(TagKey<T> tag);

    /** is(key): false for a holder that does not know its registry key. */
    default boolean m_203565_(net.minecraft.resources.ResourceKey<T> key) {
        return false;
    }

    /** A holder of {@code value} belonging to {@code tags} (host-internal). */
    @SafeVarargs
    static <T> Holder<T> direct(T value, TagKey<T>... tags) {
        Set<TagKey<T>> tagSet = Set.of(tags);
        return new Holder<>() {
            @Override
            public T m_203334_() {
                return value;
            }

            @Override
            public boolean m_203656_(TagKey<T> tag) {
                return tagSet.contains(tag);
            }
        };
    }
}
