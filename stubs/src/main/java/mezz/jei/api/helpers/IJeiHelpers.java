package mezz.jei.api.helpers;

/** Stand-in for JEI's helper access (host). */
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
