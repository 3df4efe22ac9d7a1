package net.minecraft.util.profiling;

/** Stand-in for the host's ProfilerFiller; nothing is profiled, so sections are ignored. Only what the mod calls. */
public interface ProfilerFiller {
    /** A profiler that records nothing. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };

    /** push */
    default void m_6180_(String section) {
    }

    /** pop */
    default void m_7238_() {
    }
}
