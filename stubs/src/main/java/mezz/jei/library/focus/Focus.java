// Stand-in for JEI's focus (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.focus;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

public record Focus<V>(RecipeIngredientRole getRole, ITypedIngredient<V> getTypedValue) implements IFocus<V> {
    public static final IFocusGroup EMPTY_GROUP = new IFocusGroup() {
    };

    public record Typed<V>(V getIngredient) implements ITypedIngredient<V> {
    }

    public static <V> Focus<V> of(RecipeIngredientRole role, V ingredient) {
        return new Focus<>(role, new Typed<>(ingredient));
    }
}
