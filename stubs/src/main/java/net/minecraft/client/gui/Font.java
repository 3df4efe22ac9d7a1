package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * Stand-in for the host's Font. Nothing is drawn, so metrics are fixed: every character advances
 * {@link #CHAR_WIDTH} pixels. Only what the mod calls.
 */
public class Font {
    /** Advance of one character in gui pixels. */
    public static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;
    /** Height of a line of text, used for vertical centring. */
    public final int f_92719_ = 9;

    /** width of a String */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** width of a Component */
    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** width of a FormattedCharSequence */
    public int m_92724_(FormattedCharSequence text) {
        return text == null ? 0 : m_92895_(text.plainText());
    }

    /** split: word-wraps the text into lines no wider than maxWidth (a too-long word is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.of(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }

    /** Host-internal: the world-space text drawn since the host last cleared it (one frame). */
    private final List<String> worldText = new ArrayList<>();

    /** drawInBatch: world-space text is not drawn, only recorded for the host; returns the end x. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        worldText.add(text.getString());
        return (int) x + m_92852_(text);
    }

    /** Host-internal: the world-space text of the last frame (the host clears it as a frame starts). */
    public List<String> worldText() {
        return worldText;
    }

    /** How world-space text is layered against the scene. */
    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}
