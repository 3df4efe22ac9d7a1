package com.example.xianxia_cultivation.technique;

/**
 * A technique that can be learned through the scroll mini-game. Sent by ordinal in the scroll
 * packets, so constants are only ever appended.
 */
public enum TechniqueChallengeType {
    QI_FIST("qi_fist", 6, 3);

    private final String id;
    private final int sequenceLength;
    private final int attempts;

    TechniqueChallengeType(String id, int sequenceLength, int attempts) {
        this.id = id;
        this.sequenceLength = sequenceLength;
        this.attempts = attempts;
    }

    public String getTitleTranslationKey() {
        return "cultivation.screen.scroll." + id + ".title";
    }

    /**
     * Letters the player must hit; each note takes about three seconds on screen.
     */
    public int getSequenceLength() {
        return sequenceLength;
    }

    /**
     * Lives given to the mini-game.
     */
    public int getAttempts() {
        return attempts;
    }
}
