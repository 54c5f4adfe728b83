// Stand-in for mezz.jei.api.ingredients.subtypes.UidContext (outside code not served here): only what the mod calls.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
