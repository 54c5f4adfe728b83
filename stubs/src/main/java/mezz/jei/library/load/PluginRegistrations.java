// Stand-in for JEI's plugin registrations (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.library.gui.GuiHelper;
import mezz.jei.library.plugins.vanilla.VanillaRecipeFactory;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** One object takes every registration call of every plugin and keeps what it was given, in order. */
public final class PluginRegistrations implements ISubtypeRegistration, IRecipeCategoryRegistration, IRecipeRegistration,
        IRecipeCatalystRegistration, IAdvancedRegistration {
    public record InfoPage(List<?> ingredients, IIngredientType<?> type, List<Component> description) {
    }

    public final GuiHelper guiHelper = new GuiHelper();
    public final VanillaRecipeFactory vanillaRecipeFactory = new VanillaRecipeFactory();
    public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    public final List<InfoPage> infoPages = new ArrayList<>();
    public final List<IRecipeManagerPlugin> recipeManagerPlugins = new ArrayList<>();
    /** Exceptions thrown by plugins during start-up (each logged, the phase skipped for that plugin). */
    public final List<RuntimeException> failures = new ArrayList<>();

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        if (subtypes.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("An interpreter is already registered for " + item);
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return guiHelper;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... newCategories) {
        for (IRecipeCategory<?> category : newCategories) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public IVanillaRecipeFactory getVanillaRecipeFactory() {
        return vanillaRecipeFactory;
    }

    @Override
    public <T> void addIngredientInfo(List<T> ingredients, IIngredientType<T> ingredientType, Component... descriptionComponents) {
        infoPages.add(new InfoPage(List.copyOf(ingredients), ingredientType, List.of(descriptionComponents)));
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> newRecipes) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(newRecipes);
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, IRecipeType<?>... recipeTypes) {
        for (IRecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(catalyst);
        }
    }

    @Override
    public void addRecipeManagerPlugin(IRecipeManagerPlugin plugin) {
        recipeManagerPlugins.add(plugin);
    }
}
