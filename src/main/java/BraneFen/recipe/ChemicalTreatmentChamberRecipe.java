/*
 * Defines a recipe for a required first input stack and an optional second one, each with a
 * minimum count and a flag for whether it is used up. It produces a result after a set number of
 * ticks at a set energy cost per tick, gated by a minimum processor tier. Recipes load from data
 * through MAP_CODEC and sync through STREAM_CODEC, and both end in the constructor, which clamps
 * counts, ticks, energy and tier. matches checks slot 0, and checks slot 1 only when ingredient B
 * exists; assemble returns an empty stack, and the output is built through resultStack instead.
 */
package BraneFen.recipe;

import BraneFen.registry.ModRecipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class ChemicalTreatmentChamberRecipe implements Recipe<LithographyRecipeInput> {
    /**
     * Optional fields default to an A count of 1, a B count of 1, both consumed, and tier 1.
     * intRange fails loading for out-of-range values, such as an ingredient_a_count or
     * processing_ticks of 0. ingredient_b_count may be 0 in data, but when ingredient_b is present
     * the constructor raises it to 1.
     */
    public static final MapCodec<ChemicalTreatmentChamberRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(o -> o.commonInfo),
            Ingredient.CODEC.fieldOf("ingredient_a").forGetter(ChemicalTreatmentChamberRecipe::ingredientA),
            Codec.intRange(1, 64).optionalFieldOf("ingredient_a_count", 1).forGetter(ChemicalTreatmentChamberRecipe::ingredientACount),
            Codec.BOOL.optionalFieldOf("ingredient_a_consumed", true).forGetter(ChemicalTreatmentChamberRecipe::ingredientAConsumed),
            Ingredient.CODEC.optionalFieldOf("ingredient_b").forGetter(ChemicalTreatmentChamberRecipe::ingredientB),
            Codec.intRange(0, 64).optionalFieldOf("ingredient_b_count", 1).forGetter(ChemicalTreatmentChamberRecipe::ingredientBCount),
            Codec.BOOL.optionalFieldOf("ingredient_b_consumed", true).forGetter(ChemicalTreatmentChamberRecipe::ingredientBConsumed),
            CrusherStackRef.CODEC.fieldOf("result").forGetter(ChemicalTreatmentChamberRecipe::result),
            Codec.intRange(1, 72000).fieldOf("processing_ticks").forGetter(ChemicalTreatmentChamberRecipe::processingTicks),
            Codec.intRange(1, 32000).fieldOf("energy_per_tick").forGetter(ChemicalTreatmentChamberRecipe::energyPerTick),
            Codec.intRange(1, 5).optionalFieldOf("minimum_processor_tier", 1).forGetter(ChemicalTreatmentChamberRecipe::minimumProcessorTier)
    ).apply(i, ChemicalTreatmentChamberRecipe::new));

    /**
     * Written by hand so that the optional second ingredient is sent as a presence flag followed
     * by the ingredient; the decoder below must read the fields in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChemicalTreatmentChamberRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredientA);
                buf.writeVarInt(recipe.ingredientACount);
                buf.writeBoolean(recipe.ingredientAConsumed);
                // The decoder reads this flag and decodes an ingredient only when it is true, so
                // both sides must agree on it.
                buf.writeBoolean(recipe.ingredientB.isPresent());
                recipe.ingredientB.ifPresent(b -> Ingredient.CONTENTS_STREAM_CODEC.encode(buf, b));
                buf.writeVarInt(recipe.ingredientBCount);
                buf.writeBoolean(recipe.ingredientBConsumed);
                CrusherStackRef.STREAM_CODEC.encode(buf, recipe.result);
                buf.writeVarInt(recipe.processingTicks);
                buf.writeVarInt(recipe.energyPerTick);
                buf.writeVarInt(recipe.minimumProcessorTier);
            },
            buf -> new ChemicalTreatmentChamberRecipe(
                    Recipe.CommonInfo.STREAM_CODEC.decode(buf),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    buf.readBoolean() ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buf)) : Optional.empty(),
                    buf.readVarInt(),
                    buf.readBoolean(),
                    CrusherStackRef.STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt()));

    public static final RecipeSerializer<ChemicalTreatmentChamberRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final Recipe.CommonInfo commonInfo;
    private final Ingredient ingredientA;
    private final int ingredientACount;
    private final boolean ingredientAConsumed;
    private final Optional<Ingredient> ingredientB;
    private final int ingredientBCount;
    private final boolean ingredientBConsumed;
    private final CrusherStackRef result;
    private final int processingTicks;
    private final int energyPerTick;
    private final int minimumProcessorTier;
    private PlacementInfo placementInfo;

    public ChemicalTreatmentChamberRecipe(
            Recipe.CommonInfo commonInfo,
            Ingredient ingredientA,
            int ingredientACount,
            boolean ingredientAConsumed,
            Optional<Ingredient> ingredientB,
            int ingredientBCount,
            boolean ingredientBConsumed,
            CrusherStackRef result,
            int processingTicks,
            int energyPerTick,
            int minimumProcessorTier) {
        this.commonInfo = commonInfo;
        this.ingredientA = ingredientA;
        // Values decoded from the network skip intRange, so the constructor sets the minimums
        // itself; a count of 0 becomes 1.
        this.ingredientACount = Math.max(1, ingredientACount);
        this.ingredientAConsumed = ingredientAConsumed;
        // A null Optional becomes empty, so later isPresent calls cannot fail.
        this.ingredientB = ingredientB == null ? Optional.empty() : ingredientB;
        // The count is tied to presence: without B it is forced to 0, and with B it is at least 1.
        // For example, B present with count 0 gives 1, and B absent with count 5 gives 0.
        this.ingredientBCount = this.ingredientB.isPresent() ? Math.max(1, ingredientBCount) : 0;
        this.ingredientBConsumed = ingredientBConsumed;
        this.result = result;
        this.processingTicks = Math.max(1, processingTicks);
        this.energyPerTick = Math.max(1, energyPerTick);
        // The tier is kept within 1..5, so 0 becomes 1 and 9 becomes 5.
        this.minimumProcessorTier = Mth.clamp(minimumProcessorTier, 1, 5);
    }

    public Ingredient ingredientA() {
        return ingredientA;
    }

    public int ingredientACount() {
        return ingredientACount;
    }

    public boolean ingredientAConsumed() {
        return ingredientAConsumed;
    }

    public Optional<Ingredient> ingredientB() {
        return ingredientB;
    }

    public int ingredientBCount() {
        return ingredientBCount;
    }

    public boolean ingredientBConsumed() {
        return ingredientBConsumed;
    }

    public CrusherStackRef result() {
        return result;
    }

    public int processingTicks() {
        return processingTicks;
    }

    public int energyPerTick() {
        return energyPerTick;
    }

    public int minimumProcessorTier() {
        return minimumProcessorTier;
    }

    /**
     * Given the constructor's rules, this is the same as B being present, since a present B always
     * has a count of at least 1.
     */
    public boolean requiresIngredientB() {
        return ingredientB.isPresent() && ingredientBCount > 0;
    }

    public ItemStack resultStack(HolderLookup.Provider registries) {
        // Resolves the stored reference against the registries on each call and turns it into a
        // stack through the shared helper.
        return SingleItemRecipeResults.stackFromTemplate(result.resolve(registries));
    }

    @Override
    public boolean matches(LithographyRecipeInput input, Level level) {
        ItemStack a = input.getItem(0);
        // Slot 0 must hold a stack that matches A with at least the required count; a requirement
        // of 3 fails on a stack of 2.
        if (a.isEmpty() || !ingredientA.test(a) || a.getCount() < ingredientACount) {
            return false;
        }
        // Without B, slot 1 is never looked at, so whatever sits there does not block a match.
        if (ingredientB.isEmpty()) {
            return true;
        }
        ItemStack b = input.getItem(1);
        return !b.isEmpty() && ingredientB.get().test(b) && b.getCount() >= ingredientBCount;
    }

    @Override
    public ItemStack assemble(LithographyRecipeInput input) {
        // Returns an empty stack; the output is available through resultStack, which takes the
        // registry lookup that this method does not receive.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public RecipeSerializer<? extends Recipe<LithographyRecipeInput>> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<? extends Recipe<LithographyRecipeInput>> getType() {
        return ModRecipes.CHEMICAL_TREATMENT_CHAMBER_TYPE.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        // Built on the first call and cached; only ingredient A goes into it, so B is not part of
        // the placement info.
        if (placementInfo == null) {
            placementInfo = PlacementInfo.create(ingredientA);
        }
        return placementInfo;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
