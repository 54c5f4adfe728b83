// Stand-in for mezz.jei.api.gui.builder.IRecipeSlotBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.builder;

public interface IRecipeSlotBuilder {
}
