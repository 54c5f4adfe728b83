// Stand-in for JEI's runtime recipe manager (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.library.focus.Focus;
import mezz.jei.library.gui.RecipeLayout;
import mezz.jei.library.load.PluginRegistrations;
import net.minecraft.world.item.ItemStack;

/**
 * Starts from what the plugins registered; addRecipes appends, hideRecipes/unhideRecipes keep a
 * hidden set per type (by equals). A lookup lists the visible recipes of a type (registered first,
 * then those the advanced plugins supply), limited to recipes whose laid-out slots hold a focus.
 * A plugin that runs a lookup from inside its own getRecipes is not asked again by that nested
 * lookup, so plugins that consult the manager cannot recurse without end.
 */
public final class JeiRecipeManager implements IRecipeManager {
    private final PluginRegistrations registrations;
    private final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, Set<Object>> hidden = new LinkedHashMap<>();
    private final ThreadLocal<Set<IRecipeManagerPlugin>> asking = ThreadLocal.withInitial(HashSet::new);

    public JeiRecipeManager(PluginRegistrations registrations) {
        this.registrations = registrations;
        registrations.recipes.forEach((type, list) -> recipes.put(type, new ArrayList<>(list)));
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> newRecipes) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(newRecipes);
    }

    @Override
    public <T> void hideRecipes(IRecipeType<T> recipeType, Collection<T> toHide) {
        hidden.computeIfAbsent(recipeType, type -> new HashSet<>()).addAll(toHide);
    }

    @Override
    public <T> void unhideRecipes(IRecipeType<T> recipeType, Collection<T> toUnhide) {
        Set<Object> set = hidden.get(recipeType);
        if (set != null) {
            set.removeAll(toUnhide);
        }
    }

    @Override
    public <R> IRecipeLookup<R> createRecipeLookup(IRecipeType<R> recipeType) {
        return new Lookup<>(recipeType);
    }

    /** Every recipe added for the type, hidden ones included, in the order they came. */
    public List<Object> allRecipes(IRecipeType<?> recipeType) {
        return List.copyOf(recipes.getOrDefault(recipeType, List.of()));
    }

    public boolean isHidden(IRecipeType<?> recipeType, Object recipe) {
        return hidden.getOrDefault(recipeType, Set.of()).contains(recipe);
    }

    private final class Lookup<R> implements IRecipeLookup<R> {
        private final IRecipeType<R> type;
        private List<IFocus<?>> focuses = List.of();

        Lookup(IRecipeType<R> type) {
            this.type = type;
        }

        @Override
        public IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> newFocuses) {
            focuses = List.copyOf(newFocuses);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Stream<R> get() {
            Set<Object> found = new LinkedHashSet<>();
            List<Object> registered = recipes.getOrDefault(type, List.of());
            if (focuses.isEmpty()) {
                found.addAll(registered);
                for (IRecipeManagerPlugin plugin : registrations.recipeManagerPlugins) {
                    found.addAll(ask(plugin, () -> plugin.getRecipes(type)));
                }
            } else {
                for (IFocus<?> focus : focuses) {
                    boolean catalyst = focus.getRole() == RecipeIngredientRole.CRAFTING_STATION && isCatalyst(focus);
                    for (Object recipe : List.copyOf(registered)) {
                        if (catalyst || holdsFocus(recipe, focus)) {
                            found.add(recipe);
                        }
                    }
                    for (IRecipeManagerPlugin plugin : registrations.recipeManagerPlugins) {
                        found.addAll(ask(plugin, () -> plugin.getRecipes(type, focus)));
                    }
                }
            }
            // Hidden recipes are always filtered out here, while JEI's lookup can keep them when
            // includeHidden is called.
            Set<Object> hiddenOfType = hidden.getOrDefault(type, Set.of());
            return found.stream().filter(recipe -> !hiddenOfType.contains(recipe)).map(recipe -> (R) recipe);
        }

        private List<?> ask(IRecipeManagerPlugin plugin, Supplier<List<?>> call) {
            Set<IRecipeManagerPlugin> active = asking.get();
            if (!active.add(plugin)) {
                return List.of();
            }
            try {
                return call.get();
            } finally {
                active.remove(plugin);
            }
        }

        private boolean isCatalyst(IFocus<?> focus) {
            Object value = focus.getTypedValue().getIngredient();
            if (!(value instanceof ItemStack stack)) {
                return false;
            }
            for (ItemStack catalyst : registrations.catalysts.getOrDefault(type, List.of())) {
                if (catalyst.getItem() == stack.getItem()) {
                    return true;
                }
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        private boolean holdsFocus(Object recipe, IFocus<?> focus) {
            IRecipeCategory<R> category = (IRecipeCategory<R>) registrations.categories.get(type);
            if (category == null) {
                return false;
            }
            RecipeLayout layout = new RecipeLayout();
            try {
                category.setRecipe(layout, (R) recipe, Focus.EMPTY_GROUP);
            } catch (RuntimeException e) {
                // A page that cannot be laid out (e.g. no registries yet) shows no ingredients.
                return false;
            }
            Object value = focus.getTypedValue().getIngredient();
            for (RecipeLayout.Slot slot : layout.slots) {
                if (slot.role != focus.getRole()) {
                    continue;
                }
                if (value instanceof ItemStack stack ? slot.matches(stack) : slot.ingredients.contains(value)) {
                    return true;
                }
            }
            return false;
        }
    }
}
