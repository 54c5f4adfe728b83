// Stand-in for mezz.jei.api.gui.widgets.IRecipeExtrasBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.widgets;

public interface IRecipeExtrasBuilder {
}
