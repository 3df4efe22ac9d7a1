package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Minecraft's GoalSelector (host); only what the mod calls. Each tick it stops goals
 * that may not continue, starts usable goals whose flags are not held by a goal of equal or better
 * (lower) priority, pre-empting worse ones, and ticks the running goals.
 */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /** Host-internal: one AI tick. */
    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.m_8045_()) {
                entry.stop();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || !entry.goal.m_8036_()) {
                continue;
            }
            if (entries.stream().anyMatch(other -> other.running && other.priority <= entry.priority && other.conflicts(entry))) {
                continue;
            }
            entries.stream().filter(other -> other.running && other.conflicts(entry)).forEach(Entry::stop);
            entry.running = true;
            entry.goal.m_8056_();
        }
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.m_8037_();
            }
        }
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private boolean conflicts(Entry other) {
            return other != this && goal.m_7684_().stream().anyMatch(other.goal.m_7684_()::contains);
        }

        private void stop() {
            running = false;
            goal.m_8041_();
        }
    }
}
