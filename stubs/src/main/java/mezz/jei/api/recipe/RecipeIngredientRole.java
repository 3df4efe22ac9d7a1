package mezz.jei.api.recipe;

/** Stand-in for JEI's slot roles (host). */
public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST
}
