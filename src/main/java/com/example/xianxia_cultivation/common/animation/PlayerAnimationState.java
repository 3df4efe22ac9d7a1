/*
 * Chooses the player's animation: a stage or realm breakthrough overrides meditation, and every
 * state except IDLE uses the cultivation animation.
 */
package com.example.xianxia_cultivation.common.animation;

public enum PlayerAnimationState {
    IDLE,
    CULTIVATING,
    STAGE_BREAKTHROUGH,
    REALM_BREAKTHROUGH;

    public boolean usesCultivationAnimation() {
        return this != IDLE;
    }

    public static PlayerAnimationState fromMeditating(boolean meditating) {
        return meditating ? CULTIVATING : IDLE;
    }

    /**
     * A breakthroughState of CULTIVATING or IDLE is ignored, and the meditating flag decides
     * instead.
     */
    public static PlayerAnimationState resolve(PlayerAnimationState breakthroughState, boolean meditating) {
        if (breakthroughState == STAGE_BREAKTHROUGH || breakthroughState == REALM_BREAKTHROUGH) {
            return breakthroughState;
        }
        return fromMeditating(meditating);
    }
}
