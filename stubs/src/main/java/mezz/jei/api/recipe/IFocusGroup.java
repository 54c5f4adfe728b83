// Stand-in for mezz.jei.api.recipe.IFocusGroup (outside code not served here): only what the mod calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
