/*
 * Registers the mod's recipe types and recipe serializers through two deferred registers in the
 * "electrical_power" namespace. For the five machine recipes, a type and a serializer share one
 * registry path, so their ids match. The serializer suppliers hand back each recipe class's static
 * SERIALIZER instead of building a new one. Both registers must be attached to the mod event bus
 * before any holder here is read.
 */
package BraneFen.registry;

import BraneFen.recipe.ChemicalTreatmentChamberRecipe;
import BraneFen.recipe.CrusherRecipe;
import BraneFen.recipe.HammerQuartzCraftingRecipe;
import BraneFen.recipe.HydraulicPressRecipe;
import BraneFen.recipe.IronGearCraftingRecipe;
import BraneFen.recipe.LithographyRecipe;
import BraneFen.recipe.RollingRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "electrical_power");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "electrical_power");

    /**
     * The identifier given to RecipeType.simple names the type and is kept equal to the path
     * passed to register, here electrical_power:crusher; the other four types follow the same
     * pattern.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<CrusherRecipe>> CRUSHER_TYPE =
            RECIPE_TYPES.register("crusher", () -> RecipeType.simple(Identifier.fromNamespaceAndPath("electrical_power", "crusher")));

    /**
     * The supplier returns CrusherRecipe.SERIALIZER, so once registration has run, the registry
     * holds that same static object and the holder's value is it.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CrusherRecipe>> CRUSHER_SERIALIZER =
            RECIPE_SERIALIZERS.register("crusher", () -> CrusherRecipe.SERIALIZER);

    public static final DeferredHolder<RecipeType<?>, RecipeType<RollingRecipe>> ROLLING_TYPE =
            RECIPE_TYPES.register("rolling", () -> RecipeType.simple(Identifier.fromNamespaceAndPath("electrical_power", "rolling")));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RollingRecipe>> ROLLING_SERIALIZER =
            RECIPE_SERIALIZERS.register("rolling", () -> RollingRecipe.SERIALIZER);

    public static final DeferredHolder<RecipeType<?>, RecipeType<LithographyRecipe>> LITHOGRAPHY_TYPE =
            RECIPE_TYPES.register("lithography", () -> RecipeType.simple(Identifier.fromNamespaceAndPath("electrical_power", "lithography")));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<LithographyRecipe>> LITHOGRAPHY_SERIALIZER =
            RECIPE_SERIALIZERS.register("lithography", () -> LithographyRecipe.SERIALIZER);

    public static final DeferredHolder<RecipeType<?>, RecipeType<HydraulicPressRecipe>> HYDRAULIC_PRESS_TYPE =
            RECIPE_TYPES.register("hydraulic_press", () -> RecipeType.simple(Identifier.fromNamespaceAndPath("electrical_power", "hydraulic_press")));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<HydraulicPressRecipe>> HYDRAULIC_PRESS_SERIALIZER =
            RECIPE_SERIALIZERS.register("hydraulic_press", () -> HydraulicPressRecipe.SERIALIZER);

    public static final DeferredHolder<RecipeType<?>, RecipeType<ChemicalTreatmentChamberRecipe>> CHEMICAL_TREATMENT_CHAMBER_TYPE =
            RECIPE_TYPES.register("chemical_treatment_chamber", () -> RecipeType.simple(Identifier.fromNamespaceAndPath("electrical_power", "chemical_treatment_chamber")));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ChemicalTreatmentChamberRecipe>> CHEMICAL_TREATMENT_CHAMBER_SERIALIZER =
            RECIPE_SERIALIZERS.register("chemical_treatment_chamber", () -> ChemicalTreatmentChamberRecipe.SERIALIZER);

    /**
     * Only serializers are registered for hammer_quartz and iron_gear; no RecipeType is added for
     * them here, so the type these recipes report is defined outside this class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<HammerQuartzCraftingRecipe>> HAMMER_QUARTZ_SERIALIZER =
            RECIPE_SERIALIZERS.register("hammer_quartz", () -> HammerQuartzCraftingRecipe.SERIALIZER);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<IronGearCraftingRecipe>> IRON_GEAR_SERIALIZER =
            RECIPE_SERIALIZERS.register("iron_gear", () -> IronGearCraftingRecipe.SERIALIZER);

    private ModRecipes() {}
}
