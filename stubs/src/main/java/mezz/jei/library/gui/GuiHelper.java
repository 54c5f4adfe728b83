// Stand-in for JEI's gui helper (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.gui;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import net.minecraft.world.item.ItemStack;

public final class GuiHelper implements IGuiHelper, IJeiHelpers {
    public record DrawableItemStack(ItemStack stack) implements IDrawable {
    }

    public record DrawableBlank(int width, int height) implements IDrawable {
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new DrawableItemStack(stack);
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new DrawableBlank(width, height);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }
}
