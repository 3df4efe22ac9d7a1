/*
 * Lists the cultivation realms in rising order, each with a translation key, its highest stage,
 * whether its stages carry names, and a numeric id used to pick it by number. byCommandId and
 * byName map stored values back to a realm, and both fall back to MORTAL. powerRank flattens a
 * realm and stage into one comparable number.
 */
package com.example.xianxia_cultivation.capability;

import java.util.Locale;

public enum CultivationRealm {
    /**
     * MORTAL has no stages, QI_CONDENSATION counts 15 unnamed stages, and each later realm has 4
     * named ones.
     */
    MORTAL("cultivation.realm.mortal", 0, false, 0),
    QI_CONDENSATION("cultivation.realm.qi_condensation", 15, false, 1),
    FOUNDATION_ESTABLISHMENT("cultivation.realm.foundation_establishment", 4, true, 2),
    CORE_FORMATION("cultivation.realm.core_formation", 4, true, 3),
    NASCENT_SOUL("cultivation.realm.nascent_soul", 4, true, 4),
    SOUL_FORMATION("cultivation.realm.soul_formation", 4, true, 5);

    private final String translationKey;
    private final int maxStage;
    private final boolean namedStages;
    private final int commandId;

    CultivationRealm(String translationKey, int maxStage, boolean namedStages, int commandId) {
        this.translationKey = translationKey;
        this.maxStage = maxStage;
        this.namedStages = namedStages;
        this.commandId = commandId;
    }

    public String getTranslationKey() {
        return this.translationKey;
    }

    public int getMaxStage() {
        return this.maxStage;
    }

    public boolean hasNamedStages() {
        return this.namedStages;
    }

    public int getCommandId() {
        return this.commandId;
    }

    /**
     * Scans every realm in turn; an id with no realm, such as a negative one, gives MORTAL.
     */
    public static CultivationRealm byCommandId(int commandId) {
        for (CultivationRealm realm : values()) {
            if (realm.commandId == commandId) {
                return realm;
            }
        }

        return MORTAL;
    }

    public static CultivationRealm byName(String name) {
        if (name == null || name.isBlank()) {
            return MORTAL;
        }

        try {
            return CultivationRealm.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return MORTAL;
        }
    }

    /**
     * Sums maxStage for every non-mortal realm declared before the given one, then adds the stage
     * clamped to 1..maxStage, so ranking follows declaration order. Example: CORE_FORMATION stage
     * 2 gives 15 + 4 + 2 = 21, stage 0 counts as 1, stage 9 counts as 4, and SOUL_FORMATION stage
     * 4 tops out at 31. Null or MORTAL gives 0.
     */
    public static int powerRank(CultivationRealm realm, int stage) {
        CultivationRealm resolvedRealm = realm == null ? MORTAL : realm;
        if (resolvedRealm == MORTAL) {
            return 0;
        }

        int rank = 0;
        for (CultivationRealm current : values()) {
            if (current == MORTAL) {
                continue;
            }

            if (current == resolvedRealm) {
                return rank + Math.max(1, Math.min(current.maxStage, stage));
            }

            rank += current.maxStage;
        }

        return rank;
    }
}
