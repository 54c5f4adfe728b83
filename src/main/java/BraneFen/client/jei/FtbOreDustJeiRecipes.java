/*
 * Builds extra crusher recipes for JEI from items in the "c" namespace tags under ores/, ingots/,
 * raw_materials/ or raw_ores/. Each recipe's output comes from FtbOreDustCrushing.crushOutcome.
 * collectJeiExtras first resolves a recipe manager, then buildRawSynthetics walks the matching
 * tags and makes at most one synthetic recipe per item. finalizeAgainstDatapack then drops every
 * synthetic whose input item already matches a loaded datapack crusher recipe. All working state
 * is local to one call, so repeated calls rebuild the list from the current registries.
 */
package BraneFen.client.jei;

import BraneFen.recipe.CrusherRecipe;
import BraneFen.recipe.CrusherStackRef;
import BraneFen.recipe.FtbOreDustCrushing;
import BraneFen.recipe.RecipeManagerAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Tag-wide JEI entries for {@code c:} ore/ingot/raw-material items that can crush like FTB Ore Dust.
 * <p>Synthetic rows are only kept when <strong>no loaded datapack {@link CrusherRecipe}</strong> already matches that input,
 * so explicit datapack recipes are not overridden by FTB Ore Dust for JEI.
 */
public final class FtbOreDustJeiRecipes {
    /**
     * Namespace of the convention tags; tags in any other namespace are never scanned.
     */
    private static final String COMMON = "c";

    private FtbOreDustJeiRecipes() {
    }

    /**
     * Keeps the input item beside its recipe, so the datapack check can probe a plain stack of
     * that item without unpacking the Ingredient.
     */
    private record SyntheticCrush(Item inputItem, CrusherRecipe recipe) {
    }

    /**
     * Returns an empty list when neither the hint nor the level yields a recipe manager. Result
     * order follows tag iteration order, then member order within each tag, minus the removed
     * entries.
     */
    public static List<CrusherRecipe> collectJeiExtras(Level level, List<CrusherRecipe> datapackCrushers, @Nullable RecipeManager recipeManagerHint) {
        RecipeManager recipeManager = recipeManagerHint != null
                ? recipeManagerHint
                : RecipeManagerAccess.forLevel(level);
        if (recipeManager == null) {
            return List.of();
        }
        List<SyntheticCrush> raw = buildRawSynthetics(level, recipeManager);
        return finalizeAgainstDatapack(raw, datapackCrushers, level);
    }

    private static List<SyntheticCrush> buildRawSynthetics(Level level, RecipeManager recipeManager) {
        if (recipeManager == null) {
            return List.of();
        }
        // lookupOrThrow throws if the level has no item registry, so this needs a fully loaded
        // level.
        Registry<Item> lookup = level.registryAccess().lookupOrThrow(Registries.ITEM);
        List<SyntheticCrush> out = new ArrayList<>();
        // Items already emitted. An item listed in both an ores/ tag and a raw_ores/ tag yields
        // one row, built from the first tag reached.
        Set<Item> syntheticDone = new HashSet<>();
        // One CommonInfo instance is shared by every synthetic recipe built in this call.
        Recipe.CommonInfo commonInfo = new Recipe.CommonInfo(false);
        for (TagKey<Item> tag : lookup.listTagIds().toList()) {
            if (!isConventionCrushSourceTag(tag)) {
                continue;
            }
            Optional<HolderSet.Named<Item>> setOpt = lookup.get(tag);
            if (setOpt.isEmpty()) {
                continue;
            }
            for (Holder<Item> h : setOpt.get()) {
                Item item = h.value();
                if (syntheticDone.contains(item)) {
                    continue;
                }
                ItemStack probe = new ItemStack(item, 1);
                if (probe.isEmpty()) {
                    continue;
                }
                // Items with no outcome or an empty main output are skipped without being marked
                // done, so a later tag holding the same item probes it again.
                Optional<FtbOreDustCrushing.CrushOutcome> crushOpt = FtbOreDustCrushing.crushOutcome(level, probe);
                if (crushOpt.isEmpty() || crushOpt.get().main().isEmpty()) {
                    continue;
                }
                FtbOreDustCrushing.CrushOutcome crush = crushOpt.get();
                // When eligible, the secondary output is the main output at count 1, e.g. a main
                // output of 2 dust gives a secondary of 1 dust.
                Optional<CrusherStackRef> secondary = crush.secondaryEligible()
                        ? Optional.of(new CrusherStackRef.OfTemplate(ItemStackTemplate.fromNonEmptyStack(crush.main().copyWithCount(1))))
                        : Optional.empty();
                // Marked only after the outcome is known to be usable, so this set holds exactly
                // the items that got a row.
                syntheticDone.add(item);
                out.add(new SyntheticCrush(
                        item,
                        new CrusherRecipe(
                                commonInfo,
                                Ingredient.of(item),
                                new CrusherStackRef.OfTemplate(ItemStackTemplate.fromNonEmptyStack(crush.main())),
                                secondary,
                                1,
                                1.0F
                        )
                ));
            }
        }
        return out;
    }

    /**
     * Each synthetic survives only if no datapack recipe matches a one-item stack of its input, so
     * explicit datapack entries replace the generated row. This checks every synthetic against
     * every datapack recipe, stopping at the first match.
     */
    private static List<CrusherRecipe> finalizeAgainstDatapack(List<SyntheticCrush> raw, List<CrusherRecipe> datapack, Level level) {
        List<CrusherRecipe> out = new ArrayList<>();
        for (SyntheticCrush sc : raw) {
            ItemStack probe = new ItemStack(sc.inputItem(), 1);
            if (probe.isEmpty()) {
                continue;
            }
            SingleRecipeInput in = new SingleRecipeInput(probe);
            boolean redundant = false;
            for (CrusherRecipe dr : datapack) {
                if (dr.matches(in, level)) {
                    redundant = true;
                    break;
                }
            }
            if (!redundant) {
                out.add(sc.recipe());
            }
        }
        return out;
    }

    /**
     * For example, c:ores/iron and c:raw_materials/tin pass, while c:dusts/iron fails on the path
     * and forge:ores/iron fails on the namespace.
     */
    private static boolean isConventionCrushSourceTag(TagKey<Item> tag) {
        if (!COMMON.equals(tag.location().getNamespace())) {
            return false;
        }
        String p = tag.location().getPath();
        return p.startsWith("ores/")
                || p.startsWith("ingots/")
                || p.startsWith("raw_materials/")
                || p.startsWith("raw_ores/");
    }
}
