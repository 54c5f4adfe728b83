// Stand-in for mezz.jei.api.gui.builder.IRecipeSlotBuilder (outside code not served here): only what the mod calls.
package mezz.jei.api.gui.builder;

import net.minecraft.world.level.material.Fluid;

public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {
    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setOutputSlotBackground();

    IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height);

    IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount);
}
