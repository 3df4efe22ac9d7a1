package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's text Component (host); only what the mod calls. {@link #getString()}
 * resolves translation keys through the language table loaded from the classpath.
 */
public interface Component extends Message {
    /** The fully resolved plain text, siblings included. */
    @Override
    String getString();

    /** getStyle */
    Style m_7383_();

    /** copy: a mutable deep copy. */
    MutableComponent m_6881_();

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() {
        return FormattedCharSequence.of(getString());
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments (Components or plain values). */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, null);
    }
}
