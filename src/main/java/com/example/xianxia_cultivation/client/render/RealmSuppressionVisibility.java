/*
 * Decides whether a viewer may inspect a target. Without realm suppression the answer is yes. With
 * suppression, a higher realm id passes and a lower one fails; within the same realm, the viewer's
 * stage may trail by at most the allowed gap.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientCultivationCache;

public final class RealmSuppressionVisibility {
    private RealmSuppressionVisibility() {
    }

    public static boolean canInspect(ClientCultivationCache.CultivationSnapshot viewer,
            ClientCultivationCache.CultivationSnapshot target) {
        if (!target.realmSuppressionActive()) {
            return true;
        }
        int viewerRealm = viewer.realm().getCommandId();
        int targetRealm = target.realm().getCommandId();
        if (viewerRealm > targetRealm) {
            return true;
        }
        if (viewerRealm < targetRealm) {
            return false;
        }
        // Example: a QI_CONDENSATION target at stage 7 is inspectable from stage 4 up, while in
        // any other realm stage 7 needs stage 5 up.
        int allowedGap = target.realm() == CultivationRealm.QI_CONDENSATION ? 3 : 2;
        return viewer.cultivationStage() >= target.cultivationStage() - allowedGap;
    }
}
