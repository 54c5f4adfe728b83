/*
 * Turns the installed crafting recipes into a 3x3 grid of candidate stacks plus a result stack for
 * the in-game guide. allCrafting supplies the recipes, preferring the level's recipe manager and
 * falling back to the client recipe map. The lookups by result item, by recipe id and by namespace
 * all pass each holder through toDisplay, which lays out shaped, shapeless and hammer-quartz
 * recipes. Ingredients and slots are resolved by stacksOf and stacksFromSlot, which try the live
 * level first and then read the display structure directly. Each grid cell is a list of
 * alternatives that callers rotate through with cycle.
 */
package BraneFen.client.manual;

import BraneFen.client.BraneFenClientRecipeMap;
import BraneFen.recipe.HammerQuartzCraftingRecipe;
import BraneFen.recipe.ModRecipeTags;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.recipe.SingleItemRecipeResults;
import BraneFen.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * Crafting grid contents from installed {@link CraftingRecipe} instances.
 */
public final class GuideCraftingRecipes {

    /**
     * Side length of the grid. Cells are stored row-major in one flat list of GRID*GRID = 9, so
     * cell (x, y) sits at index y*3+x.
     */
    private static final int GRID = 3;

    private GuideCraftingRecipes() {
    }

    /**
     * grid always has nine cells, each a list of alternative stacks. An empty list means a blank
     * cell.
     */
    public record CraftDisplay(List<List<ItemStack>> grid, ItemStack result) {
    }

    /**
     * Returns the first recipe, in allCrafting order, whose output item matches and that toDisplay
     * can lay out. A recipe that matches the item but yields no display is skipped, and the search
     * continues. Returns null when nothing qualifies.
     */
    @Nullable
    public static CraftDisplay findByResult(ItemLike resultItem) {
        Item want = resultItem.asItem();
        for (RecipeHolder<CraftingRecipe> holder : allCrafting()) {
            ItemStack out = outputStack(holder);
            // Compares item identity only; the stack count is ignored.
            if (out.isEmpty() || out.getItem() != want) {
                continue;
            }
            CraftDisplay display = toDisplay(holder);
            if (display != null) {
                return display;
            }
        }
        return null;
    }

    /**
     * Stops at the first id match and returns whatever toDisplay gives for it, which is null for
     * recipe kinds it does not handle.
     */
    @Nullable
    public static CraftDisplay findByRecipeId(Identifier id) {
        for (RecipeHolder<CraftingRecipe> holder : allCrafting()) {
            if (holder.id().identifier().equals(id)) {
                return toDisplay(holder);
            }
        }
        return null;
    }

    /** All {@code electrical_power:*} crafting recipes, sorted by id. */
    public static List<RecipeHolder<CraftingRecipe>> allModCrafting() {
        List<RecipeHolder<CraftingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<CraftingRecipe> holder : allCrafting()) {
            Identifier id = holder.id().identifier();
            if ("electrical_power".equals(id.getNamespace())) {
                out.add(holder);
            }
        }
        // Sorting by identifier makes the order independent of the order of the source list, so
        // callers such as missingCrafts see the same order every time.
        out.sort((a, b) -> a.id().identifier().compareTo(b.id().identifier()));
        return out;
    }

    /** Mod crafting results not in {@code alreadyShown}, one per item, excluding the coal generator. */
    public static List<CraftDisplay> missingCrafts(Set<Item> alreadyShown) {
        // Because allModCrafting returns recipes in id order, the first recipe for a given result
        // item wins. The result item must itself be in the electrical_power namespace, so a mod
        // recipe that produces a vanilla item is skipped.
        List<CraftDisplay> missing = new ArrayList<>();
        LinkedHashSet<Item> queued = new LinkedHashSet<>();
        for (RecipeHolder<CraftingRecipe> holder : allModCrafting()) {
            CraftDisplay display = toDisplay(holder);
            if (display == null || display.result().isEmpty()) {
                continue;
            }
            Item item = display.result().getItem();
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || !"electrical_power".equals(id.getNamespace())) {
                continue;
            }
            String path = id.getPath();
            // The checks short-circuit in order. queued.add both records the item and reports a
            // duplicate by returning false, so it only runs for items that passed the first two
            // checks.
            if ("coal_generator".equals(path) || alreadyShown.contains(item) || !queued.add(item)) {
                continue;
            }
            missing.add(display);
        }
        return missing;
    }

    /**
     * Keeps only holders whose value is a CraftingRecipe, so the unchecked cast below only retypes
     * holders that were just checked. If there is no manager or it holds no crafting recipes, it
     * uses the client map's CRAFTING entries, and returns an empty list when neither source
     * exists.
     */
    private static List<RecipeHolder<CraftingRecipe>> allCrafting() {
        Minecraft mc = Minecraft.getInstance();
        RecipeManager rm = RecipeManagerAccess.forLevel(mc.level);
        if (rm != null) {
            List<RecipeHolder<CraftingRecipe>> list = new ArrayList<>();
            for (RecipeHolder<?> holder : rm.getRecipes()) {
                if (holder.value() instanceof CraftingRecipe) {
                    @SuppressWarnings("unchecked")
                    RecipeHolder<CraftingRecipe> cast = (RecipeHolder<CraftingRecipe>) holder;
                    list.add(cast);
                }
            }
            // An empty result is treated the same as a missing manager, so the client map still
            // gets a chance.
            if (!list.isEmpty()) {
                return list;
            }
        }
        RecipeMap map = BraneFenClientRecipeMap.get();
        if (map != null) {
            return List.copyOf(map.byType(RecipeType.CRAFTING));
        }
        return List.of();
    }

    /** Builds a shapeless grid from the given stacks, filling slots in order. */
    public static CraftDisplay manualShapeless(ItemStack result, ItemStack... ingredients) {
        List<List<ItemStack>> grid = emptyGrid();
        int slot = 0;
        for (ItemStack ingredient : ingredients) {
            if (slot >= GRID * GRID) {
                break;
            }
            if (ingredient != null && !ingredient.isEmpty()) {
                grid.set(slot, List.of(ingredient.copy()));
            }
            slot++;
        }
        return new CraftDisplay(grid, result.copy());
    }

    /**
     * Returns null when the output cannot be resolved or when the recipe is not shaped, shapeless
     * or hammer-quartz.
     */
    @Nullable
    private static CraftDisplay toDisplay(RecipeHolder<CraftingRecipe> holder) {
        CraftingRecipe recipe = holder.value();
        ItemStack result = outputStack(holder);
        if (result.isEmpty()) {
            return null;
        }
        List<List<ItemStack>> grid = emptyGrid();
        if (recipe instanceof ShapedRecipe shaped) {
            int width = shaped.getWidth();
            int height = shaped.getHeight();
            List<Optional<Ingredient>> cells = shaped.getIngredients();
            // Integer division centres only odd gaps. A 1x1 recipe gets top = left = 1, which is
            // cell 4, the centre. A 2x2 recipe gets (3-2)/2 = 0 and sits in the top-left.
            int top = (GRID - height) / 2;
            int left = (GRID - width) / 2;
            int i = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // cells holds width*height entries in row-major order, with empty Optionals
                    // for blank positions, and i walks them in the same order as the y and x
                    // loops.
                    Optional<Ingredient> cell = cells.get(i++);
                    if (cell.isPresent()) {
                        grid.set((top + y) * GRID + (left + x), stacksOf(cell.get()));
                    }
                }
            }
            return new CraftDisplay(grid, result);
        }
        if (recipe instanceof ShapelessRecipe shapeless) {
            // First tries the placement ingredients in order. An ingredient that resolves to
            // nothing leaves its slot blank but still advances the slot index. The display route
            // below is only used when no slot received anything.
            List<Ingredient> ingredients = shapeless.placementInfo().ingredients();
            if (!ingredients.isEmpty()) {
                int slot = 0;
                boolean any = false;
                for (Ingredient ingredient : ingredients) {
                    if (slot >= GRID * GRID) {
                        break;
                    }
                    List<ItemStack> stacks = stacksOf(ingredient);
                    if (!stacks.isEmpty()) {
                        grid.set(slot, stacks);
                        any = true;
                    }
                    slot++;
                }
                if (any) {
                    return new CraftDisplay(grid, result);
                }
            }
            // Uses the first ShapelessCraftingRecipeDisplay, and returns null if there is none.
            // Unlike the route above, this one returns a display even if every slot stays blank.
            Optional<ShapelessCraftingRecipeDisplay> displayOpt = shapeless.display().stream()
                    .filter(ShapelessCraftingRecipeDisplay.class::isInstance)
                    .map(ShapelessCraftingRecipeDisplay.class::cast)
                    .findFirst();
            if (displayOpt.isEmpty()) {
                return null;
            }
            int slot = 0;
            for (SlotDisplay ingredientSlot : displayOpt.get().ingredients()) {
                if (slot >= GRID * GRID) {
                    break;
                }
                List<ItemStack> stacks = stacksFromSlot(ingredientSlot);
                if (!stacks.isEmpty()) {
                    grid.set(slot, stacks);
                }
                slot++;
            }
            return new CraftDisplay(grid, result);
        }
        // Fixed layout: the hammer goes in slot 0 (top-left) and quartz in slot 3 (the start of
        // the middle row). The result is the quartz dust stack, or the outputStack result when
        // there is no level or the dust stack is empty.
        if (recipe instanceof HammerQuartzCraftingRecipe) {
            Minecraft mc = Minecraft.getInstance();
            var registries = mc.level != null ? mc.level.registryAccess() : null;
            ItemStack dust = registries != null
                    ? HammerQuartzCraftingRecipe.quartzDustStack(registries)
                    : result;
            if (dust.isEmpty()) {
                dust = result;
            }
            grid.set(0, List.of(new ItemStack(ModItems.HAMMER.get())));
            grid.set(3, List.of(new ItemStack(Items.QUARTZ)));
            // Replaces the single quartz with every item in the CRUSHER_INPUT_QUARTZ_GEMS tag when
            // the tag exists and is non-empty. Lookup failures are swallowed, so plain quartz
            // stays in that case.
            if (registries != null) {
                try {
                    var tag = registries.lookupOrThrow(Registries.ITEM)
                            .get(ModRecipeTags.CRUSHER_INPUT_QUARTZ_GEMS);
                    if (tag.isPresent()) {
                        List<ItemStack> gems = new ArrayList<>();
                        for (var h : tag.get()) {
                            gems.add(new ItemStack(h.value()));
                        }
                        if (!gems.isEmpty()) {
                            grid.set(3, List.copyOf(gems));
                        }
                    }
                } catch (RuntimeException ignored) {
                }
            }
            return new CraftDisplay(grid, dust);
        }
        return null;
    }

    /**
     * Returns a mutable ArrayList so cells can be replaced with set. The immutable List.of
     * placeholders are swapped out, never modified.
     */
    private static List<List<ItemStack>> emptyGrid() {
        List<List<ItemStack>> grid = new ArrayList<>(GRID * GRID);
        for (int i = 0; i < GRID * GRID; i++) {
            grid.add(List.of());
        }
        return grid;
    }

    /**
     * For a custom ingredient, tries its display first. Otherwise, or if that yields nothing, it
     * lists the ingredient's item holders, and as a last resort resolves the display. Exceptions
     * while listing items are ignored.
     */
    private static List<ItemStack> stacksOf(Ingredient ingredient) {
        if (ingredient.isCustom()) {
            List<ItemStack> fromDisplay = stacksFromSlot(ingredient.display());
            if (!fromDisplay.isEmpty()) {
                return fromDisplay;
            }
        }
        List<ItemStack> stacks = new ArrayList<>();
        try {
            for (var holder : ingredient.items().toList()) {
                stacks.add(new ItemStack(holder.value()));
            }
        } catch (RuntimeException ignored) {
        }
        if (!stacks.isEmpty()) {
            return List.copyOf(stacks);
        }
        return stacksFromSlot(ingredient.display());
    }

    /**
     * Hammer-quartz recipes report the quartz dust stack when a level exists and the stack is
     * non-empty. Otherwise it takes the first non-empty result from a shaped or shapeless display,
     * ignores other display kinds, and returns EMPTY when none gives a result.
     */
    private static ItemStack outputStack(RecipeHolder<CraftingRecipe> holder) {
        CraftingRecipe recipe = holder.value();
        if (recipe instanceof HammerQuartzCraftingRecipe) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != null) {
                ItemStack dust = HammerQuartzCraftingRecipe.quartzDustStack(mc.level.registryAccess());
                if (!dust.isEmpty()) {
                    return dust;
                }
            }
        }
        for (RecipeDisplay display : recipe.display()) {
            if (display instanceof ShapedCraftingRecipeDisplay shaped) {
                ItemStack stack = stackFromSlot(shaped.result());
                if (!stack.isEmpty()) {
                    return stack;
                }
            } else if (display instanceof ShapelessCraftingRecipeDisplay shapeless) {
                ItemStack stack = stackFromSlot(shapeless.result());
                if (!stack.isEmpty()) {
                    return stack;
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Takes the first of the resolved alternatives.
     */
    private static ItemStack stackFromSlot(SlotDisplay slot) {
        List<ItemStack> stacks = stacksFromSlot(slot);
        return stacks.isEmpty() ? ItemStack.EMPTY : stacks.getFirst();
    }

    /**
     * With a level, it asks the slot to resolve against the level context and drops empty stacks.
     * If that yields nothing or throws, or there is no level, it decodes the slot variant by hand.
     * Composite concatenates its parts recursively, WithRemainder shows only its input,
     * WithAnyPotion shows its inner display, and any other variant gives an empty list.
     */
    private static List<ItemStack> stacksFromSlot(SlotDisplay slot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            try {
                List<ItemStack> resolved = slot.resolveForStacks(SlotDisplayContext.fromLevel(mc.level));
                if (resolved != null && !resolved.isEmpty()) {
                    List<ItemStack> copy = new ArrayList<>(resolved.size());
                    for (ItemStack stack : resolved) {
                        if (!stack.isEmpty()) {
                            copy.add(stack);
                        }
                    }
                    if (!copy.isEmpty()) {
                        return List.copyOf(copy);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        if (slot instanceof SlotDisplay.ItemStackSlotDisplay item) {
            ItemStack stack = SingleItemRecipeResults.stackFromTemplate(item.stack());
            return stack.isEmpty() ? List.of() : List.of(stack);
        }
        if (slot instanceof SlotDisplay.ItemSlotDisplay item) {
            return List.of(new ItemStack(item.item().value()));
        }
        if (slot instanceof SlotDisplay.TagSlotDisplay tag) {
            List<ItemStack> stacks = new ArrayList<>();
            for (Holder<Item> holder : tag.tag()) {
                stacks.add(new ItemStack(holder.value()));
            }
            return stacks.isEmpty() ? List.of() : List.copyOf(stacks);
        }
        if (slot instanceof SlotDisplay.Composite composite) {
            List<ItemStack> stacks = new ArrayList<>();
            for (SlotDisplay part : composite.contents()) {
                stacks.addAll(stacksFromSlot(part));
            }
            return stacks.isEmpty() ? List.of() : List.copyOf(stacks);
        }
        if (slot instanceof SlotDisplay.WithRemainder withRemainder) {
            return stacksFromSlot(withRemainder.input());
        }
        if (slot instanceof SlotDisplay.WithAnyPotion withPotion) {
            return stacksFromSlot(withPotion.display());
        }
        return List.of();
    }

    /** Picks one of the variants, advancing to the next every 20 game ticks. */
    public static ItemStack cycle(List<ItemStack> variants, long gameTime) {
        if (variants == null || variants.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (variants.size() == 1) {
            return variants.getFirst();
        }
        int index = (int) ((gameTime / 20L) % variants.size());
        return variants.get(index);
    }
}
