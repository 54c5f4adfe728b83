// Stand-in for net.minecraft.world.item.crafting.SmeltingRecipe (outside code not served here): only what the mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStackTemplate;

/** minecraft:smelting: {"ingredient", "result", "experience", "cookingtime"}. */
public class SmeltingRecipe extends SingleItemRecipe {
    public static final MapCodec<SmeltingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo),
            Codec.STRING.optionalFieldOf("group", "").forGetter(SmeltingRecipe::group),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SmeltingRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(SmeltingRecipe::result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(SmeltingRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(SmeltingRecipe::cookingTime)
    ).apply(i, SmeltingRecipe::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, r) -> {
                Recipe.CommonInfo.STREAM_CODEC.encode(buf, r.commonInfo);
                buf.writeUtf(r.group());
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.input());
                ItemStackTemplate.STREAM_CODEC.encode(buf, r.result());
                buf.writeFloat(r.experience);
                buf.writeVarInt(r.cookingTime);
            },
            buf -> new SmeltingRecipe(Recipe.CommonInfo.STREAM_CODEC.decode(buf), buf.readUtf(),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStackTemplate.STREAM_CODEC.decode(buf),
                    buf.readFloat(), buf.readVarInt()));

    private final Recipe.CommonInfo commonInfo;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(Recipe.CommonInfo commonInfo, String group, Ingredient input, ItemStackTemplate result,
            float experience, int cookingTime) {
        super(commonInfo, group, input, result);
        this.commonInfo = commonInfo;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Always the misc furnace tab here; the game picks food, blocks or misc from the recipe's
        // "category" field, which this codec does not read.
        return RecipeBookCategories.FURNACE_MISC;
    }
}
