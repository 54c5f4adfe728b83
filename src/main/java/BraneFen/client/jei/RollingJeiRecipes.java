/*
 * Builds rolling recipes for JEI without a world: one per metal tag, each turning any item in that
 * tag into two of the matching bare energy cable. Registries come from the client level, or else
 * the network connection; if neither exists, the result is empty. A tag missing from those
 * registries is skipped, so the result holds zero to four recipes, in copper, gold, silver,
 * aluminum order.
 */
package BraneFen.client.jei;

import BraneFen.recipe.RollingRecipe;
import BraneFen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Roller densify (2× bare cable) synthetic recipes for JEI, built from item tags without a world.
 */
public final class RollingJeiRecipes {

    private static final TagKey<Item> ROLL_INPUT_COPPER =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("electrical_power", "rolling_copper_inputs"));
    private static final TagKey<Item> ROLL_INPUT_GOLD =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("electrical_power", "rolling_gold_inputs"));
    private static final TagKey<Item> ROLL_INPUT_SILVER =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("electrical_power", "rolling_silver_inputs"));
    private static final TagKey<Item> ROLL_INPUT_ALUMINUM =
            TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("electrical_power", "rolling_aluminum_inputs"));

    private RollingJeiRecipes() {
    }

    /**
     * Prefers the level's registries over the connection's, and returns an empty list before
     * either is available.
     */
    public static List<RollingRecipe> synthetics() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return synthetics(mc.level.registryAccess());
        }
        if (mc.getConnection() != null) {
            return synthetics(mc.getConnection().registryAccess());
        }
        return List.of();
    }

    /**
     * All recipes share one CommonInfo built with false.
     */
    public static List<RollingRecipe> synthetics(HolderLookup.Provider registries) {
        Recipe.CommonInfo common = new Recipe.CommonInfo(false);
        List<RollingRecipe> out = new ArrayList<>(4);
        tryAdd(out, common, registries, ROLL_INPUT_COPPER,
                ModBlocks.ENERGY_CABLE_COPPER.get().asItem());
        tryAdd(out, common, registries, ROLL_INPUT_GOLD,
                ModBlocks.ENERGY_CABLE_GOLD.get().asItem());
        tryAdd(out, common, registries, ROLL_INPUT_SILVER,
                ModBlocks.ENERGY_CABLE_SILVER.get().asItem());
        tryAdd(out, common, registries, ROLL_INPUT_ALUMINUM,
                ModBlocks.ENERGY_CABLE_ALUMINUM.get().asItem());
        return List.copyOf(out);
    }

    private static void tryAdd(
            List<RollingRecipe> out,
            Recipe.CommonInfo common,
            HolderLookup.Provider registries,
            TagKey<Item> tag,
            Item cableBareItem
    ) {
        // lookupOrThrow throws if the provider has no item registry, unlike the tag lookup below,
        // which only yields empty.
        HolderLookup.RegistryLookup<Item> itemLookup = registries.lookupOrThrow(Registries.ITEM);
        Optional<HolderSet.Named<Item>> setOpt = itemLookup.get(tag);
        if (setOpt.isEmpty()) {
            return;
        }
        // Ingredient.of on the named holder set matches any current member of the tag; the output
        // stack of 2 is non-empty, as fromNonEmptyStack requires, as long as the cable item is not
        // air.
        out.add(new RollingRecipe(
                common,
                Ingredient.of(setOpt.get()),
                1,
                ItemStackTemplate.fromNonEmptyStack(new ItemStack(cableBareItem, 2)),
                1
        ));
    }
}
