package mezz.jei.api.gui.ingredient;

/** Stand-in for JEI's view of a laid-out recipe's slots (host); the mod reads nothing from it. */
public interface IRecipeSlotsView {
}
