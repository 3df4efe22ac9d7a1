package net.minecraft.client;

/** Stand-in for the host's CameraType. Only what the mod calls. */
public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    CameraType(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    /** isFirstPerson */
    public boolean m_90612_() {
        return firstPerson;
    }

    /** isMirrored: the front view looks back at the player. */
    public boolean isMirrored() {
        return this == THIRD_PERSON_FRONT;
    }
}
