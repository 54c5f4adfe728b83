/*
 * Defines a recipe that turns a stack of an ingredient, optionally with a template item beside it,
 * into a result, and carries a minimum tier from 1 to 5. Recipes arrive from data through
 * MAP_CODEC or over the network through STREAM_CODEC, and both routes end in the full constructor,
 * which normalizes counts and tiers. matches reads slot 0 of a RollingRecipeInput for the
 * ingredient and its count, and reads slot 1 only when a template is set. assemble then builds the
 * result from the stored result template.
 */
package BraneFen.recipe;

import BraneFen.registry.ModRecipes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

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

public class RollingRecipe implements Recipe<RollingRecipeInput> {
	/**
	 * Data form: ingredient and result are required; ingredient_count defaults to 1 and must lie
	 * in 1..64, template is optional, template_consumed defaults to false, and
	 * minimum_processor_tier defaults to 1 and must lie in 1..5. A value outside those ranges
	 * fails to decode instead of being clamped.
	 */
	public static final MapCodec<RollingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
			.group(
					Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
					Ingredient.CODEC.fieldOf("ingredient").forGetter(RollingRecipe::ingredient),
					Codec.intRange(1, 64).optionalFieldOf("ingredient_count", 1).forGetter(RollingRecipe::ingredientCount),
					Ingredient.CODEC.optionalFieldOf("template").forGetter(RollingRecipe::template),
					Codec.BOOL.optionalFieldOf("template_consumed", false).forGetter(RollingRecipe::templateConsumed),
					ItemStackTemplate.CODEC.fieldOf("result").forGetter(RollingRecipe::resultTemplate),
					Codec.intRange(1, 5).optionalFieldOf("minimum_processor_tier", 1).forGetter(RollingRecipe::minimumProcessorTier)
			)
			.apply(
					instance,
					(commonInfo, ingredient, ingredientCount, template, templateConsumed, resultTemplate, minimumProcessorTier) -> new RollingRecipe(
							commonInfo,
							ingredient,
							ingredientCount,
							template,
							templateConsumed,
							resultTemplate,
							minimumProcessorTier
					)
			)
	);
	/**
	 * The encoder writes fields in a fixed order that the decoder reads back in the same order, so
	 * changing one side without the other shifts every later field.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, RollingRecipe> STREAM_CODEC = StreamCodec.of(
			(RegistryFriendlyByteBuf buf, RollingRecipe recipe) -> {
				Recipe.CommonInfo.STREAM_CODEC.encode(buf, recipe.commonInfo);
				Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredient);
				buf.writeVarInt(recipe.ingredientCount);
				// A boolean presence flag precedes the template, so the decoder reads a template
				// ingredient only when the flag is true.
				buf.writeBoolean(recipe.template.isPresent());
				recipe.template.ifPresent(ingredientValue -> Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredientValue));
				buf.writeBoolean(recipe.templateConsumed);
				ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.resultTemplate);
				buf.writeVarInt(recipe.minimumProcessorTier);
			},
			(RegistryFriendlyByteBuf buf) -> new RollingRecipe(
					Recipe.CommonInfo.STREAM_CODEC.decode(buf),
					Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
					buf.readVarInt(),
					buf.readBoolean() ? Optional.of(Ingredient.CONTENTS_STREAM_CODEC.decode(buf)) : Optional.empty(),
					buf.readBoolean(),
					ItemStackTemplate.STREAM_CODEC.decode(buf),
					buf.readVarInt()
			)
	);
	public static final RecipeSerializer<RollingRecipe> SERIALIZER = new RecipeSerializer<>(RollingRecipe.MAP_CODEC,
			RollingRecipe.STREAM_CODEC);
	private final Recipe.CommonInfo commonInfo;
	private final Ingredient ingredient;
	private final int ingredientCount;
	private final Optional<Ingredient> template;
	private final boolean templateConsumed;
	private final ItemStackTemplate resultTemplate;
	private final int minimumProcessorTier;
	/**
	 * Built on the first placementInfo call and cached afterwards, which is why this field is not
	 * final.
	 */
	private PlacementInfo placementInfo;

	public RollingRecipe(
			Recipe.CommonInfo commonInfo,
			Ingredient ingredient,
			int ingredientCount,
			Optional<Ingredient> template,
			boolean templateConsumed,
			ItemStackTemplate resultTemplate,
			int minimumProcessorTier
	) {
		this.commonInfo = commonInfo;
		this.ingredient = ingredient;
		// The constructor normalizes its inputs: a count below 1 becomes 1 (0 or -3 gives 1), a
		// null template becomes empty, and the tier is clamped, so 0 gives 1 and 9 gives 5. The
		// stream decoder does no range check of its own, so this clamping is what bounds its
		// values.
		this.ingredientCount = Math.max(1, ingredientCount);
		this.template = template == null ? Optional.empty() : template;
		this.templateConsumed = templateConsumed;
		this.resultTemplate = resultTemplate;
		this.minimumProcessorTier = Mth.clamp(minimumProcessorTier, 1, 5);
	}

	/**
	 * Builds a recipe with no template and template_consumed set to false.
	 */
	public RollingRecipe(
			Recipe.CommonInfo commonInfo,
			Ingredient ingredient,
			int ingredientCount,
			ItemStackTemplate resultTemplate,
			int minimumProcessorTier
	) {
		this(commonInfo, ingredient, ingredientCount, Optional.empty(), false, resultTemplate, minimumProcessorTier);
	}

	public Ingredient ingredient() {
		return this.ingredient;
	}

	public int ingredientCount() {
		return this.ingredientCount;
	}

	public Optional<Ingredient> template() {
		return this.template;
	}

	public boolean templateConsumed() {
		return this.templateConsumed;
	}

	public boolean requiresTemplate() {
		return this.template.isPresent();
	}

	public ItemStackTemplate resultTemplate() {
		return this.resultTemplate;
	}

	public int minimumProcessorTier() {
		return this.minimumProcessorTier;
	}

	/**
	 * Prefers the stack the template creates; when that is empty, falls back to a plain stack of
	 * just the template's item and count.
	 */
	public ItemStack resultStack() {
		ItemStack created = this.resultTemplate.create();
		if (!created.isEmpty()) {
			return created;
		}
		return new ItemStack(this.resultTemplate.item(), this.resultTemplate.count());
	}

	@Override
	public boolean matches(RollingRecipeInput input, Level level) {
		ItemStack main = input.getItem(0);
		// Fails on an empty slot 0, on an item the ingredient rejects, or on fewer than
		// ingredientCount items; for example, a count of 4 rejects a stack of 3.
		if (main.isEmpty() || !this.ingredient.test(main) || main.getCount() < this.ingredientCount) {
			return false;
		}
		// Without a template, slot 1 is never inspected, so any item there still matches.
		if (this.template.isEmpty()) {
			return true;
		}
		ItemStack templateStack = input.getItem(1);
		return !templateStack.isEmpty() && this.template.get().test(templateStack);
	}

	@Override
	public ItemStack assemble(RollingRecipeInput input) {
		return this.resultStack();
	}

	@Override
	public boolean showNotification() {
		return this.commonInfo.showNotification();
	}

	@Override
	public String group() {
		// No group name is ever returned.
		return "";
	}

	@Override
	public RecipeSerializer<? extends Recipe<RollingRecipeInput>> getSerializer() {
		return SERIALIZER;
	}

	@Override
	public RecipeType<? extends Recipe<RollingRecipeInput>> getType() {
		return ModRecipes.ROLLING_TYPE.get();
	}

	@Override
	public PlacementInfo placementInfo() {
		if (this.placementInfo == null) {
			// Placement info covers only the main ingredient, not the template.
			this.placementInfo = PlacementInfo.create(this.ingredient);
		}
		return this.placementInfo;
	}

	@Override
	public RecipeBookCategory recipeBookCategory() {
		return RecipeBookCategories.CRAFTING_MISC;
	}
}
