package com.example.xianxia_cultivation.sect;

import com.example.xianxia_cultivation.registry.ModItems;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/**
 * The sect's exchange pavilion, where members trade contribution points for supplies. Purchases
 * are carried out by SectManager.purchase.
 */
public final class SectPavilion {
    private SectPavilion() {
    }

    /**
     * values() order is the order of the pavilion buttons. Items are held as suppliers because the
     * enum may load before the item registry is filled.
     */
    public enum Offering {
        SPIRIT_STONE("spirit_stone", ModItems.BASIC_SPIRIT_STONE, 20, SectRank.OUTER_DISCIPLE),
        PURE_CONDENSATION_PILL("pure_condensation_pill", ModItems.PURE_CONDENSATION_PILL, 60, SectRank.OUTER_DISCIPLE),
        SPIRITUAL_ECHO_PILL("spiritual_echo_pill", ModItems.SPIRITUAL_ECHO_PILL, 100, SectRank.INNER_DISCIPLE),
        BOILING_BLOOD_PILL("boiling_blood_pill", ModItems.BOILING_BLOOD_PILL, 150, SectRank.CORE_DISCIPLE);

        private final String id;
        private final Supplier<Item> item;
        private final int contributionCost;
        private final SectRank minimumRank;

        Offering(String id, Supplier<Item> item, int contributionCost, SectRank minimumRank) {
            this.id = id;
            this.item = item;
            this.contributionCost = contributionCost;
            this.minimumRank = minimumRank;
        }

        public String getId() {
            return id;
        }

        public Item getItem() {
            return item.get();
        }

        public int getContributionCost() {
            return contributionCost;
        }

        public SectRank getMinimumRank() {
            return minimumRank;
        }

        public static Optional<Offering> byId(String id) {
            for (Offering offering : values()) {
                if (offering.id.equals(id)) {
                    return Optional.of(offering);
                }
            }
            return Optional.empty();
        }
    }
}
