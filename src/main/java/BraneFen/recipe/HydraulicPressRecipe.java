/*
 * Defines a two-input machine recipe with a required first ingredient and an optional second one,
 * each with a stack count and a flag saying whether it is used up, plus a result reference, run
 * time, energy draw and minimum processor tier. Data files are read through MAP_CODEC and network
 * sync goes through STREAM_CODEC; both paths build the recipe through the constructor, which
 * clamps every number again. matches checks slot 0 against ingredient A and checks slot 1 against
 * B only when B is defined. The output does not come from assemble but from resultStack, which
 * resolves the result against a registry lookup.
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

public class HydraulicPressRecipe implements Recipe<LithographyRecipeInput> {
    /**
     * Optional fields fall back to defaults: A count 1, both consumed flags true, B absent, tier
     * 1. The B count defaults to 1 and may be 0 in data, but the constructor stores 0 whenever B
     * is absent and at least 1 when B is present.
     */
    public static final MapCodec<HydraulicPressRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(o -> o.commonInfo),
            Ingredient.CODEC.fieldOf("ingredient_a").forGetter(HydraulicPressRecipe::ingredientA),
            Codec.intRange(1, 64).optionalFieldOf("ingredient_a_count", 1).forGetter(HydraulicPressRecipe::ingredientACount),
            Codec.BOOL.optionalFieldOf("ingredient_a_consumed", true).forGetter(HydraulicPressRecipe::ingredientAConsumed),
            Ingredient.CODEC.optionalFieldOf("ingredient_b").forGetter(HydraulicPressRecipe::ingredientB),
            Codec.intRange(0, 64).optionalFieldOf("ingredient_b_count", 1).forGetter(HydraulicPressRecipe::ingredientBCount),
            Codec.BOOL.optionalFieldOf("ingredient_b_consumed", true).forGetter(HydraulicPressRecipe::ingredientBConsumed),
            CrusherStackRef.CODEC.fieldOf("result").forGetter(HydraulicPressRecipe::result),
            Codec.intRange(1, 72000).fieldOf("processing_ticks").forGetter(HydraulicPressRecipe::processingTicks),
            Codec.intRange(1, 32000).fieldOf("energy_per_tick").forGetter(HydraulicPressRecipe::energyPerTick),
            Codec.intRange(1, 5).optionalFieldOf("minimum_processor_tier", 1).forGetter(HydraulicPressRecipe::minimumProcessorTier)
    ).apply(i, HydraulicPressRecipe::new));

    /**
     * The wire format carries no field names, so the write order here must match the read order
     * below exactly; Java evaluates constructor arguments left to right, so the reads happen in
     * the listed order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HydraulicPressRecipe> STREAM_CODEC = StreamCodec.<RegistryFriendlyByteBuf, HydraulicPressRecipe>of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredientA);
                buf.writeVarInt(recipe.ingredientACount);
                buf.writeBoolean(recipe.ingredientAConsumed);
                // B is sent as a presence flag, followed by its contents only when present; the
                // decoder reads the flag first and reads an ingredient only if the flag is true.
                buf.writeBoolean(recipe.ingredientB.isPresent());
                recipe.ingredientB.ifPresent(b -> Ingredient.CONTENTS_STREAM_CODEC.encode(buf, b));
                buf.writeVarInt(recipe.ingredientBCount);
                buf.writeBoolean(recipe.ingredientBConsumed);
                CrusherStackRef.STREAM_CODEC.encode(buf, recipe.result);
                buf.writeVarInt(recipe.processingTicks);
                buf.writeVarInt(recipe.energyPerTick);
                buf.writeVarInt(recipe.minimumProcessorTier);
            },
            buf -> new HydraulicPressRecipe(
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
                    buf.readVarInt()
            )
    );

    public static final RecipeSerializer<HydraulicPressRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final Recipe.CommonInfo commonInfo;
    private final Ingredient ingredientA;
    private final int       ingredientACount;
    private final boolean   ingredientAConsumed;
    private final Optional<Ingredient> ingredientB;
    private final int       ingredientBCount;
    private final boolean   ingredientBConsumed;
    private final CrusherStackRef result;
    private final int       processingTicks;
    private final int       energyPerTick;
    private final int       minimumProcessorTier;
    /**
     * Filled lazily by placementInfo and not carried by either codec.
     */
    private PlacementInfo   placementInfo;

    public HydraulicPressRecipe(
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
            int minimumProcessorTier
    ) {
        this.commonInfo = commonInfo;
        this.ingredientA          = ingredientA;
        // Counts below 1 become 1, so a match always needs at least one A item.
        this.ingredientACount     = Math.max(1, ingredientACount);
        this.ingredientAConsumed  = ingredientAConsumed;
        this.ingredientB          = ingredientB == null ? Optional.empty() : ingredientB;
        // Example: B absent with count 3 stores 0, and B present with count 0 stores 1, so the
        // stored count is 0 exactly when B is absent.
        this.ingredientBCount     = this.ingredientB.isPresent() ? Math.max(1, ingredientBCount) : 0;
        this.ingredientBConsumed  = ingredientBConsumed;
        this.result               = result;
        this.processingTicks      = Math.max(1, processingTicks);
        this.energyPerTick        = Math.max(1, energyPerTick);
        // Clamped here as well as in MAP_CODEC, because the stream decoder reads raw varints
        // without range checks.
        this.minimumProcessorTier = Mth.clamp(minimumProcessorTier, 1, 5);
    }

    /** Primary input. */
    public Ingredient ingredientA()        { return ingredientA; }
    public int        ingredientACount()   { return ingredientACount; }
    /** Whether ingredientA is consumed by processing. */
    public boolean    ingredientAConsumed() { return ingredientAConsumed; }
    /** Optional second input. */
    public Optional<Ingredient> ingredientB()      { return ingredientB; }
    public int        ingredientBCount()   { return ingredientBCount; }
    /** Whether ingredientB is consumed by processing. */
    public boolean    ingredientBConsumed() { return ingredientBConsumed; }
    public CrusherStackRef result()           { return result; }
    public int        processingTicks()       { return processingTicks; }
    public int        energyPerTick()         { return energyPerTick; }
    public int        minimumProcessorTier()  { return minimumProcessorTier; }

    /**
     * Given the constructor's rule for ingredientBCount, this is true exactly when B is present.
     */
    public boolean requiresIngredientB() {
        return ingredientB.isPresent() && ingredientBCount > 0;
    }

    /**
     * Resolves the result reference into an item template using the given registries, then turns
     * it into a stack; assemble cannot do this because it receives no registry lookup.
     */
    public ItemStack resultStack(HolderLookup.Provider registries) {
        return SingleItemRecipeResults.stackFromTemplate(result.resolve(registries));
    }

    // ── Recipe lifecycle ────────────────────────────────────────────────────────────────────

    @Override
    public boolean matches(LithographyRecipeInput input, Level level) {
        // Example: with an A count of 2, a stack of 3 matches and a stack of 1 is rejected; an
        // empty slot 0 never matches.
        ItemStack a = input.getItem(0);
        if (a.isEmpty() || !ingredientA.test(a) || a.getCount() < ingredientACount) return false;
        // With no B defined, slot 1 is not examined, so any item there still allows a match.
        if (ingredientB.isEmpty()) return true;
        ItemStack b = input.getItem(1);
        return !b.isEmpty() && ingredientB.get().test(b) && b.getCount() >= ingredientBCount;
    }

    @Override
    public ItemStack assemble(LithographyRecipeInput input) {
        // Returns no item; resultStack is the method here that builds the output.
        return ItemStack.EMPTY;
    }

    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    public String group() {
        return "";
    }

    public RecipeSerializer<? extends Recipe<LithographyRecipeInput>> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<? extends Recipe<LithographyRecipeInput>> getType() {
        return ModRecipes.HYDRAULIC_PRESS_TYPE.get();
    }

    /** Only ingredientA is shown in the recipe book. */
    public PlacementInfo placementInfo() {
        // Built on the first call and reused afterwards.
        if (placementInfo == null) {
            placementInfo = PlacementInfo.create(ingredientA);
        }
        return placementInfo;
    }

    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
