// Stand-in for JEI's vanilla recipe factory (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.plugins.vanilla;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import mezz.jei.api.recipe.vanilla.IJeiShapedRecipeBuilder;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Builds shaped crafting recipes for display: a real ShapedRecipe (pattern and result), whose
 * display shows the slot displays given for each key instead of the ingredients' own.
 */
public final class VanillaRecipeFactory implements IVanillaRecipeFactory {
    @Override
    public IJeiShapedRecipeBuilder createShapedRecipeBuilder(CraftingBookCategory category, SlotDisplay result) {
        return new Builder(category, result);
    }

    private static final class Builder implements IJeiShapedRecipeBuilder {
        private final CraftingBookCategory category;
        private final SlotDisplay result;
        private final List<String> rows = new ArrayList<>();
        private final Map<Character, Ingredient> ingredients = new LinkedHashMap<>();
        private final Map<Character, SlotDisplay> displays = new LinkedHashMap<>();

        Builder(CraftingBookCategory category, SlotDisplay result) {
            this.category = category;
            this.result = result;
        }

        @Override
        public IJeiShapedRecipeBuilder pattern(String row) {
            rows.add(row);
            return this;
        }

        @Override
        public IJeiShapedRecipeBuilder define(char key, Ingredient ingredient, SlotDisplay display) {
            ingredients.put(key, ingredient);
            displays.put(key, display);
            return this;
        }

        @Override
        public CraftingRecipe build() {
            if (rows.isEmpty()) {
                throw new IllegalStateException("A shaped recipe needs at least one pattern row");
            }
            int width = rows.stream().mapToInt(String::length).max().orElse(0);
            int height = rows.size();
            List<Optional<Ingredient>> cells = new ArrayList<>();
            List<SlotDisplay> cellDisplays = new ArrayList<>();
            for (String row : rows) {
                for (int x = 0; x < width; x++) {
                    // Rows shorter than the widest are padded with empty cells, and blank border
                    // rows or columns are kept, whereas vanilla's keyed shaped pattern trims such
                    // borders and rejects rows of unequal width. For example, rows "AB" and "A"
                    // give width 2, height 2 and cells A, B, A, empty.
                    char key = x < row.length() ? row.charAt(x) : ' ';
                    if (key == ' ') {
                        cells.add(Optional.empty());
                        cellDisplays.add(SlotDisplay.Empty.INSTANCE);
                        continue;
                    }
                    Ingredient ingredient = ingredients.get(key);
                    if (ingredient == null) {
                        throw new IllegalStateException("Pattern key '" + key + "' is not defined");
                    }
                    cells.add(Optional.of(ingredient));
                    cellDisplays.add(displays.get(key));
                }
            }
            ShapedRecipePattern pattern = new ShapedRecipePattern(width, height, List.copyOf(cells));
            return new DisplayedShapedRecipe(category, pattern, template(result), List.copyOf(cellDisplays), result);
        }

        private static ItemStackTemplate template(SlotDisplay result) {
            if (result instanceof SlotDisplay.ItemStackSlotDisplay stack) {
                return stack.stack();
            }
            List<ItemStack> stacks = result.resolveForStacks(SlotDisplayContext.fromLevel(null));
            if (stacks.isEmpty() || stacks.getFirst().isEmpty()) {
                throw new IllegalArgumentException("The result display shows no item");
            }
            return ItemStackTemplate.fromNonEmptyStack(stacks.getFirst());
        }
    }

    private static final class DisplayedShapedRecipe extends ShapedRecipe {
        private final List<SlotDisplay> cellDisplays;
        private final SlotDisplay resultDisplay;

        DisplayedShapedRecipe(CraftingBookCategory category, ShapedRecipePattern pattern, ItemStackTemplate result,
                List<SlotDisplay> cellDisplays, SlotDisplay resultDisplay) {
            super("", category, pattern, result, true);
            this.cellDisplays = cellDisplays;
            this.resultDisplay = resultDisplay;
        }

        @Override
        public List<RecipeDisplay> display() {
            return List.of(new ShapedCraftingRecipeDisplay(getWidth(), getHeight(), cellDisplays, resultDisplay,
                    SlotDisplay.Empty.INSTANCE));
        }
    }
}
