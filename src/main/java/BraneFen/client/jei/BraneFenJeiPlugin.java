/*
 * Registers the mod's recipe categories, catalysts, info pages and recipes with JEI at load time,
 * then re-pushes crafting, machine and laser-drill-ore recipes once a JEI runtime exists. Static
 * fields keep the runtime and the vanilla recipe factory captured during registration, plus the
 * crafting and laser-drill recipe lists last handed to JEI. Each refresh hides the previous list,
 * unhides and adds the new one, then records it, so repeated refreshes replace rather than stack
 * entries. Crafting refreshes do nothing until registerRecipes has stored the factory, and
 * onRuntimeUnavailable drops the runtime along with the tracking lists and several other runtime
 * caches.
 */
package BraneFen.client.jei;

import BraneFen.client.BraneFenClientRecipeMap;
import BraneFen.client.jei.category.BatteryRecipeCategory;
import BraneFen.client.jei.category.CableExtruderRecipeCategory;
import BraneFen.client.jei.category.LaserDrillOreRecipeCategory;
import BraneFen.client.jei.category.MultiblockRecipeCategory;
import BraneFen.client.jei.category.ResinCauldronRecipeCategory;
import BraneFen.client.jei.category.TreeExtractorRecipeCategory;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.vanilla.IVanillaRecipeFactory;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

@JeiPlugin
public class BraneFenJeiPlugin implements IModPlugin {
    /**
     * The "electrical_power" namespace here is the same one mixedSortKey tests to decide how a
     * crafting recipe is ordered.
     */
    private static final Identifier PLUGIN_ID =
            Identifier.fromNamespaceAndPath("electrical_power", "jei_plugin");

    /**
     * Volatile so that refreshMachineRecipesIfJeiReady sees the value last written by
     * onRuntimeAvailable or onRuntimeUnavailable.
     */
    @Nullable
    private static volatile IJeiRuntime jeiRuntime;
    /**
     * Set in registerRecipes and not cleared when the runtime goes away; while it is null,
     * registerModCraftingRecipesRuntime returns at once and no crafting recipes are re-pushed.
     */
    @Nullable
    private static volatile IVanillaRecipeFactory vanillaRecipeFactory;
    /**
     * Crafting holders last added to JEI, which the next refresh hides before adding its own set;
     * copy-on-write lets craftingRecipesPushedToJei copy a consistent snapshot.
     */
    private static final List<RecipeHolder<CraftingRecipe>> LAST_CRAFTING_PUSHED_JEI = new CopyOnWriteArrayList<>();
    /**
     * Laser-drill-ore recipes currently added to JEI, kept so refreshLaserDrillOreRecipes can hide
     * exactly these before showing a new set.
     */
    private static final List<LaserDrillOreJeiRecipe> LAST_LASER_DRILL_ORE_JEI = new CopyOnWriteArrayList<>();

    @Override
    public Identifier getPluginUid() {
        return PLUGIN_ID;
    }

    /** Rubber logs (plain and dripping) are treated as a single subtype each. */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        registration.registerSubtypeInterpreter(ModBlocks.RUBBER_LOG.get().asItem(), (stack, ctx) -> 0);
        registration.registerSubtypeInterpreter(ModBlocks.RUBBER_LOG_DRIP.get().asItem(), (stack, ctx) -> 0);
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration registration) {
        registration.addRecipeManagerPlugin(new RubberLogPlanksRecipeManagerPlugin());
        registration.addRecipeManagerPlugin(new CableProcessorRecipeManagerPlugin());
        registration.addRecipeManagerPlugin(new CableProcessorRecipeSortPlugin());
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // Machine categories from BraneFenMachineJei are registered first, then six more
        // categories that each take the shared GUI helper.
        BraneFenMachineJei.registerCategories(registration);
        registration.addRecipeCategories(
                new ResinCauldronRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new CableExtruderRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new TreeExtractorRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new LaserDrillOreRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new MultiblockRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new BatteryRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Machine catalysts come first; the lines below link the vanilla cauldron and mod blocks
        // to the categories added in registerCategories.
        BraneFenMachineJei.registerCatalysts(registration);
        registration.addCraftingStation(BraneFenJeiRecipeTypes.RESIN_CAULDRON, Blocks.CAULDRON);
        registration.addCraftingStation(BraneFenJeiRecipeTypes.CABLE_EXTRUDER, ModBlocks.CABLE_EXTRUDER.get());
        registration.addCraftingStation(BraneFenJeiRecipeTypes.TREE_EXTRACTOR, ModBlocks.TREE_EXTRACTOR.get());
        registration.addCraftingStation(BraneFenJeiRecipeTypes.LASER_DRILL_ORE, ModBlocks.LASER_DRILL_CONTROLLER.get());
        // Each multiblock part and each structure-block tier is a catalyst of the multiblock
        // category, so looking up the uses of any of them lists those recipes.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.ALTERNATOR.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STEAM_TURBINE.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STEAM_BOILER.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.LASER_DRILL_CONTROLLER.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STRUCTURE_BLOCK_T1.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STRUCTURE_BLOCK_T2.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STRUCTURE_BLOCK_T3.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.STRUCTURE_BLOCK_T4.get()), BraneFenJeiRecipeTypes.MULTIBLOCK);
        // One catalyst per entry in ALL_LASER_FOCUSES, so a focus added to that list shows up here
        // with no change in this method.
        for (var focus : ModBlocks.ALL_LASER_FOCUSES) {
            registration.addRecipeCatalyst(new ItemStack(focus.get()), BraneFenJeiRecipeTypes.LASER_DRILL_ORE);
        }
        // Lists the hammer as a catalyst of the vanilla crafting category, so its uses include
        // crafting recipes.
        registration.addRecipeCatalyst(
                new net.minecraft.world.item.ItemStack(ModItems.HAMMER.get()), RecipeTypes.CRAFTING);
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Stored for the runtime refreshes; without it registerModCraftingRecipesRuntime skips all
        // work.
        vanillaRecipeFactory = registration.getVanillaRecipeFactory();
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.ELECTRIC_FURNACE.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.furnace.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.CRUSHER.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.crusher.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.ROLLING_MACHINE.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.rolling_machine.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.CREATIVE_ENERGY_GENERATOR.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.creative_generator.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.CREATIVE_FLUID_TANK.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.creative_fluid_tank.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.HYDRAULIC_PRESS.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.hydraulic_press.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.CHEMICAL_TREATMENT_CHAMBER.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.chemical_treatment_chamber.info"));
        // Steam generator parts share a single info entry.
        List<ItemStack> steamCraftParts = List.of(
                new ItemStack(ModBlocks.ALTERNATOR.get()),
                new ItemStack(ModBlocks.STEAM_TURBINE.get()),
                new ItemStack(ModBlocks.STEAM_BOILER.get()),
                new ItemStack(ModBlocks.COAL_STEAM_GENERATOR.get()));
        registration.addIngredientInfo(
                steamCraftParts,
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.steam_generator.jei_hint"));
        registration.addRecipes(BraneFenJeiRecipeTypes.RESIN_CAULDRON, List.of(ResinCauldronJeiRecipe.INSTANCE));
        registration.addRecipes(BraneFenJeiRecipeTypes.CABLE_EXTRUDER, sortedCableExtruderRecipes());
        registration.addRecipes(BraneFenJeiRecipeTypes.TREE_EXTRACTOR, TreeExtractorJeiRecipe.all());
        // Built from the built-in registries instead of a level's; refreshLaserDrillOreRecipes
        // later collects again with the level or connection registries when they exist.
        RegistryAccess.Frozen registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        List<LaserDrillOreJeiRecipe> laserDrillOres =
                LaserDrillOreJeiRecipe.collect(Minecraft.getInstance().getResourceManager(), registries);
        registration.addRecipes(BraneFenJeiRecipeTypes.LASER_DRILL_ORE, laserDrillOres);
        // Cleared before the add so that a second registration pass records only this pass's
        // recipes, which the first runtime refresh will then hide.
        LAST_LASER_DRILL_ORE_JEI.clear();
        LAST_LASER_DRILL_ORE_JEI.addAll(laserDrillOres);
        registration.addRecipes(BraneFenJeiRecipeTypes.MULTIBLOCK, MultiblockJeiRecipes.all());
        registration.addRecipes(BraneFenJeiRecipeTypes.BATTERY, BatteryJeiRecipe.all());
        registration.addIngredientInfo(
                List.of(
                        new ItemStack(ModBlocks.BATTERY_T1.get()),
                        new ItemStack(ModBlocks.BATTERY_T2.get()),
                        new ItemStack(ModBlocks.BATTERY_T3.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.battery.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.LASER_DRILL_CONTROLLER.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.laser_drill.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.CABLE_EXTRUDER.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.cable_extruder.info"));
        registration.addIngredientInfo(
                List.of(new ItemStack(ModBlocks.TREE_EXTRACTOR.get())),
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.tree_extractor.info"));
        // Wind turbine parts: mast, every nacelle and the wind map.
        List<ItemStack> windParts = new ArrayList<>();
        windParts.add(new ItemStack(ModBlocks.WIND_TURBINE_MAST.get()));
        for (var nacelle : ModBlocks.WIND_TURBINE_NACELLES) {
            windParts.add(new ItemStack(nacelle.get()));
        }
        windParts.add(new ItemStack(ModItems.WIND_MAP.get()));
        registration.addIngredientInfo(
                windParts,
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.wind_turbine.info"));
        // The cauldron and resin-impregnated paper share the resin cauldron info.
        List<ItemStack> resinCauldronRelated = List.of(
                new ItemStack(Blocks.CAULDRON),
                new ItemStack(ModItems.RESIN_IMPREGNATED_PAPER.get()));
        registration.addIngredientInfo(
                resinCauldronRelated,
                VanillaTypes.ITEM_STACK,
                Component.translatable("jei.electrical_power.resin_cauldron.info"));
        // The hammer-quartz recipe and the rubber-log plank recipes, built with the vanilla
        // factory, are the crafting recipes JEI holds before any runtime refresh.
        List<RecipeHolder<CraftingRecipe>> craftingBootstrap = new ArrayList<>();
        IVanillaRecipeFactory vanillaFactory = registration.getVanillaRecipeFactory();
        craftingBootstrap.add(BraneFenCraftingJeiBridge.hammerQuartzJeiRecipe(registries, vanillaFactory));
        craftingBootstrap.addAll(BraneFenCraftingJeiBridge.rubberLogPlankJeiRecipes(registries, vanillaFactory));
        List<RecipeHolder<CraftingRecipe>> sortedBootstrap = new ArrayList<>(craftingBootstrap);
        // Sorted by mixedSortKey so cable and processor recipes follow CableProcessorJeiOrdering.
        sortedBootstrap.sort(java.util.Comparator.comparingInt(BraneFenJeiPlugin::mixedSortKey));
        registration.addRecipes(RecipeTypes.CRAFTING, sortedBootstrap);
        // Recorded so that the first runtime refresh hides these bootstrap recipes before pushing
        // its own list.
        LAST_CRAFTING_PUSHED_JEI.addAll(sortedBootstrap);
    }

    @Nullable
    static IVanillaRecipeFactory vanillaRecipeFactory() {
        return vanillaRecipeFactory;
    }

    /** Null until {@link #onRuntimeAvailable} and again after {@link #onRuntimeUnavailable}. */
    @Nullable
    static IJeiRuntime jeiRuntime() {
        return jeiRuntime;
    }

    /** Level registries when in a world, else the connection's registries, else null. */
    @Nullable
    private static HolderLookup.Provider clientRegistries() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return mc.level.registryAccess();
        }
        if (mc.getConnection() != null) {
            return mc.getConnection().registryAccess();
        }
        return null;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        jeiRuntime = runtime;
        // The runtime is stored before refreshing, so refreshMachineRecipesIfJeiReady calls made
        // after this point also take effect.
        refreshMachineRecipes(runtime.getRecipeManager(), Minecraft.getInstance());
    }

    @Override
    public void onRuntimeUnavailable() {
        // Drops the runtime and every cache tied to it, so the next onRuntimeAvailable finds
        // nothing recorded to hide; the vanilla recipe factory is kept.
        jeiRuntime = null;
        LAST_CRAFTING_PUSHED_JEI.clear();
        LAST_LASER_DRILL_ORE_JEI.clear();
        CableProcessorJeiCraftingSupport.clearHiddenState();
        BraneFenJeiRecipeRegistry.clear();
        BraneFenMachineJei.clearCrusherJeiRuntimePushCache();
    }

    public static List<RecipeHolder<CraftingRecipe>> craftingRecipesPushedToJei() {
        // Returns an unmodifiable copy, so callers cannot change the list used to hide recipes.
        return List.copyOf(LAST_CRAFTING_PUSHED_JEI);
    }

    /** Refreshes the runtime recipes if the JEI runtime is available. */
    public static void refreshMachineRecipesIfJeiReady() {
        // Read once into a local, so the runtime being cleared between the null check and the use
        // cannot cause a null dereference.
        IJeiRuntime rt = jeiRuntime;
        if (rt == null) {
            return;
        }
        refreshMachineRecipes(rt.getRecipeManager(), Minecraft.getInstance());
    }

    /**
     * Refresh order is crafting, then machine recipes, then laser-drill ores; the recipe manager
     * and map may be null and are passed on as such.
     */
    private static void refreshMachineRecipes(IRecipeManager jrm, Minecraft minecraft) {
        var rm = RecipeManagerAccess.forLevel(minecraft.level);
        var map = BraneFenClientRecipeMap.get();
        registerModCraftingRecipesRuntime(jrm, minecraft, rm, map);
        BraneFenMachineJei.refreshRuntimeRecipes(jrm, minecraft, rm, map);
        refreshLaserDrillOreRecipes(jrm, minecraft);
    }

    private static void refreshLaserDrillOreRecipes(IRecipeManager jrm, Minecraft minecraft) {
        // Prefers the level or connection registries and falls back to the built-in registries
        // when neither is present, for example on a menu screen.
        HolderLookup.Provider registries = clientRegistries();
        if (registries == null) {
            registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        }
        List<LaserDrillOreJeiRecipe> recipes =
                LaserDrillOreJeiRecipe.collect(minecraft.getResourceManager(), registries);
        // The old set is hidden rather than removed; if the new collection is empty the old
        // recipes stay hidden and the tracking list ends up empty.
        if (!LAST_LASER_DRILL_ORE_JEI.isEmpty()) {
            jrm.hideRecipes(BraneFenJeiRecipeTypes.LASER_DRILL_ORE, LAST_LASER_DRILL_ORE_JEI);
            LAST_LASER_DRILL_ORE_JEI.clear();
        }
        if (!recipes.isEmpty()) {
            // Unhide comes before add because a recipe object equal to one just hidden would
            // otherwise stay hidden in JEI.
            jrm.unhideRecipes(BraneFenJeiRecipeTypes.LASER_DRILL_ORE, recipes);
            jrm.addRecipes(BraneFenJeiRecipeTypes.LASER_DRILL_ORE, recipes);
            LAST_LASER_DRILL_ORE_JEI.addAll(recipes);
        }
    }

    /** Hides the crafting recipes pushed earlier and pushes a freshly collected, sorted set instead. */
    private static void registerModCraftingRecipesRuntime(
            IRecipeManager jrm,
            Minecraft minecraft,
            @Nullable RecipeManager recipeManager,
            @Nullable RecipeMap map) {
        IVanillaRecipeFactory vf = vanillaRecipeFactory;
        if (vf == null) {
            return;
        }
        HolderLookup.Provider registries = clientRegistries();
        if (registries == null) {
            registries = minecraft.level != null ? minecraft.level.registryAccess() : null;
        }
        // Last fallback when there is neither a level nor a connection, matching the registries
        // used at load time.
        if (registries == null) {
            registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        }
        List<RecipeHolder<CraftingRecipe>> recipes =
                BraneFenCraftingJeiBridge.holdersForJeiRefresh(recipeManager, map, registries, vf);
        // An empty result returns before anything is hidden, so the previously pushed crafting
        // recipes stay visible.
        if (recipes.isEmpty()) {
            return;
        }
        List<RecipeHolder<CraftingRecipe>> sorted = new ArrayList<>(recipes);
        sorted.sort(java.util.Comparator.comparingInt(holder -> mixedSortKey(holder)));
        // Crafting recipes hidden by CableProcessorJeiCraftingSupport are restored before the old
        // pushed set is hidden and the new one added.
        CableProcessorJeiCraftingSupport.restoreHiddenCrafting(jrm);
        if (!LAST_CRAFTING_PUSHED_JEI.isEmpty()) {
            jrm.hideRecipes(RecipeTypes.CRAFTING, LAST_CRAFTING_PUSHED_JEI);
            LAST_CRAFTING_PUSHED_JEI.clear();
        }
        // A game recipe pushed again is the same holder as the one just hidden: unhide it first.
        jrm.unhideRecipes(RecipeTypes.CRAFTING, sorted);
        jrm.addRecipes(RecipeTypes.CRAFTING, sorted);
        LAST_CRAFTING_PUSHED_JEI.addAll(sorted);
    }

    /**
     * Mod recipes whose path contains "processor" or "cable" use that ordering;
     * all other recipes take the lower of both keys.
     */
    private static int mixedSortKey(RecipeHolder<CraftingRecipe> holder) {
        // Example: "electrical_power:copper_cable" takes the CABLE key,
        // "electrical_power:cable_processor" takes the PROCESSOR key because "processor" is tested
        // first, and "minecraft:oak_planks" takes the smaller of the two keys.
        Identifier id = holder.id().identifier();
        if ("electrical_power".equals(id.getNamespace())) {
            String path = id.getPath();
            if (path.contains("processor")) {
                return CableProcessorJeiOrdering.sortKeyForHolder(holder, CableProcessorJeiOrdering.FocusKind.PROCESSOR);
            }
            if (path.contains("cable")) {
                return CableProcessorJeiOrdering.sortKeyForHolder(holder, CableProcessorJeiOrdering.FocusKind.CABLE);
            }
        }
        return Math.min(
                CableProcessorJeiOrdering.sortKeyForHolder(
                        holder, CableProcessorJeiOrdering.FocusKind.CABLE),
                CableProcessorJeiOrdering.sortKeyForHolder(
                        holder, CableProcessorJeiOrdering.FocusKind.PROCESSOR));
    }

    private static List<CableExtruderJeiRecipe> sortedCableExtruderRecipes() {
        // Copies allRecipes into a new mutable list, which sortCableExtruder reorders and this
        // method returns.
        List<CableExtruderJeiRecipe> recipes = new ArrayList<>(CableExtruderJeiRecipe.allRecipes());
        CableProcessorJeiOrdering.sortCableExtruder(recipes);
        return recipes;
    }
}
