package mezz.jei.api.gui.drawable;

/** Stand-in for JEI's texture-region drawable builder (host). */
public interface IDrawableBuilder {
    IDrawable build();
}
