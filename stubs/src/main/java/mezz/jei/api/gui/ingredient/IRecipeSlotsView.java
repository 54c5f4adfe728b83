// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotsView (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
