/*
 * Models cable extruder JEI entries as a tier index into the mod's energy cable lists, with a
 * sentinel index for the solar cable. allRecipes builds one entry per energy cable plus the solar
 * one, and registers each under an electrical_power id. CableProcessorJeiOrdering later reads that
 * id back through BraneFenJeiRecipeRegistry.lookup to rank the entry. Input and output stacks are
 * built fresh from the tier on each call.
 */
package BraneFen.client.jei;

import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModFluids;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

/**
 * Cable Extruder JEI entry: a bare cable plus rubber fluid becomes the matching
 * insulated cable. One entry per energy cable tier, plus one for solar cable.
 */
public final class CableExtruderJeiRecipe {
    /**
     * This value is negative, so it can never equal a list index. bareCable and insulatedCable
     * test for it before they index a list.
     */
    private static final int SOLAR_TIER = -1;

    private final int tier;

    private CableExtruderJeiRecipe(int tier) {
        this.tier = tier;
    }

    public static List<CableExtruderJeiRecipe> allRecipes() {
        // The extra slot holds the solar entry that is appended after the loop.
        List<CableExtruderJeiRecipe> out = new ArrayList<>(ModBlocks.ENERGY_CABLES.size() + 1);
        IntStream.range(0, ModBlocks.ENERGY_CABLES.size()).forEach(i -> {
            CableExtruderJeiRecipe recipe = new CableExtruderJeiRecipe(i);
            // Ids follow the index: tier 2 becomes jei/cable_extruder/2. The jei/cable_extruder
            // prefix gives these entries extruder priority when the focus is a cable.
            BraneFenJeiRecipeRegistry.register(
                    recipe,
                    Identifier.fromNamespaceAndPath("electrical_power", "jei/cable_extruder/" + i));
            out.add(recipe);
        });
        CableExtruderJeiRecipe solar = solar();
        BraneFenJeiRecipeRegistry.register(
                solar,
                Identifier.fromNamespaceAndPath("electrical_power", "jei/cable_extruder/solar"));
        out.add(solar);
        return out;
    }

    public static CableExtruderJeiRecipe solar() {
        return new CableExtruderJeiRecipe(SOLAR_TIER);
    }

    public int tier() {
        return tier;
    }

    public boolean isSolar() {
        return tier == SOLAR_TIER;
    }

    public ItemStack bareCable() {
        if (isSolar()) {
            return new ItemStack(ModBlocks.BARE_SOLAR_CABLE.get().asItem());
        }
        // The same tier indexes both ENERGY_CABLES and ENERGY_CABLES_INSULATED. A tier outside a
        // list's bounds makes get throw.
        return new ItemStack(ModBlocks.ENERGY_CABLES.get(tier).asItem());
    }

    public ItemStack insulatedCable() {
        if (isSolar()) {
            return new ItemStack(ModBlocks.INSULATED_SOLAR_CABLE.get().asItem());
        }
        return new ItemStack(ModBlocks.ENERGY_CABLES_INSULATED.get(tier).asItem());
    }

    public Fluid rubberFluid() {
        return ModFluids.RUBBER_STILL.get();
    }

    /**
     * Each entry uses a fixed 150 mB of rubber, whatever its tier.
     */
    public long rubberMb() {
        return 150L;
    }

    public int processingTicks() {
        return 24;
    }
}
