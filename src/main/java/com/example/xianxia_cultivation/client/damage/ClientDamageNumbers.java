/*
 * Keeps a client-side list of floating damage labels built from incoming packets, ages them once
 * per tick and drops each after a fixed lifetime. add turns the packet amount into display text
 * and appends an entry, tick advances every entry's age and removes expired ones, numbers exposes
 * a read-only live view for readers, and clear empties the list. All four methods share one
 * unsynchronized static list.
 */
package com.example.xianxia_cultivation.client.damage;

import com.example.xianxia_cultivation.network.ClientboundDamageNumberPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ClientDamageNumbers {
    public static final int LIFETIME_TICKS = 25;

    private static final List<DamageNumber> NUMBERS = new ArrayList<>();
    /**
     * This view wraps NUMBERS rather than copying it, so readers see every later add, tick removal
     * and clear but cannot modify the list themselves.
     */
    private static final List<DamageNumber> READ_ONLY_NUMBERS = Collections.unmodifiableList(NUMBERS);

    private ClientDamageNumbers() {
    }

    public static void add(ClientboundDamageNumberPacket packet) {
        NUMBERS.add(new DamageNumber(
                formatAmount(packet.amount()),
                packet.x(),
                packet.y(),
                packet.z(),
                packet.critical()));
    }

    public static List<DamageNumber> numbers() {
        return READ_ONLY_NUMBERS;
    }

    public static void clear() {
        NUMBERS.clear();
    }

    public static void tick() {
        // Removing through the iterator is what lets entries be dropped while the loop walks the
        // same list.
        Iterator<DamageNumber> iterator = NUMBERS.iterator();
        while (iterator.hasNext()) {
            DamageNumber number = iterator.next();
            number.age++;
            // An entry reaches age 25 on its 25th tick and is removed at once, so readers only
            // ever see ages 0 through 24.
            if (number.age >= LIFETIME_TICKS) {
                iterator.remove();
            }
        }
    }

    private static String formatAmount(float amount) {
        // Whole amounts print without a decimal (4.0 becomes "4"), others with one decimal place
        // (3.46 becomes "3.5"); Locale.ROOT keeps the separator a dot whatever the user's locale.
        return amount == Math.round(amount)
                ? Integer.toString(Math.round(amount))
                : String.format(Locale.ROOT, "%.1f", amount);
    }

    public static final class DamageNumber {
        private final String text;
        private final double x;
        private final double y;
        private final double z;
        private final boolean critical;
        /**
         * The only mutable field; only tick changes it.
         */
        private int age;

        private DamageNumber(String text, double x, double y, double z, boolean critical) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.z = z;
            this.critical = critical;
        }

        public String text() {
            return text;
        }

        public double x() {
            return x;
        }

        public double y() {
            return y;
        }

        public double z() {
            return z;
        }

        public boolean critical() {
            return critical;
        }

        public int age() {
            return age;
        }
    }
}
