package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for the host's GuiGraphics. Nothing is drawn: text draws (strings and tooltips) are
 * recorded in {@link #drawnText()} so the launcher can show what a screen shows; every other call
 * is a no-op. Only what the mod calls.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();

    /** Host-internal: every string drawn so far, in draw order. */
    public List<String> drawnText() {
        return drawnText;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** drawString(Font, String, x, y, color, shadow); returns the end x. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return x;
        }
        drawnText.add(text);
        return x + font.m_92895_(text);
    }

    /** drawString(Font, Component, ...) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text == null ? x : m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString(Font, FormattedCharSequence, ...) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return text == null ? x : m_280056_(font, text.plainText(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, true);
    }

    /** renderTooltip: the lines count as shown text. */
    public void m_280677_(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        for (Component line : lines) {
            drawnText.add(line.getString());
        }
    }

    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** blit(texture, x, y, u, v, width, height) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    /** blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** enableScissor */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    /** flush */
    public void m_280262_() {
    }
}
