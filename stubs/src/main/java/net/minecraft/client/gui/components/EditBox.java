package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the host's EditBox: keeps its value under a maximum length and a filter, edits it
 * from typed characters and editing keys while focused, and reports every change to the responder.
 * Only what the mod calls.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setMaxLength: cuts the current value if it is now too long. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
    }

    /** setValue: ignored unless the filter accepts it; cut to the maximum length. */
    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** tick: only the cursor blink, which the host does not show. */
    public void m_94120_() {
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!canEdit() || character < ' ' || character == 127) {
            return false;
        }
        insert(String.valueOf(character));
        return true;
    }

    /** Backspace, delete, left, right, home and end edit at the cursor. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canEdit()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    replace(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    replace(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, 0xE0E0E0, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }

    private boolean canEdit() {
        return f_93624_ && editable && m_93696_();
    }

    private void insert(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String added = text.length() > room ? text.substring(0, room) : text;
        replace(value.substring(0, cursor) + added + value.substring(cursor), cursor + added.length());
    }

    private void replace(String next, int nextCursor) {
        if (!filter.test(next)) {
            return;
        }
        value = next;
        cursor = nextCursor;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
