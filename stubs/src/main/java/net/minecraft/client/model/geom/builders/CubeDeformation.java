package net.minecraft.client.model.geom.builders;

/** Stand-in for the host's CubeDeformation: how far a box grows on every side. Only what the mod calls. */
public final class CubeDeformation {
    /** NONE */
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);

    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }

    /** extend */
    public CubeDeformation m_171469_(float amount) {
        return new CubeDeformation(grow + amount);
    }
}
