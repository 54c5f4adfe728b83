/*
 * Defines a crushing recipe with one ingredient, a main result, and an optional secondary result
 * whose drop chance grows with the processor tier. Data loading goes through MAP_CODEC and network
 * sync goes through STREAM_CODEC. Both end in the constructor, which clamps the tier to 1..5 and
 * floors the chance multiplier at 0. secondaryRollChance combines the tier bonus from
 * bonusOutputChanceForProcessorTier with the recipe's multiplier. mainProduct and
 * secondaryProductOpt resolve the results against registries, while assemble returns an empty
 * stack.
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
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public class CrusherRecipe implements Recipe<SingleRecipeInput> {
    /**
     * minimum_processor_tier defaults to 1 and secondary_chance defaults to 1.0. secondary_chance
     * has no range check here, so a negative value reaches the constructor, which raises it to 0.
     */
    public static final MapCodec<CrusherRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(o -> o.commonInfo),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(CrusherRecipe::ingredient),
            CrusherStackRef.CODEC.fieldOf("result").forGetter(CrusherRecipe::mainResult),
            CrusherStackRef.CODEC.optionalFieldOf("secondary_result").forGetter(CrusherRecipe::secondaryResult),
            Codec.intRange(1, 5).optionalFieldOf("minimum_processor_tier", 1).forGetter(CrusherRecipe::minimumProcessorTier),
            Codec.FLOAT.optionalFieldOf("secondary_chance", 1.0f).forGetter(CrusherRecipe::secondaryChanceMultiplier)
    ).apply(i, CrusherRecipe::new));

    /**
     * The secondary result is sent as a presence flag followed by the reference only when present,
     * and the decoder reads the fields in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CrusherRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredient);
                CrusherStackRef.STREAM_CODEC.encode(buf, recipe.mainResult);
                buf.writeBoolean(recipe.secondaryResult.isPresent());
                recipe.secondaryResult.ifPresent(r -> CrusherStackRef.STREAM_CODEC.encode(buf, r));
                buf.writeVarInt(recipe.minimumProcessorTier);
                buf.writeFloat(recipe.secondaryChanceMultiplier);
            },
            buf -> new CrusherRecipe(
                    Recipe.CommonInfo.STREAM_CODEC.decode(buf),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                    CrusherStackRef.STREAM_CODEC.decode(buf),
                    buf.readBoolean() ? Optional.of(CrusherStackRef.STREAM_CODEC.decode(buf)) : Optional.empty(),
                    buf.readVarInt(),
                    buf.readFloat()));

    public static final RecipeSerializer<CrusherRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final Recipe.CommonInfo commonInfo;
    private final Ingredient ingredient;
    private final CrusherStackRef mainResult;
    private final Optional<CrusherStackRef> secondaryResult;
    private final int minimumProcessorTier;
    private final float secondaryChanceMultiplier;
    private PlacementInfo placementInfo;

    /**
     * A bonus of 0.1 per tier, clamped to 0..1: tier 3 gives 0.3, anything from tier 10 up gives
     * 1.0, and 0 or negative gives 0.
     */
    public static float bonusOutputChanceForProcessorTier(int processorTierLevel) {
        if (processorTierLevel <= 0) return 0.0f;
        // Tier I…V → +10%…+50%
        return Mth.clamp(processorTierLevel * 0.1f, 0.0f, 1.0f);
    }

    public CrusherRecipe(
            Recipe.CommonInfo commonInfo,
            Ingredient ingredient,
            CrusherStackRef mainResult,
            Optional<CrusherStackRef> secondaryResult,
            int minimumProcessorTier,
            float secondaryChanceMultiplier) {
        this.commonInfo = commonInfo;
        this.ingredient = ingredient;
        this.mainResult = mainResult;
        this.secondaryResult = secondaryResult;
        // The tier is clamped to 1..5 whatever its source, so 0 becomes 1 and 7 becomes 5. The
        // multiplier only gets a lower bound, so values above 1 are kept and limited later in
        // secondaryRollChance.
        this.minimumProcessorTier = Mth.clamp(minimumProcessorTier, 1, 5);
        this.secondaryChanceMultiplier = Math.max(0.0f, secondaryChanceMultiplier);
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public CrusherStackRef mainResult() {
        return mainResult;
    }

    public Optional<CrusherStackRef> secondaryResult() {
        return secondaryResult;
    }

    public int minimumProcessorTier() {
        return minimumProcessorTier;
    }

    public float secondaryChanceMultiplier() {
        return secondaryChanceMultiplier;
    }

    public float secondaryRollChance(int processorTierLevel) {
        if (!rollsSecondary()) return 0.0f;
        // The bonus times the multiplier, clamped to 0..1. Tier 3 with a multiplier of 0.5 gives
        // 0.3 × 0.5 = 0.15, and tier 5 with a multiplier of 3 gives 1.5, clamped to 1.0. Without a
        // secondary result, the earlier return gives 0 at any tier.
        return Mth.clamp(bonusOutputChanceForProcessorTier(processorTierLevel) * secondaryChanceMultiplier, 0.0f, 1.0f);
    }

    public ItemStack mainProduct(HolderLookup.Provider registries) {
        return SingleItemRecipeResults.stackFromTemplate(mainResult.resolve(registries));
    }

    public Optional<ItemStack> secondaryProductOpt(HolderLookup.Provider registries) {
        // Resolves the optional reference and drops the result if the stack is empty, so callers
        // get an empty Optional rather than an empty stack.
        return secondaryResult
                .map(r -> SingleItemRecipeResults.stackFromTemplate(r.resolve(registries)))
                .filter(s -> !s.isEmpty());
    }

    public boolean rollsSecondary() {
        return secondaryResult.isPresent();
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the ingredient test counts here; unlike the chemical treatment recipe, there is no
        // minimum stack-size check.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // Returns an empty stack; results come from mainProduct and secondaryProductOpt, which
        // take a registry lookup.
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
    public RecipeSerializer<? extends Recipe<SingleRecipeInput>> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<? extends Recipe<SingleRecipeInput>> getType() {
        return ModRecipes.CRUSHER_TYPE.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        // Built on the first call from the single ingredient and cached for later calls.
        if (placementInfo == null) {
            placementInfo = PlacementInfo.create(ingredient);
        }
        return placementInfo;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
