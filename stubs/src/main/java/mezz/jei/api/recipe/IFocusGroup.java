package mezz.jei.api.recipe;

/** Stand-in for JEI's current lookup focus (host); the mod reads nothing from it. */
public interface IFocusGroup {
}
