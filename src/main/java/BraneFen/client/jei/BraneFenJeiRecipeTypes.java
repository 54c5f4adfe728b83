/*
 * Defines the JEI recipe type keys for each machine screen, pairing an identifier in the shared
 * "electrical_power" namespace with the recipe class JEI expects for that screen. Categories,
 * crafting stations and runtime recipe pushes all refer to these same constants, so a category
 * only receives the recipes added under its exact constant.
 */
package BraneFen.client.jei;

import BraneFen.recipe.ChemicalTreatmentChamberRecipe;
import BraneFen.recipe.CrusherRecipe;
import BraneFen.recipe.HydraulicPressRecipe;
import BraneFen.recipe.LithographyRecipe;
import BraneFen.recipe.RollingRecipe;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/**
 * Recipe types exposed to JEI. The electric furnace category reuses vanilla {@link SmeltingRecipe}s.
 */
public final class BraneFenJeiRecipeTypes {
    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private BraneFenJeiRecipeTypes() {
    }

    /**
     * The identifier path is "furnace", not "electric_furnace". Anything that looks this type up
     * by identifier must use that path, whatever the constant is called.
     */
    public static final IRecipeType<SmeltingRecipe> ELECTRIC_FURNACE = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "furnace"),
            SmeltingRecipe.class
    );

    /**
     * Each constant here has a distinct path. Two constants sharing an identifier would collide as
     * JEI recipe types.
     */
    public static final IRecipeType<CrusherRecipe> CRUSHER = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "crusher"),
            CrusherRecipe.class
    );

    public static final IRecipeType<RollingRecipe> ROLLING = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "rolling"),
            RollingRecipe.class
    );

    public static final IRecipeType<LithographyRecipe> LITHOGRAPHY = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "lithography"),
            LithographyRecipe.class
    );

    public static final IRecipeType<HydraulicPressRecipe> HYDRAULIC_PRESS = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "hydraulic_press"),
            HydraulicPressRecipe.class
    );

    public static final IRecipeType<ChemicalTreatmentChamberRecipe> CHEMICAL_TREATMENT_CHAMBER = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "chemical_treatment_chamber"),
            ChemicalTreatmentChamberRecipe.class
    );

    /**
     * From here on the recipe classes come from this package rather than BraneFen.recipe.
     */
    public static final IRecipeType<ResinCauldronJeiRecipe> RESIN_CAULDRON = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "resin_cauldron"),
            ResinCauldronJeiRecipe.class
    );

    /**
     * Like the resin cauldron type, this one is keyed to a class from this package instead of a
     * BraneFen.recipe class.
     */
    public static final IRecipeType<CableExtruderJeiRecipe> CABLE_EXTRUDER = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "cable_extruder"),
            CableExtruderJeiRecipe.class
    );

    public static final IRecipeType<TreeExtractorJeiRecipe> TREE_EXTRACTOR = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "tree_extractor"),
            TreeExtractorJeiRecipe.class
    );

    public static final IRecipeType<LaserDrillOreJeiRecipe> LASER_DRILL_ORE = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "laser_drill_ore"),
            LaserDrillOreJeiRecipe.class
    );

    public static final IRecipeType<MultiblockJeiRecipe> MULTIBLOCK = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "multiblock"),
            MultiblockJeiRecipe.class
    );
    /**
     * The class passed here bounds what may be added under this type: only BatteryJeiRecipe
     * instances fit the generic parameter.
     */
    public static final IRecipeType<BatteryJeiRecipe> BATTERY = IRecipeType.create(
            Identifier.fromNamespaceAndPath("electrical_power", "battery"),
            BatteryJeiRecipe.class
    );
}
