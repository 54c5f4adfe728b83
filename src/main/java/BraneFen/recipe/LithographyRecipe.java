/*
 * Defines a two-input machine recipe in which both ingredients are required, each with a minimum
 * stack count. It produces a fixed item template after a set number of ticks that draw water and
 * energy, gated by a minimum lithography tier and a catalyst processor tier. Recipes load from
 * data through MAP_CODEC and travel over the network through STREAM_CODEC; both build through the
 * constructor, which clamps every number. matches reads slot 0 as A and slot 1 as B from a
 * LithographyRecipeInput, and assemble returns the stack from resultStack.
 */
package BraneFen.recipe;

import BraneFen.registry.ModRecipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class LithographyRecipe implements Recipe<LithographyRecipeInput> {
    /**
     * Only the two counts and the catalyst tier are optional, defaulting to 1, 1 and 0; the
     * catalyst tier range starts at 0, unlike the lithography tier, and water may also be 0.
     */
    public static final MapCodec<LithographyRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(o -> o.commonInfo),
            Ingredient.CODEC.fieldOf("ingredient_a").forGetter(LithographyRecipe::ingredientA),
            Codec.intRange(1, 64).optionalFieldOf("ingredient_a_count", 1).forGetter(LithographyRecipe::ingredientACount),
            Ingredient.CODEC.fieldOf("ingredient_b").forGetter(LithographyRecipe::ingredientB),
            Codec.intRange(1, 64).optionalFieldOf("ingredient_b_count", 1).forGetter(LithographyRecipe::ingredientBCount),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(LithographyRecipe::resultTemplate),
            Codec.intRange(1, 72000).fieldOf("processing_ticks").forGetter(LithographyRecipe::processingTicks),
            Codec.intRange(0, 1000).fieldOf("water_per_tick").forGetter(LithographyRecipe::waterPerTick),
            Codec.intRange(1, 32000).fieldOf("energy_per_tick").forGetter(LithographyRecipe::energyPerTick),
            Codec.intRange(1, 5).fieldOf("minimum_lithography_tier").forGetter(LithographyRecipe::minimumLithographyTier),
            Codec.intRange(0, 5).optionalFieldOf("minimum_catalyst_processor_tier", 0).forGetter(LithographyRecipe::minimumCatalystProcessorTier)
    ).apply(i, LithographyRecipe::new));

    /**
     * Fields are written with no names, so each write here pairs with the read at the same
     * position below; constructor arguments are evaluated left to right, so adding or reordering a
     * field means changing both sides together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LithographyRecipe> STREAM_CODEC = StreamCodec.<RegistryFriendlyByteBuf, LithographyRecipe>of(
            (buf, recipe) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredientA);
                buf.writeVarInt(recipe.ingredientACount);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredientB);
                buf.writeVarInt(recipe.ingredientBCount);
                ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.resultTemplate);
                buf.writeVarInt(recipe.processingTicks);
                buf.writeVarInt(recipe.waterPerTick);
                buf.writeVarInt(recipe.energyPerTick);
                buf.writeVarInt(recipe.minimumLithographyTier);
                buf.writeVarInt(recipe.minimumCatalystProcessorTier);
            },
            buf -> new LithographyRecipe(
                    Recipe.CommonInfo.STREAM_CODEC.decode(buf),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    ItemStackTemplate.STREAM_CODEC.decode(buf),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt()
            )
    );

    public static final RecipeSerializer<LithographyRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final Recipe.CommonInfo commonInfo;
    private final Ingredient ingredientA;
    private final int ingredientACount;
    private final Ingredient ingredientB;
    private final int ingredientBCount;
    private final ItemStackTemplate resultTemplate;
    private final int processingTicks;
    private final int waterPerTick;
    private final int energyPerTick;
    private final int minimumLithographyTier;
    private final int minimumCatalystProcessorTier;
    /**
     * Filled lazily by placementInfo and not carried by either codec.
     */
    private PlacementInfo placementInfo;

    public LithographyRecipe(Recipe.CommonInfo commonInfo, Ingredient ingredientA, int ingredientACount, Ingredient ingredientB, int ingredientBCount, ItemStackTemplate resultTemplate, int processingTicks, int waterPerTick, int energyPerTick, int minimumLithographyTier, int minimumCatalystProcessorTier) {
        this.commonInfo = commonInfo;
        this.ingredientA = ingredientA;
        this.ingredientACount = Math.max(1, ingredientACount);
        this.ingredientB = ingredientB;
        this.ingredientBCount = Math.max(1, ingredientBCount);
        this.resultTemplate = resultTemplate;
        this.processingTicks = Math.max(1, processingTicks);
        // Clamped to the codec ranges again because the stream decoder reads raw varints without
        // range checks. Example: a decoded water value of 1500 is stored as 1000.
        this.waterPerTick = Mth.clamp(waterPerTick, 0, 1000);
        this.energyPerTick = Math.max(1, energyPerTick);
        this.minimumLithographyTier = Mth.clamp(minimumLithographyTier, 1, 5);
        // Example: -2 becomes 0 and 9 becomes 5.
        this.minimumCatalystProcessorTier = Mth.clamp(minimumCatalystProcessorTier, 0, 5);
    }

    public Ingredient ingredientA() { return ingredientA; }
    public int ingredientACount() { return ingredientACount; }
    public Ingredient ingredientB() { return ingredientB; }
    public int ingredientBCount() { return ingredientBCount; }
    public ItemStackTemplate resultTemplate() { return resultTemplate; }
    public int processingTicks() { return processingTicks; }
    public int waterPerTick() { return waterPerTick; }
    public int energyPerTick() { return energyPerTick; }
    public int minimumLithographyTier() { return minimumLithographyTier; }
    public int minimumCatalystProcessorTier() { return minimumCatalystProcessorTier; }
    /**
     * Uses the template's own stack first; if that comes out empty, builds a stack from only the
     * template's item and count.
     */
    public ItemStack resultStack() {
        ItemStack created = resultTemplate.create();
        if (!created.isEmpty()) return created;
        return new ItemStack(resultTemplate.item(), resultTemplate.count());
    }

    @Override
    public boolean matches(LithographyRecipeInput input, Level level) {
        ItemStack a = input.getItem(0);
        ItemStack b = input.getItem(1);
        // Both slots must hold items, and slot 1 is always checked. Example: with an A count of 4,
        // a slot-0 stack of 3 fails even when B matches.
        if (a.isEmpty() || b.isEmpty()) return false;
        return ingredientA.test(a) && a.getCount() >= ingredientACount
                && ingredientB.test(b) && b.getCount() >= ingredientBCount;
    }

    @Override
    public ItemStack assemble(LithographyRecipeInput input) {
        // Goes through resultStack, so the item-and-count fallback applies here too.
        return resultStack();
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
        return ModRecipes.LITHOGRAPHY_TYPE.get();
    }

    public PlacementInfo placementInfo() {
        // Built on the first call and kept in the field for later calls.
        if (placementInfo == null) {
            // Only ingredientA occupies a recipe-book slot.
            placementInfo = PlacementInfo.create(ingredientA);
        }
        return placementInfo;
    }

    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
