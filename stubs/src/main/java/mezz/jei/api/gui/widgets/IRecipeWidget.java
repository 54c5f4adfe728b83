// Stand-in for mezz.jei.api.gui.widgets.IRecipeWidget (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.widgets;

public interface IRecipeWidget {
}
