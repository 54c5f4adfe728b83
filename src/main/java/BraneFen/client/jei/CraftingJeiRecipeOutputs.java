/*
 * Finds the item a crafting recipe produces by scanning its recipe displays, and tests whether
 * that item is one of the mod's energy cables or processors. outputItem returns the item from the
 * first shaped or shapeless display whose result slot names a concrete, non-empty item stack.
 * Other display kinds and other kinds of result slot are skipped. An empty Optional means no
 * display qualified.
 */
package BraneFen.client.jei;

import BraneFen.recipe.SingleItemRecipeResults;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/**
 * Reads crafting outputs via {@link CraftingRecipe#display()}.
 */
final class CraftingJeiRecipeOutputs {

    private CraftingJeiRecipeOutputs() {
    }

    static Optional<Item> outputItem(RecipeHolder<CraftingRecipe> holder) {
        CraftingRecipe recipe = holder.value();
        // Displays are scanned in list order, so the first qualifying one wins even if a later
        // display names a different item.
        for (RecipeDisplay display : recipe.display()) {
            if (display instanceof ShapedCraftingRecipeDisplay shaped) {
                Optional<Item> item = itemFromSlot(shaped.result());
                if (item.isPresent()) {
                    return item;
                }
            } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
                Optional<Item> item = itemFromSlot(shapeless.result());
                if (item.isPresent()) {
                    return item;
                }
            }
        }
        return Optional.empty();
    }

    static boolean outputsCableOrProcessor(RecipeHolder<CraftingRecipe> holder) {
        // A recipe with no readable output counts as false.
        return outputItem(holder).map(CraftingJeiRecipeOutputs::isCableOrProcessorItem).orElse(false);
    }

    /**
     * Checks the same items as the sort plugin's cable and processor tests combined, compared by
     * item identity.
     */
    static boolean isCableOrProcessorItem(Item item) {
        for (var cable : ModBlocks.ALL_ENERGY_CABLES) {
            if (cable.get().asItem() == item) {
                return true;
            }
        }
        return ModBlocks.BARE_SOLAR_CABLE.get().asItem() == item
            || ModBlocks.INSULATED_SOLAR_CABLE.get().asItem() == item
            || item == ModItems.PROCESSOR_MICRO.get()
            || item == ModItems.PROCESSOR_MINI.get()
            || item == ModItems.PROCESSOR_STANDARD.get()
            || item == ModItems.PROCESSOR_ULTRA.get()
            || item == ModItems.PROCESSOR_EXTREME.get();
    }

    private static Optional<Item> itemFromSlot(SlotDisplay slot) {
        // Only plain item-stack slots yield an item; any other slot kind, such as a tag slot,
        // gives empty.
        if (slot instanceof SlotDisplay.ItemStackSlotDisplay item) {
            ItemStack stack = SingleItemRecipeResults.stackFromTemplate(item.stack());
            if (!stack.isEmpty()) {
                return Optional.of(stack.getItem());
            }
        }
        return Optional.empty();
    }
}
