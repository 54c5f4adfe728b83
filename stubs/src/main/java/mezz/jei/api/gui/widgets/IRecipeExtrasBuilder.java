// Stand-in for mezz.jei.api.gui.widgets.IRecipeExtrasBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.widgets;

import java.util.List;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.placement.IPlaceable;
import net.minecraft.network.chat.FormattedText;

public interface IRecipeExtrasBuilder {
    IRecipeSlotDrawablesView getRecipeSlots();

    void addWidget(IRecipeWidget widget);

    void addInputHandler(IJeiInputHandler inputHandler);

    IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows);

    IPlaceable<?> addAnimatedRecipeArrow(int ticksPerCycle);

    ITextWidget addText(List<FormattedText> text, int maxWidth, int maxHeight);
}
