/*
 * Lists the unknown elder's dialogue contexts, each with a translation key stem, a page count and
 * an action flag. It builds per-page translation keys for a dialogue line and for its response,
 * both under the unknown_elder dialogue prefix.
 */
package com.example.xianxia_cultivation.network;

public enum ElderDialogueContext {
    /**
     * TOPIC_MENU has a page count of 0, so the clamp in lineKey and responseKey always yields 1
     * for it: min(0, page + 1) is at most 0, and max(1, ...) raises that to 1.
     */
    TOPIC_MENU("topic_menu", 0, false),
    REALM_SUPPRESSION_INTRO("realm_suppression_intro", 9, true),
    REALM_SUPPRESSION_PROGRESS("realm_suppression_progress", 4, false),
    REALM_SUPPRESSION_COMPLETE("realm_suppression_complete", 6, true),
    REALM_SUPPRESSION_LEARNED("realm_suppression_learned", 4, false),
    CONSTITUTION_INTRO("constitution_intro", 13, true),
    CONSTITUTION_STRENGTH_READY("constitution_strength_ready", 5, false),
    CONSTITUTION_STRENGTH_ACTIVE("constitution_strength_active", 2, false),
    CONSTITUTION_RESISTANCE_READY("constitution_resistance_ready", 9, false),
    CONSTITUTION_RESISTANCE_ACTIVE("constitution_resistance_active", 2, false),
    CONSTITUTION_SPEED_READY("constitution_speed_ready", 9, false),
    CONSTITUTION_SPEED_RETRY("constitution_speed_retry", 5, false),
    CONSTITUTION_SPEED_ACTIVE("constitution_speed_active", 2, false),
    CONSTITUTION_DEATH_RESET("constitution_death_reset", 5, false),
    CONSTITUTION_RETURN("constitution_return", 7, true),
    CONSTITUTION_RITUAL("constitution_ritual", 2, false),
    CONSTITUTION_RESULT_COMMON("constitution_result_common", 6, false),
    CONSTITUTION_RESULT_STRONG("constitution_result_strong", 5, false),
    CONSTITUTION_RESULT_SUPERIOR("constitution_result_superior", 6, false),
    CONSTITUTION_RESULT_DIVINE("constitution_result_divine", 9, false);

    /**
     * The key stem is inserted between the shared dialogue prefix and the line or response suffix.
     */
    private final String key;
    private final int pageCount;
    private final boolean sendsAction;

    ElderDialogueContext(String key, int pageCount, boolean sendsAction) {
        this.key = key;
        this.pageCount = pageCount;
        this.sendsAction = sendsAction;
    }

    public int pageCount() {
        return this.pageCount;
    }

    public boolean sendsAction() {
        return this.sendsAction;
    }

    // Zero-based page is turned into a one-based line number, clamped to 1..pageCount.
    public String lineKey(int page) {
        // For REALM_SUPPRESSION_INTRO (9 pages), page 0 gives line_1 and page 8 gives line_9; page
        // 12 is clamped to line_9 and page -3 to line_1.
        return "dialogue.xianxia_cultivation.unknown_elder." + this.key
                + ".line_" + Math.max(1, Math.min(this.pageCount, page + 1));
    }

    /**
     * Uses the same clamp as lineKey, so a page's response key always carries the same number as
     * its line key.
     */
    public String responseKey(int page) {
        return "dialogue.xianxia_cultivation.unknown_elder." + this.key
                + ".response_" + Math.max(1, Math.min(this.pageCount, page + 1));
    }
}
