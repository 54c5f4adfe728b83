/*
 * JEI recipe manager plugin that answers focus lookups for the rubber log to planks crafting
 * recipes. An input focus on a rubber log or dripping rubber log, or an output focus on jungle
 * planks, is routed to the vanilla crafting category. The recipes come from
 * BraneFenCraftingJeiBridge, built with the vanilla recipe factory held by BraneFenJeiPlugin; if
 * that factory is null, nothing is returned. Input focuses narrow the result to the recipe id for
 * that log, output focuses return all bridge recipes, and unfocused requests return none.
 */
package BraneFen.client.jei;

import BraneFen.registry.BaseContent;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * JEI recipe-manager plugin for the rubber log and dripping rubber log to jungle planks recipes.
 */
public final class RubberLogPlanksRecipeManagerPlugin implements IRecipeManagerPlugin {

    /**
     * Items are matched by registry id against these two ids, not by item instance.
     */
    private static final Identifier RUBBER_LOG_ITEM = BaseContent.id("rubber_log");
    private static final Identifier RUBBER_LOG_DRIP_ITEM = BaseContent.id("rubber_log_drip");

    @Override
    public <V> List<IRecipeType<?>> getRecipeTypes(IFocus<V> focus) {
        // Anything not matching gives an empty list, so JEI offers no categories from this plugin.
        if (focus.getRole() == RecipeIngredientRole.INPUT && isRubberLogFocus(focus)) {
            return List.of(RecipeTypes.CRAFTING);
        }
        if (focus.getRole() == RecipeIngredientRole.OUTPUT && isJunglePlanksFocus(focus)) {
            return List.of(RecipeTypes.CRAFTING);
        }
        return List.of();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T, V> List<T> getRecipes(IRecipeType<T> recipeType, IFocus<V> focus) {
        // Other categories are rejected before any focus check, so the unchecked casts below only
        // run for CRAFTING.
        if (!RecipeTypes.CRAFTING.equals(recipeType)) {
            return List.of();
        }
        if (focus.getRole() == RecipeIngredientRole.INPUT && isRubberLogFocus(focus)) {
            // The cast holds because JEI's CRAFTING type carries RecipeHolder<CraftingRecipe>
            // values.
            return (List<T>) craftingRecipesFor(itemStackFrom(focus));
        }
        if (focus.getRole() == RecipeIngredientRole.OUTPUT && isJunglePlanksFocus(focus)) {
            return (List<T>) craftingRecipes();
        }
        return List.of();
    }

    /**
     * With no focus this plugin contributes nothing, so these recipes appear only through focused
     * lookups.
     */
    @Override
    public <T> List<T> getRecipes(IRecipeType<T> recipeType) {
        return List.of();
    }

    private static ItemStack itemStackFrom(IFocus<?> focus) {
        // A focus that is not an item, such as a fluid, yields EMPTY, which fails every check
        // below.
        return focus.getTypedValue().getItemStack().orElse(ItemStack.EMPTY);
    }

    private static boolean isRubberLogFocus(IFocus<?> focus) {
        return isRubberLogStack(itemStackFrom(focus));
    }

    private static boolean isJunglePlanksFocus(IFocus<?> focus) {
        ItemStack stack = itemStackFrom(focus);
        return !stack.isEmpty() && stack.is(Items.JUNGLE_PLANKS);
    }

    private static boolean isRubberLogStack(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return RUBBER_LOG_ITEM.equals(id) || RUBBER_LOG_DRIP_ITEM.equals(id);
    }

    private static List<RecipeHolder<CraftingRecipe>> craftingRecipes() {
        IVanillaRecipeFactory vanillaFactory = BraneFenJeiPlugin.vanillaRecipeFactory();
        if (vanillaFactory == null) {
            return List.of();
        }
        // Registries are built from the built-in registries rather than taken from a world, so
        // this works without a level.
        RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        return BraneFenCraftingJeiBridge.rubberLogPlankJeiRecipes(registries, vanillaFactory);
    }

    private static List<RecipeHolder<CraftingRecipe>> craftingRecipesFor(ItemStack stack) {
        // Precondition: the stack already passed isRubberLogFocus, so any stack other than the
        // plain rubber log is taken to be the dripping one.
        Identifier recipeId = BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(RUBBER_LOG_ITEM)
                ? Identifier.fromNamespaceAndPath("electrical_power", "rubber_log_planks")
                : Identifier.fromNamespaceAndPath("electrical_power", "rubber_log_drip_planks");
        // Keeps only holders whose recipe id matches the chosen one; the result is empty if the
        // bridge supplied no such recipe.
        return craftingRecipes().stream()
                .filter(holder -> holder.id().identifier().equals(recipeId))
                .toList();
    }
}
