/*
 * Runs a client-side timing mini-game in which each letter of the sequence crosses a track as a
 * note, and the player must press the matching letter key while the note is inside the hit zone.
 * Each client tick advances noteAge, rendering adds partialTick for smooth movement, and key
 * presses check first the letter and then the timing. A wrong key, bad timing or a note that
 * crosses the whole track each cost one life. Clearing every letter sends SUCCESS, running out of
 * lives sends FAILED, and closing sends ABANDONED; the submitted flag lets this screen send only
 * one result.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundScrollMiniGameResultPacket;
import com.example.xianxia_cultivation.technique.TechniqueChallengeType;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

public final class ScrollQTEScreen extends Screen {
    private static final ResourceLocation BOOK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/book.png");
    private static final int BOOK_WIDTH = 192;
    private static final int BOOK_HEIGHT = 192;

    /**
     * A note counts as missed once noteAge goes past this value, which happens on the tick it
     * reaches 49.
     */
    private static final int NOTE_LIFETIME_TICKS = 48;
    private static final int NOTE_RESPAWN_DELAY_TICKS = 8;
    /**
     * With 48 ticks of travel, a tick-exact press lands inside the zone only at ages 34 to 41:
     * 34/48 ≈ 0.708 is in, but 33/48 ≈ 0.688 is too early and 42/48 = 0.875 is too late.
     */
    private static final double HIT_ZONE_START = 0.70D;
    private static final double HIT_ZONE_END = 0.86D;

    private static final int INK_COLOR = 0xFF3E2723;
    private static final int TRACK_COLOR = 0xFF5D4037;
    private static final int HIT_ZONE_COLOR = 0xFF4F805F;
    private static final int NOTE_COLOR = 0xFFA98E4D;
    private static final int NOTE_BACKGROUND = 0xFFFFF3C4;
    private static final int FAILURE_COLOR = 0xFFB71C1C;

    private final TechniqueChallengeType type;
    private final UUID sessionId;
    private final String sequence;
    private final int maximumLives;

    private int livesRemaining;
    private int currentNoteIndex;
    // A negative age delays the appearance of the next note.
    private int noteAge = -NOTE_RESPAWN_DELAY_TICKS;
    private Component statusMessage = Component.m_237119_();
    private boolean submitted;

    public ScrollQTEScreen(TechniqueChallengeType type, UUID sessionId, String sequence, int lives) {
        super(Component.m_237115_(type.getTitleTranslationKey()));
        this.type = type;
        this.sessionId = sessionId;
        this.sequence = sequence;
        // A zero or negative count is raised to one, so the player still gets a single attempt.
        this.maximumLives = Math.max(1, lives);
        this.livesRemaining = maximumLives;
    }

    @Override
    public void m_86600_() {
        // Once a result is sent or every note is cleared, ticking stops, so no missed-note penalty
        // can follow completion.
        if (submitted || currentNoteIndex >= sequence.length()) {
            return;
        }

        noteAge++;
        // For example, an age of 49 exceeds 48 and costs a life. loseLife then resets the age to
        // -8, so the same letter comes back after the delay.
        if (noteAge > NOTE_LIFETIME_TICKS) {
            loseLife(Component.m_237115_("cultivation.screen.scroll.missed_note"));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);

        int left = (f_96543_ - BOOK_WIDTH) / 2;
        int top = (f_96544_ - BOOK_HEIGHT) / 2;
        graphics.m_280218_(BOOK_TEXTURE, left, top, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);

        drawCenteredWithoutShadow(graphics, f_96539_, f_96543_ / 2, top + 18, INK_COLOR);
        drawCenteredWrappedWithoutShadow(
                graphics,
                Component.m_237115_("cultivation.screen.scroll.qte_instructions"),
                f_96543_ / 2,
                top + 37,
                150,
                INK_COLOR
        );
        drawCenteredWithoutShadow(
                graphics,
                Component.m_237110_("cultivation.screen.scroll.lives", livesRemaining, maximumLives),
                f_96543_ / 2,
                top + 67,
                INK_COLOR
        );

        renderTrack(graphics, left + 20, top + 91, 152, 25, partialTick);

        drawCenteredWithoutShadow(
                graphics,
                Component.m_237110_("cultivation.screen.scroll.notes_progress", currentNoteIndex, sequence.length()),
                f_96543_ / 2,
                top + 124,
                INK_COLOR
        );

        if (!statusMessage.getString().isEmpty()) {
            drawCenteredWrappedWithoutShadow(graphics, statusMessage, f_96543_ / 2, top + 141, 150, FAILURE_COLOR);
        }

        drawCenteredWrappedWithoutShadow(
                graphics,
                Component.m_237115_("cultivation.screen.scroll.cancel_warning"),
                f_96543_ / 2,
                top + 163,
                150,
                0xFF6D4C41
        );

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTrack(GuiGraphics graphics, int trackX, int trackY, int trackWidth, int trackHeight, float partialTick) {
        graphics.m_280509_(trackX, trackY, trackX + trackWidth, trackY + trackHeight, TRACK_COLOR);
        graphics.m_280509_(trackX + 2, trackY + 2, trackX + trackWidth - 2, trackY + trackHeight - 2, 0xFFF5DEB3);

        // With the 152-pixel track, the zone runs from offset round(106.4) = 106 to round(130.72)
        // = 131.
        int hitStartX = trackX + (int) Math.round(trackWidth * HIT_ZONE_START);
        int hitEndX = trackX + (int) Math.round(trackWidth * HIT_ZONE_END);
        graphics.m_280509_(hitStartX, trackY + 2, hitEndX, trackY + trackHeight - 2, 0xFF81C784);
        graphics.m_280509_(hitStartX + 2, trackY + 4, hitEndX - 2, trackY + trackHeight - 4, HIT_ZONE_COLOR);

        Component hitZoneLabel = Component.m_237115_("cultivation.screen.scroll.hit_zone");
        graphics.m_280614_(f_96547_, hitZoneLabel, (hitStartX + hitEndX - f_96547_.m_92852_(hitZoneLabel)) / 2, trackY + 8, 0xFFFFFFFF, false);

        // Nothing is drawn during the respawn delay or after the last letter.
        if (noteAge < 0 || currentNoteIndex >= sequence.length()) {
            return;
        }

        double normalizedPosition = notePosition(partialTick);
        int noteSize = 17;
        // The centre runs over 136 pixels with an 8-pixel inset, so the 17-pixel note stays on the
        // track. At position 0.5 the centre sits at trackX + 76.
        int noteCenterX = trackX + 8 + (int) Math.round((trackWidth - 16) * normalizedPosition);
        int noteX = noteCenterX - noteSize / 2;
        int noteY = trackY + (trackHeight - noteSize) / 2;

        graphics.m_280509_(noteX, noteY, noteX + noteSize, noteY + noteSize, NOTE_COLOR);
        graphics.m_280509_(noteX + 1, noteY + 1, noteX + noteSize - 1, noteY + noteSize - 1, NOTE_BACKGROUND);

        Component letter = Component.m_237113_(String.valueOf(sequence.charAt(currentNoteIndex)));
        graphics.m_280614_(f_96547_, letter, noteX + (noteSize - f_96547_.m_92852_(letter)) / 2, noteY + 4, INK_COLOR, false);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape goes through m_7379_, which sends ABANDONED unless a result was already sent.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }

        Character pressed = alphabetCharacter(keyCode);
        // Keys other than A to Z, and any key after the game ends, are passed to the parent
        // handling.
        if (pressed == null || submitted || currentNoteIndex >= sequence.length()) {
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        char expected = sequence.charAt(currentNoteIndex);
        // The key is compared with the uppercase letter produced by alphabetCharacter.
        if (pressed != expected) {
            loseLife(Component.m_237115_("cultivation.screen.scroll.wrong_key"));
            return true;
        }

        // Timing is checked at whole-tick precision with no partial tick, so the zone matches the
        // ages 34 to 41 described above.
        if (!isInsideHitZone()) {
            loseLife(Component.m_237115_("cultivation.screen.scroll.bad_timing"));
            return true;
        }

        currentNoteIndex++;
        // A correct hit moves to the next letter and restarts the respawn delay.
        noteAge = -NOTE_RESPAWN_DELAY_TICKS;
        // Clearing the status removes the previous failure message from the screen.
        statusMessage = Component.m_237119_();
        if (currentNoteIndex >= sequence.length()) {
            submit(ServerboundScrollMiniGameResultPacket.Outcome.SUCCESS, sequence);
        }
        return true;
    }

    @Override
    public void m_7379_() {
        if (!submitted) {
            submit(ServerboundScrollMiniGameResultPacket.Outcome.ABANDONED, "");
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void loseLife(Component message) {
        // The note index stays the same, so after a mistake the player must retry the same letter.
        livesRemaining--;
        statusMessage = message;
        if (livesRemaining <= 0) {
            submit(ServerboundScrollMiniGameResultPacket.Outcome.FAILED, "");
            return;
        }
        // This runs only while lives remain, because after FAILED the screen is closing and no
        // next note is needed.
        noteAge = -NOTE_RESPAWN_DELAY_TICKS;
    }

    private boolean isInsideHitZone() {
        // A note that has not appeared yet can never be hit.
        if (noteAge < 0) {
            return false;
        }
        double position = notePosition(0.0F);
        return position >= HIT_ZONE_START && position <= HIT_ZONE_END;
    }

    private double notePosition(float partialTick) {
        // The result is clamped to the range 0 to 1. For example, age 24 with a partial tick of
        // 0.5 gives 24.5 / 48 ≈ 0.51.
        return Math.max(0.0D, Math.min(1.0D, (noteAge + partialTick) / (double) NOTE_LIFETIME_TICKS));
    }

    private void submit(ServerboundScrollMiniGameResultPacket.Outcome outcome, String enteredSequence) {
        if (submitted) {
            return;
        }
        // The flag is set before sending and closing, so any later call from a tick, a key press
        // or m_7379_ does nothing.
        submitted = true;
        ModNetwork.sendScrollMiniGameResult(this.type, this.sessionId, outcome, enteredSequence);
        // The screen is closed only when the client reference exists. The result packet has
        // already been sent either way.
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    private void drawCenteredWithoutShadow(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        graphics.m_280614_(f_96547_, text, centerX - f_96547_.m_92852_(text) / 2, y, color, false);
    }

    /**
     * The text is split into lines no wider than maximumWidth. Each line is centred on its own,
     * and y moves down one font line height per line.
     */
    private void drawCenteredWrappedWithoutShadow(GuiGraphics graphics, Component text, int centerX, int y, int maximumWidth, int color) {
        int lineY = y;
        for (var line : f_96547_.m_92923_(text, maximumWidth)) {
            graphics.m_280649_(f_96547_, line, centerX - f_96547_.m_92724_(line) / 2, lineY, color, false);
            lineY += f_96547_.f_92710_;
        }
    }

    private static Character alphabetCharacter(int keyCode) {
        // This relies on the GLFW letter key codes being consecutive. For example, GLFW_KEY_C is
        // two codes past GLFW_KEY_A, so it gives 'C'.
        if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) {
            return (char) ('A' + (keyCode - GLFW.GLFW_KEY_A));
        }
        return null;
    }
}
