// Stand-in for mezz.jei.api.ingredients.IIngredientType (outside code not served here): only what the mod calls.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
