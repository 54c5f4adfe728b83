/*
 * Rewrites a crafting recipe into a JEI shaped recipe whose ingredient and result displays have
 * been passed through ModRecipeTagResolver. resolve picks the shaped or the shapeless path. Each
 * path builds pattern rows of key characters and defines each key with an Ingredient and a
 * resolved SlotDisplay, then builds the recipe through the vanilla factory's shaped builder. Any
 * size mismatch, missing display, running out of keys or unconvertible slot returns the input
 * holder unchanged. The rebuilt holder keeps the original identifier.
 */
package BraneFen.client.jei;

import BraneFen.recipe.SingleItemRecipeResults;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.recipe.vanilla.IJeiShapedRecipeBuilder;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

import org.jetbrains.annotations.Nullable;

/**
 * Rebuilds shaped/shapeless crafting recipes as JEI shaped crafting recipes, resolving
 * ingredient tags in their displays to concrete items.
 */
final class CraftingRecipeJeiDisplayResolver {

    /**
     * The vanilla crafting grid is 3 × 3.
     */
    private static final int CRAFT_GRID = 3;
    /**
     * Keys are handed out in order from these 62 characters; running out makes both paths fall
     * back to the original holder.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private CraftingRecipeJeiDisplayResolver() {
    }

    static RecipeHolder<CraftingRecipe> resolve(
        RecipeHolder<CraftingRecipe> holder,
        HolderLookup.Provider registries,
        IVanillaRecipeFactory vanilla
    ) {
        CraftingRecipe recipe = holder.value();
        if (recipe instanceof ShapedRecipe shaped) {
            return resolveShaped(holder, shaped, registries, vanilla);
        }
        if (recipe instanceof ShapelessRecipe shapeless) {
            return resolveShapeless(holder, shapeless, registries, vanilla);
        }
        // Crafting recipes of any other class are returned as they are.
        return holder;
    }

    private static RecipeHolder<CraftingRecipe> resolveShaped(
        RecipeHolder<CraftingRecipe> holder,
        ShapedRecipe shaped,
        HolderLookup.Provider registries,
        IVanillaRecipeFactory vanilla
    ) {
        // Takes the first shaped display; without one there are no display slots to map pattern
        // cells onto.
        Optional<ShapedCraftingRecipeDisplay> displayOpt = shaped.display().stream()
            .filter(ShapedCraftingRecipeDisplay.class::isInstance)
            .map(ShapedCraftingRecipeDisplay.class::cast)
            .findFirst();
        if (displayOpt.isEmpty()) {
            return holder;
        }
        ShapedRecipePattern pattern = shaped.pattern;
        if (pattern == null) {
            return holder;
        }
        ShapedCraftingRecipeDisplay display = displayOpt.get();
        List<SlotDisplay> gridSlots = display.ingredients();
        // The display slots must line up with the pattern cell by cell, or the index y*width+x
        // below would read the wrong slot or run past the end.
        if (gridSlots.size() != pattern.width() * pattern.height()) {
            return holder;
        }
        int width = pattern.width();
        int height = pattern.height();
        // The pattern cells also come row by row, so cellIndex advances in step with x and y.
        List<Optional<Ingredient>> cells = pattern.ingredients();
        if (cells.size() != width * height) {
            return holder;
        }
        // The display holds the pattern cells row by row as width × height, so cell (x,y) reads
        // slot y*width+x.
        // Keyed by identity: one Ingredient instance used in several cells shares a key. Equal but
        // separate instances get separate keys.
        Map<Ingredient, Character> charByIngredient = new IdentityHashMap<>();
        // Linked maps keep keys in first-seen order, so the define calls follow the pattern's
        // reading order.
        Map<Character, Ingredient> defineIngredients = new LinkedHashMap<>();
        Map<Character, SlotDisplay> defineDisplays = new LinkedHashMap<>();
        int nextKey = 0;
        List<String> rows = new ArrayList<>(height);
        int cellIndex = 0;
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder(width);
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> optional = cells.get(cellIndex++);
                // An empty cell becomes a space, the usual empty-cell character in crafting
                // patterns.
                if (optional.isEmpty()) {
                    row.append(' ');
                    continue;
                }
                Ingredient ingredient = optional.get();
                char key;
                if (charByIngredient.containsKey(ingredient)) {
                    key = charByIngredient.get(ingredient);
                } else {
                    if (nextKey >= KEY_CHARS.length()) {
                        return holder;
                    }
                    key = KEY_CHARS.charAt(nextKey++);
                    charByIngredient.put(ingredient, key);
                }
                row.append(key);
                // A key's resolved display comes from the first cell that uses it, and later cells
                // with the same instance reuse it. For J above, gridIndex is 0*2+1 = 1.
                if (!defineIngredients.containsKey(key)) {
                    int gridIndex = y * width + x;
                    SlotDisplay resolved = ModRecipeTagResolver.resolveSlotDisplay(
                        registries,
                        gridSlots.get(gridIndex)
                    );
                    // The key keeps the recipe's own Ingredient alongside the resolved display.
                    defineIngredients.put(key, ingredient);
                    defineDisplays.put(key, resolved);
                }
            }
            rows.add(row.toString());
        }
        // The result slot is resolved the same way, and the builder is created with the recipe's
        // own crafting category.
        SlotDisplay resultDisplay = ModRecipeTagResolver.resolveSlotDisplay(registries, display.result());
        IJeiShapedRecipeBuilder builder = vanilla.createShapedRecipeBuilder(shaped.category(), resultDisplay);
        for (String row : rows) {
            builder.pattern(row);
        }
        for (var entry : defineIngredients.entrySet()) {
            builder.define(entry.getKey(), entry.getValue(), defineDisplays.get(entry.getKey()));
        }
        // Reuses the original id, so lookups keyed on it, such as the sort plugin's recipeId, see
        // the rebuilt recipe under the same identifier.
        return new RecipeHolder<>(holder.id(), builder.build());
    }

    private static RecipeHolder<CraftingRecipe> resolveShapeless(
        RecipeHolder<CraftingRecipe> holder,
        ShapelessRecipe shapeless,
        HolderLookup.Provider registries,
        IVanillaRecipeFactory vanilla
    ) {
        Optional<ShapelessCraftingRecipeDisplay> displayOpt = shapeless.display().stream()
            .filter(ShapelessCraftingRecipeDisplay.class::isInstance)
            .map(ShapelessCraftingRecipeDisplay.class::cast)
            .findFirst();
        if (displayOpt.isEmpty()) {
            return holder;
        }
        ShapelessCraftingRecipeDisplay display = displayOpt.get();
        List<SlotDisplay> ingredients = display.ingredients();
        // Each ingredient gets its own key, in rows at most 3 wide, e.g. four ingredients give
        // "ABC" and "D  ". An empty list or more than 62 ingredients falls back to the original.
        if (ingredients.isEmpty() || ingredients.size() > KEY_CHARS.length()) {
            return holder;
        }
        // Unlike the shaped path, each key's Ingredient is rebuilt from the resolved display
        // instead of being taken from the recipe.
        Map<Character, Ingredient> defineIngredients = new LinkedHashMap<>();
        Map<Character, SlotDisplay> defineDisplays = new LinkedHashMap<>();
        StringBuilder row = new StringBuilder(ingredients.size());
        int index = 0;
        for (SlotDisplay slot : ingredients) {
            // Keys never repeat here, even for identical ingredients, because each list entry
            // takes the next character.
            char key = KEY_CHARS.charAt(index++);
            row.append(key);
            SlotDisplay resolved = ModRecipeTagResolver.resolveSlotDisplay(registries, slot);
            Ingredient resolvedIngredient = ingredientFromDisplay(resolved);
            // A slot that does not resolve to a non-empty item stack cannot become an Ingredient,
            // and then the whole recipe falls back to the original.
            if (resolvedIngredient == null || resolvedIngredient.isEmpty()) {
                return holder;
            }
            defineIngredients.put(key, resolvedIngredient);
            defineDisplays.put(key, resolved);
        }
        SlotDisplay resultDisplay = ModRecipeTagResolver.resolveSlotDisplay(registries, display.result());
        IJeiShapedRecipeBuilder builder = vanilla.createShapedRecipeBuilder(shapeless.category(), resultDisplay);
        // Rows are as wide as the ingredient count, up to 3; two ingredients give the single row
        // "AB".
        int rowWidth = Math.min(ingredients.size(), CRAFT_GRID);
        // Pads to a multiple of the row width so every substring below has full length. Five
        // ingredients give "ABCDE ", split into "ABC" and "DE ".
        while (row.length() % rowWidth != 0) {
            row.append(' ');
        }
        for (int start = 0; start < row.length(); start += rowWidth) {
            builder.pattern(row.substring(start, start + rowWidth));
        }
        for (var entry : defineIngredients.entrySet()) {
            builder.define(entry.getKey(), entry.getValue(), defineDisplays.get(entry.getKey()));
        }
        return new RecipeHolder<>(holder.id(), builder.build());
    }

    @Nullable
    private static Ingredient ingredientFromDisplay(SlotDisplay slot) {
        // Only item-stack slots convert, and the Ingredient is built from the stack's item alone.
        // Anything else returns null, which the shapeless path treats as failure.
        if (slot instanceof SlotDisplay.ItemStackSlotDisplay item) {
            ItemStackTemplate template = item.stack();
            ItemStack stack = SingleItemRecipeResults.stackFromTemplate(template);
            if (!stack.isEmpty()) {
                return Ingredient.of(stack.getItem());
            }
        }
        return null;
    }
}
