/*
 * Registers a JEI category and a crafting-station catalyst for each of six machine lines, and
 * keeps each line's JEI recipes in step with the game's recipes across reloads. Each Line constant
 * implements three phases, and the public methods loop over Line.values() in declaration order. On
 * refresh, each line builds its list from the RecipeManager when one is given, otherwise from the
 * RecipeMap. It then passes the list to replaceJeiRecipes, which hides the batch recorded in that
 * line's static cache before adding the new one. Listing rolling and lithography recipes also
 * records each recipe's id in BraneFenJeiRecipeRegistry, and clearCrusherJeiRuntimePushCache wipes
 * that registry and every cache together.
 */
package BraneFen.client.jei;

import BraneFen.client.jei.category.ChemicalTreatmentChamberRecipeCategory;
import BraneFen.client.jei.category.CrusherRecipeCategory;
import BraneFen.client.jei.category.ElectricFurnaceRecipeCategory;
import BraneFen.client.jei.category.HydraulicPressRecipeCategory;
import BraneFen.client.jei.category.LithographyRecipeCategory;
import BraneFen.client.jei.category.RollingRecipeCategory;
import BraneFen.recipe.ChemicalTreatmentChamberRecipe;
import BraneFen.recipe.CrusherRecipe;
import BraneFen.recipe.HydraulicPressRecipe;
import BraneFen.recipe.LithographyRecipe;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.recipe.RollingRecipe;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModRecipes;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;

import org.jetbrains.annotations.Nullable;

/**
 * JEI machine registration and runtime recipe handling.
 *
 * <ul>
 *   <li><b>Electric furnace</b> — pushes vanilla {@link SmeltingRecipe}s into JEI on the furnace crafting station.</li>
 *   <li><b>Crusher</b> — pushes {@link CrusherRecipe}s from the datapack plus FTB ore dust extras.</li>
 *   <li><b>ROLLING</b> — pushes industrial ROLLING_MACHINE recipes (datapack JSON + synthetic fallback).</li>
 * </ul>
 *
 * <p>Plus: {@link #refreshRuntimeRecipes(IRecipeManager, Minecraft, RecipeManager, RecipeMap)} reload sync,
 * where a failure in one line does not affect the others.</p>
 */
public final class BraneFenMachineJei {
    private BraneFenMachineJei() {
    }

    /**
     * Each cache holds exactly the batch last added to JEI for its line, so the next refresh can
     * hide it. A cache only changes inside replaceJeiRecipes or the clear method below.
     */
    private static final List<SmeltingRecipe> LAST_ELECTRIC_FURNACE_RECIPES_PUSHED_JEI = new CopyOnWriteArrayList<>();
    private static final List<CrusherRecipe> LAST_CRUSHER_RECIPES_PUSHED_JEI = new CopyOnWriteArrayList<>();
    private static final List<RollingRecipe> LAST_ROLLING_RECIPES_PUSHED_JEI = new CopyOnWriteArrayList<>();

    private static final List<LithographyRecipe> LAST_LITHOGRAPHY_RECIPES_PUSHED_JEI = new CopyOnWriteArrayList<>();

    private static final List<HydraulicPressRecipe> LAST_HYDRAULIC_PRESS_RECIPES_PUSHED_JEI = new CopyOnWriteArrayList<>();
    private static final List<ChemicalTreatmentChamberRecipe> LAST_CHEMICAL_TREATMENT_CHAMBER_RECIPES_PUSHED_JEI = new CopyOnWriteArrayList<>();

    /**
     * Clears the JEI recipe registry and every machine line's pushed-recipe cache.
     */
    public static void clearCrusherJeiRuntimePushCache() {
        // Once the caches are empty, the next refresh of each line skips the hide step and only
        // unhides and adds.
        BraneFenJeiRecipeRegistry.clear();
        LAST_ELECTRIC_FURNACE_RECIPES_PUSHED_JEI.clear();
        LAST_CRUSHER_RECIPES_PUSHED_JEI.clear();
        LAST_ROLLING_RECIPES_PUSHED_JEI.clear();
        LAST_LITHOGRAPHY_RECIPES_PUSHED_JEI.clear();
        LAST_HYDRAULIC_PRESS_RECIPES_PUSHED_JEI.clear();
        LAST_CHEMICAL_TREATMENT_CHAMBER_RECIPES_PUSHED_JEI.clear();
    }

    /**
     * Hide the previous batch, then unhide and add the fresh list so reload does not duplicate JEI rows.
     */
    private static <T> void replaceJeiRecipes(IRecipeManager jrm, IRecipeType<T> recipeType, List<T> recipes, List<T> cache) {
        // Example: with cache [a, b] and recipes [b, c], a and b are hidden and the cache is
        // emptied. Then b and c are unhidden and added, and the cache ends as [b, c]. The unhide
        // step matters for b: without it, b would stay hidden from the first step.
        if (!cache.isEmpty()) {
            jrm.hideRecipes(recipeType, cache);
            cache.clear();
        }
        // With an empty list the old batch is still hidden and the cache left empty, so the line
        // shows nothing until a later non-empty push.
        if (!recipes.isEmpty()) {
            jrm.unhideRecipes(recipeType, recipes);
            jrm.addRecipes(recipeType, recipes);
            cache.addAll(recipes);
        }
    }

    // --- Per-line dispatcher -------------------------------------------------

    /**
     * One entry per machine line. Adding a new line means adding a constant here with its own implementation
     * of each phase. Registration functions iterate over {@link #values()} so adding a line is one diff site.
     */
    private enum Line {
        ELECTRIC_FURNACE {
            @Override
            void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui) {
                reg.addRecipeCategories(new ElectricFurnaceRecipeCategory(gui));
            }

            @Override
            void registerCatalyst(IRecipeCatalystRegistration reg) {
                reg.addCraftingStation(BraneFenJeiRecipeTypes.ELECTRIC_FURNACE, ModBlocks.ELECTRIC_FURNACE.get());
            }

            @Override
            void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map) {
                // When neither source is given, the empty list makes the line return early,
                // leaving the previously pushed furnace recipes visible and the cache untouched.
                List<SmeltingRecipe> recipes = rm != null
                        ? listSmelting(rm)
                        : (map != null ? listSmeltingFromMap(map) : List.of());
                if (recipes.isEmpty()) {
                    return;
                }
                replaceJeiRecipes(jrm, BraneFenJeiRecipeTypes.ELECTRIC_FURNACE, recipes, LAST_ELECTRIC_FURNACE_RECIPES_PUSHED_JEI);
            }
        },

        CRUSHER {
            @Override
            void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui) {
                reg.addRecipeCategories(new CrusherRecipeCategory(gui));
            }

            @Override
            void registerCatalyst(IRecipeCatalystRegistration reg) {
                reg.addCraftingStation(BraneFenJeiRecipeTypes.CRUSHER, ModBlocks.CRUSHER.get());
            }

            @Override
            void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map) {
                // Unlike the other lines, an empty crusher list is not skipped: it reaches
                // replaceJeiRecipes and hides the previous batch. Only the case with both sources
                // null returns early.
                List<CrusherRecipe> recipes;
                if (rm != null) {
                    recipes = listCrusherFromManager(mc, rm);
                } else if (map != null) {
                    recipes = listCrusherFromMap(mc, map);
                } else {
                    return;
                }
                replaceJeiRecipes(jrm, BraneFenJeiRecipeTypes.CRUSHER, recipes, LAST_CRUSHER_RECIPES_PUSHED_JEI);
            }
        },

        ROLLING {
            @Override
            void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui) {
                reg.addRecipeCategories(new RollingRecipeCategory(gui));
            }

            @Override
            void registerCatalyst(IRecipeCatalystRegistration reg) {
                reg.addCraftingStation(BraneFenJeiRecipeTypes.ROLLING, ModBlocks.ROLLING_MACHINE.get());
            }

            @Override
            void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map) {
                List<RollingRecipe> fromGame = rm != null
                        ? listROLLINGFromManager(rm)
                        : (map != null ? listROLLINGFromMap(map) : List.of());
                // Copied into an ArrayList because sortRolling reorders the list in place, while
                // the Stream.toList results from the listing helpers are unmodifiable. Because
                // synthetics stand in for an empty game list, the empty check below only returns
                // when both are empty.
                final List<RollingRecipe> recipes = new ArrayList<>(ROLLINGForJei(mc, fromGame));
                CableProcessorJeiOrdering.sortRolling(recipes, CableProcessorJeiOrdering.FocusKind.CABLE);
                if (recipes.isEmpty()) {
                    return;
                }
                replaceJeiRecipes(jrm, BraneFenJeiRecipeTypes.ROLLING, recipes, LAST_ROLLING_RECIPES_PUSHED_JEI);
            }
        },

        LITHOGRAPHY {
            @Override
            void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui) {
                reg.addRecipeCategories(new LithographyRecipeCategory(gui));
            }

            @Override
            void registerCatalyst(IRecipeCatalystRegistration reg) {
                reg.addCraftingStation(BraneFenJeiRecipeTypes.LITHOGRAPHY, ModBlocks.LITHOGRAPHY_MACHINE.get());
            }

            @Override
            void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map) {
                // Wrapped in an ArrayList for the same reason as the rolling line: sortLithography
                // needs a mutable list. Sorting happens before the empty check, so it also runs on
                // an empty list.
                final List<LithographyRecipe> recipes = new ArrayList<>(
                        rm != null
                                ? listLithographyFromManager(rm)
                                : (map != null ? listLithographyFromMap(map) : List.of())
                );
                CableProcessorJeiOrdering.sortLithography(recipes, CableProcessorJeiOrdering.FocusKind.PROCESSOR);
                if (recipes.isEmpty()) {
                    return;
                }
                replaceJeiRecipes(jrm, BraneFenJeiRecipeTypes.LITHOGRAPHY, recipes, LAST_LITHOGRAPHY_RECIPES_PUSHED_JEI);
            }
        },

        HYDRAULIC_PRESS {
            @Override
            void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui) {
                reg.addRecipeCategories(new HydraulicPressRecipeCategory(gui));
            }

            @Override
            void registerCatalyst(IRecipeCatalystRegistration reg) {
                reg.addCraftingStation(BraneFenJeiRecipeTypes.HYDRAULIC_PRESS, ModBlocks.HYDRAULIC_PRESS.get());
            }

            @Override
            void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map) {
                // Hydraulic press and chemical treatment chamber recipes are pushed unsorted, in
                // whatever order the source yields them.
                List<HydraulicPressRecipe> recipes = rm != null
                        ? listHydraulicPressFromManager(rm)
                        : (map != null ? listHydraulicPressFromMap(map) : List.of());
                if (recipes.isEmpty()) {
                    return;
                }
                replaceJeiRecipes(jrm, BraneFenJeiRecipeTypes.HYDRAULIC_PRESS, recipes, LAST_HYDRAULIC_PRESS_RECIPES_PUSHED_JEI);
            }
        },

        CHEMICAL_TREATMENT_CHAMBER {
            @Override
            void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui) {
                reg.addRecipeCategories(new ChemicalTreatmentChamberRecipeCategory(gui));
            }

            @Override
            void registerCatalyst(IRecipeCatalystRegistration reg) {
                reg.addCraftingStation(BraneFenJeiRecipeTypes.CHEMICAL_TREATMENT_CHAMBER, ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get());
            }

            @Override
            void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map) {
                List<ChemicalTreatmentChamberRecipe> recipes = rm != null
                        ? listChemicalTreatmentChamberFromManager(rm)
                        : (map != null ? listChemicalTreatmentChamberFromMap(map) : List.of());
                if (recipes.isEmpty()) {
                    return;
                }
                replaceJeiRecipes(jrm, BraneFenJeiRecipeTypes.CHEMICAL_TREATMENT_CHAMBER, recipes, LAST_CHEMICAL_TREATMENT_CHAMBER_RECIPES_PUSHED_JEI);
            }
        };

        abstract void registerCategory(IRecipeCategoryRegistration reg, IGuiHelper gui);

        abstract void registerCatalyst(IRecipeCatalystRegistration reg);

        abstract void pushRecipes(IRecipeManager jrm, Minecraft mc, @Nullable RecipeManager rm, @Nullable RecipeMap map);
    }

    /**
     * Register the JEI category of every machine line.
     */
    public static void registerCategories(IRecipeCategoryRegistration registration) {
        // The gui helper is fetched once and shared by every category constructor.
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        for (Line line : Line.values()) {
            line.registerCategory(registration, guiHelper);
        }
    }

    /**
     * Register the JEI catalyst of every machine line.
     */
    public static void registerCatalysts(IRecipeCatalystRegistration registration) {
        for (Line line : Line.values()) {
            line.registerCatalyst(registration);
        }
    }

    /**
     * Reload-safe recipe sync for every JEI machine line. Each line is independently best-effort.
     */
    public static void refreshRuntimeRecipes(
            IRecipeManager jrm,
            Minecraft minecraft,
            @Nullable RecipeManager recipeManager,
            @Nullable RecipeMap recipeMap
    ) {
        // Only RuntimeException is caught, so one line failing is logged and the remaining lines
        // still refresh; any Error still propagates. If the failure happens inside
        // replaceJeiRecipes after the hide step, that line's cache may already have been cleared.
        for (Line line : Line.values()) {
            try {
                line.pushRecipes(jrm, minecraft, recipeManager, recipeMap);
            } catch (RuntimeException ex) {
                LogUtils.getLogger().error("JEI refresh failed for machine line {}", line.name(), ex);
            }
        }
    }

    private static List<RollingRecipe> listROLLINGFromManager(RecipeManager recipeManager) {
        // The filter compares recipe types by identity against the registered rolling type, which
        // is what makes the cast below valid. Registering each recipe with its id happens inside
        // map, so simply listing recipes fills BraneFenJeiRecipeRegistry as a side effect.
        return recipeManager.getRecipes().stream()
                .filter(holder -> holder.value().getType() == ModRecipes.ROLLING_TYPE.get())
                .map(holder -> {
                    RollingRecipe recipe = (RollingRecipe) holder.value();
                    BraneFenJeiRecipeRegistry.register(recipe, holder.id().identifier());
                    return recipe;
                })
                .toList();
    }

    private static List<RollingRecipe> listROLLINGFromMap(RecipeMap map) {
        // byType already restricts the holders to the rolling type, so no filter is needed before
        // the cast.
        return map.byType(ModRecipes.ROLLING_TYPE.get()).stream()
                .map(holder -> {
                    RollingRecipe recipe = (RollingRecipe) holder.value();
                    BraneFenJeiRecipeRegistry.register(recipe, holder.id().identifier());
                    return recipe;
                })
                .toList();
    }

    /**
     * Game recipes take priority. The synthetic set is used only when no rolling recipes were
     * found in either source, so both are never mixed.
     */
    private static List<RollingRecipe> ROLLINGForJei(Minecraft minecraft, List<RollingRecipe> fromGame) {
        if (!fromGame.isEmpty()) {
            return fromGame;
        }
        return RollingJeiRecipes.synthetics();
    }

    private static List<LithographyRecipe> listLithographyFromManager(RecipeManager recipeManager) {
        return recipeManager.getRecipes().stream()
                .filter(holder -> holder.value().getType() == ModRecipes.LITHOGRAPHY_TYPE.get())
                .map(holder -> {
                    LithographyRecipe recipe = (LithographyRecipe) holder.value();
                    BraneFenJeiRecipeRegistry.register(recipe, holder.id().identifier());
                    return recipe;
                })
                .toList();
    }

    private static List<LithographyRecipe> listLithographyFromMap(RecipeMap map) {
        return map.byType(ModRecipes.LITHOGRAPHY_TYPE.get()).stream()
                .map(holder -> {
                    LithographyRecipe recipe = (LithographyRecipe) holder.value();
                    BraneFenJeiRecipeRegistry.register(recipe, holder.id().identifier());
                    return recipe;
                })
                .toList();
    }

    /**
     * Hydraulic press, chemical treatment chamber, crusher and smelting recipes are not registered
     * in BraneFenJeiRecipeRegistry.
     */
    private static List<HydraulicPressRecipe> listHydraulicPressFromManager(RecipeManager recipeManager) {
        // The cast is valid because the preceding filter keeps only values whose type is the
        // hydraulic press type.
        return recipeManager.getRecipes().stream()
                .map(holder -> holder.value())
                .filter(r -> r.getType() == ModRecipes.HYDRAULIC_PRESS_TYPE.get())
                .map(r -> (HydraulicPressRecipe) r)
                .toList();
    }

    private static List<HydraulicPressRecipe> listHydraulicPressFromMap(RecipeMap map) {
        // byType returns holders already typed to the requested recipe type, so no filter or cast
        // is needed here.
        return map.byType(ModRecipes.HYDRAULIC_PRESS_TYPE.get()).stream()
                .map(holder -> holder.value())
                .map(r -> r)
                .toList();
    }

    private static List<ChemicalTreatmentChamberRecipe> listChemicalTreatmentChamberFromManager(RecipeManager recipeManager) {
        return recipeManager.getRecipes().stream()
                .map(holder -> holder.value())
                .filter(r -> r.getType() == ModRecipes.CHEMICAL_TREATMENT_CHAMBER_TYPE.get())
                .map(r -> (ChemicalTreatmentChamberRecipe) r)
                .toList();
    }

    private static List<ChemicalTreatmentChamberRecipe> listChemicalTreatmentChamberFromMap(RecipeMap map) {
        return map.byType(ModRecipes.CHEMICAL_TREATMENT_CHAMBER_TYPE.get()).stream()
                .map(holder -> holder.value())
                .map(r -> r)
                .toList();
    }

    private static List<SmeltingRecipe> listSmelting(RecipeManager recipeManager) {
        // Uses vanilla RecipeType.SMELTING, so the electric furnace shows the same recipes as a
        // normal furnace.
        return recipeManager.getRecipes().stream()
                .filter(holder -> holder.value().getType() == RecipeType.SMELTING)
                .map(holder -> (SmeltingRecipe) holder.value())
                .toList();
    }

    private static List<SmeltingRecipe> listSmeltingFromMap(RecipeMap map) {
        return map.byType(RecipeType.SMELTING).stream()
                .map(holder -> holder.value())
                .toList();
    }

    private static List<CrusherRecipe> listCrusherFromManager(Minecraft minecraft, RecipeManager recipeManager) {
        // The datapack list is unmodifiable, so it is copied before the extra recipes are
        // appended. The extras come after the datapack recipes in the final order.
        List<CrusherRecipe> datapack = recipeManager.getRecipes().stream()
                .map(holder -> holder.value())
                .filter(r -> r.getType() == ModRecipes.CRUSHER_TYPE.get())
                .map(r -> (CrusherRecipe) r)
                .toList();
        List<CrusherRecipe> crusherRecipes = new ArrayList<>(datapack);
        // The FTB ore dust extras need a client level. Without one, for example before a world is
        // loaded, only datapack crusher recipes are returned.
        if (minecraft.level != null) {
            crusherRecipes.addAll(FtbOreDustJeiRecipes.collectJeiExtras(minecraft.level, datapack, recipeManager));
        }
        return crusherRecipes;
    }

    private static List<CrusherRecipe> listCrusherFromMap(Minecraft minecraft, RecipeMap map) {
        List<CrusherRecipe> datapack = map.byType(ModRecipes.CRUSHER_TYPE.get()).stream()
                .map(holder -> holder.value())
                .map(r -> r)
                .toList();
        List<CrusherRecipe> crusherRecipes = new ArrayList<>(datapack);
        if (minecraft.level != null) {
            // No RecipeManager is available on this path, so RecipeManagerAccess.forLevel supplies
            // one from the level for the extras collector.
            crusherRecipes.addAll(FtbOreDustJeiRecipes.collectJeiExtras(minecraft.level, datapack, RecipeManagerAccess.forLevel(minecraft.level)));
        }
        return crusherRecipes;
    }
}
