/*
 * Adds one JEI input slot with a standard background and fills it with one representative stack.
 * It uses ModRecipeTagResolver's preferred stack first, then the ingredient's first listed item,
 * and only then the whole ingredient.
 */
package BraneFen.client.jei;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class JeiIngredientSlots {
    private JeiIngredientSlots() {
    }

    public static void addInput(IRecipeLayoutBuilder builder, int x, int y, Ingredient ingredient, HolderLookup.Provider registries) {
        addInputWithCount(builder, x, y, ingredient, 1, registries);
    }

    /**
     * Counts below 1 are raised to 1, so a count of 0 or -3 shows a single item. When the
     * ingredient lists no items, the raw ingredient is added and keeps its own count.
     */
    public static void addInputWithCount(IRecipeLayoutBuilder builder, int x, int y, Ingredient ingredient, int count, HolderLookup.Provider registries) {
        IRecipeSlotBuilder slot = builder.addInputSlot(x, y).setStandardSlotBackground();
        ItemStack preferred = ModRecipeTagResolver.preferredStack(registries, ingredient);
        if (!preferred.isEmpty()) {
            slot.add(preferred.copyWithCount(Math.max(1, count)));
            return;
        }

        ingredient.items()
                .findFirst()
                .map(holder -> new ItemStack(holder, Math.max(1, count)))
                .ifPresentOrElse(slot::add, () -> slot.add(ingredient));
    }
}
