/*
 * Implements a crafting recipe as a data-less singleton: iron ingots on the four edge midpoints of
 * a 3x3 grid, with the center and corners empty, produce one item resolved from the iron gears
 * tag. Both codecs carry no data and always yield INSTANCE. Both recipe book placement and the
 * output need item registries, which resolveRegistries takes from the running server or, failing
 * that, from the built-in registries.
 */
package BraneFen.recipe;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class IronGearCraftingRecipe extends CustomRecipe {
    public static final IronGearCraftingRecipe INSTANCE = new IronGearCraftingRecipe();

    public static final MapCodec<IronGearCraftingRecipe> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, IronGearCraftingRecipe> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);
    public static final RecipeSerializer<IronGearCraftingRecipe> SERIALIZER =
            new RecipeSerializer<>(CODEC, STREAM_CODEC);

    private PlacementInfo placementInfo;

    private IronGearCraftingRecipe() {
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // A grid smaller than 3x3 cannot hold the pattern; in a larger grid, only the first three
        // rows and columns are inspected.
        if (input.width() < 3 || input.height() < 3) {
            return false;
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Row-major index: on a 3-wide grid, row 2, column 1 gives 1 + 2*3 = 7.
                ItemStack stack = input.getItem(col + row * input.width());
                // && binds tighter than ||, so this is true only for (1,0), (1,2), (0,1) and
                // (2,1), the edge midpoints.
                boolean isCrossArm = row == 1 && col != 1 || col == 1 && row != 1;
                if (isCrossArm) {
                    if (stack.isEmpty() || !stack.is(ModRecipeTags.IRON_INGOTS)) {
                        return false;
                    }
                } else if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        // Yields an empty stack if resolving the gear tag fails; see ironGearStack.
        return ironGearStack(resolveRegistries());
    }

    public boolean isSpecial() {
        return false;
    }

    public PlacementInfo placementInfo() {
        // Cached on the shared singleton, so the ingredient resolved on the first call is reused
        // for the rest of the process.
        if (placementInfo == null) {
            HolderLookup.Provider registries = resolveRegistries();
            HolderLookup.RegistryLookup<Item> itemLookup = registries.lookupOrThrow(Registries.ITEM);
            // Uses the ingot tag when the item lookup contains it, and otherwise falls back to the
            // vanilla iron ingot alone.
            Ingredient iron = itemLookup.get(ModRecipeTags.IRON_INGOTS)
                    .map(Ingredient::of)
                    .orElseGet(() -> Ingredient.of(Items.IRON_INGOT));
            // Nine row-major slots, filled at indices 1, 3, 5 and 7 to mirror the cells that
            // matches requires.
            placementInfo = PlacementInfo.createFromOptionals(List.of(
                    Optional.empty(), Optional.of(iron), Optional.empty(),
                    Optional.of(iron), Optional.empty(), Optional.of(iron),
                    Optional.empty(), Optional.of(iron), Optional.empty()));
        }
        return placementInfo;
    }

    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    public static ItemStack ironGearStack(HolderLookup.Provider registries) {
        // Any RuntimeException during tag resolution or stack creation is turned into an empty
        // stack instead of propagating.
        try {
            ItemStackTemplate gearTemplate = new CrusherStackRef.OfTag(ModRecipeTags.IRON_GEARS, 1)
                    .resolve(registries);
            return SingleItemRecipeResults.stackFromTemplate(gearTemplate);
        } catch (RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }

    private static HolderLookup.Provider resolveRegistries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.registryAccess();
        }
        // Reached only when no server is running.
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Every slot leaves nothing behind, so no container items come back from a craft.
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return SERIALIZER;
    }

    public static Identifier recipeId() {
        return Identifier.fromNamespaceAndPath("electrical_power", "iron_gear");
    }
}
