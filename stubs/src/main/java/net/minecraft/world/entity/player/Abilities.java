package net.minecraft.world.entity.player;

/** Stand-in for Minecraft's Abilities (host); only what the mod calls. What the game mode lets a player do. */
public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
    /** instabuild: creative use without consuming items */
    public boolean f_35937_;
    private float flyingSpeed = 0.05F;

    /** getFlyingSpeed */
    public float m_35942_() {
        return flyingSpeed;
    }

    /** setFlyingSpeed */
    public void m_35943_(float speed) {
        this.flyingSpeed = speed;
    }

    /** Host-internal: copies every flag and speed (client sync, respawn). */
    public void copyFrom(Abilities other) {
        f_35934_ = other.f_35934_;
        f_35935_ = other.f_35935_;
        f_35936_ = other.f_35936_;
        f_35937_ = other.f_35937_;
        flyingSpeed = other.flyingSpeed;
    }
}
