/*
 * A single-instance custom crafting recipe that accepts exactly one undamaged-enough hammer and
 * one quartz gem in any cells, with nothing else in the grid. `assemble` ignores the grid and
 * builds the output from the quartz-dust tag through `CrusherStackRef.OfTag`, falling back to
 * vanilla quartz. `getRemainingItems` hands the hammer back with one more point of damage.
 * Registries come from the running server when there is one, and otherwise from the built-in
 * registries.
 */
package BraneFen.recipe;

import BraneFen.registry.ModItems;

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
import net.minecraft.resources.ResourceKey;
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

/**
 * Crafting recipe: one usable hammer plus one quartz gem anywhere in the grid, all other cells empty.
 * The hammer is returned with one more point of damage unless that breaks it; output is a quartz dust stack.
 */
public final class HammerQuartzCraftingRecipe extends CustomRecipe {

    /**
     * Unit codecs encode nothing and always decode to this same instance, so any per-instance
     * state, such as the cached placement, is shared by every use.
     */
    public static final HammerQuartzCraftingRecipe INSTANCE = new HammerQuartzCraftingRecipe();
    
    public static final MapCodec<HammerQuartzCraftingRecipe> CODEC = MapCodec.unit(INSTANCE);
    public static final StreamCodec<RegistryFriendlyByteBuf, HammerQuartzCraftingRecipe> STREAM_CODEC = StreamCodec.unit(INSTANCE);
    public static final RecipeSerializer<HammerQuartzCraftingRecipe> SERIALIZER = new RecipeSerializer<>(CODEC, STREAM_CODEC);

    private PlacementInfo placementInfo;

    private HammerQuartzCraftingRecipe() {}

    @Override
    public boolean matches(CraftingInput input, Level level) {
        boolean hammer = false;
        boolean quartz = false;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.is(ModItems.HAMMER.get())) {
                // A second hammer, or a hammer whose damage already reaches its maximum, rejects
                // the grid outright.
                if (hammer || stack.getDamageValue() >= stack.getMaxDamage()) {
                    return false;
                }
                hammer = true;
            } else if (stack.is(ModRecipeTags.CRUSHER_INPUT_QUARTZ_GEMS) || stack.is(Items.QUARTZ)) {
                // A second quartz item rejects the grid, so a hammer with two quartz does not
                // match.
                if (quartz) {
                    return false;
                }
                quartz = true;
            } else {
                // Any other non-empty item makes the grid invalid.
                return false;
            }
        }
        return hammer && quartz;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        // The output depends only on registry contents and not on the grid, which `matches` has
        // already validated.
        return quartzDustStack(resolveRegistries());
    }

    public boolean isSpecial() {
        return false;
    }

    public PlacementInfo placementInfo() {
        // Built lazily on the first call and then cached on the singleton, so the registries
        // present at that first call decide the quartz ingredient from then on. If the quartz tag
        // is absent, plain vanilla quartz is used instead.
        if (placementInfo == null) {
            HolderLookup.Provider registries = resolveRegistries();
            HolderLookup.RegistryLookup<Item> itemLookup = registries.lookupOrThrow(Registries.ITEM);
            Ingredient quartz = itemLookup.get(ModRecipeTags.CRUSHER_INPUT_QUARTZ_GEMS)
                    .map(Ingredient::of)
                    .orElseGet(() -> Ingredient.of(Items.QUARTZ));
            Ingredient hammer = Ingredient.of(ModItems.HAMMER.get());
            // There are nine entries: the hammer is first, quartz is fourth, and the rest are
            // empty.
            placementInfo = PlacementInfo.createFromOptionals(List.of(
                    Optional.of(hammer),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.of(quartz),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty(),
                    Optional.empty()));
        }
        return placementInfo;
    }

    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    /** Same stack as {@link #assemble} / crafting output (falls back to vanilla quartz if the dust tag cannot be resolved). */
    public static ItemStack quartzDustStack(HolderLookup.Provider registries) {
        // `resolve` throws when the dust tag is unknown or empty. Every RuntimeException is caught
        // here so crafting still yields something.
        try {
            ItemStackTemplate dustTemplate = new CrusherStackRef.OfTag(ModRecipeTags.CRUSHER_OUTPUT_QUARTZ_DUST, 1)
                    .resolve(registries);
            return SingleItemRecipeResults.stackFromTemplate(dustTemplate);
        } catch (RuntimeException ignored) {
            // The fallback is one minecraft:quartz, or an empty stack if even that item is not
            // registered.
            return registries.lookupOrThrow(Registries.ITEM)
                    .get(ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", "quartz")))
                    .map(h -> new ItemStack(h.value(), 1))
                    .orElse(ItemStack.EMPTY);
        }
    }

    private static HolderLookup.Provider resolveRegistries() {
        // Returns null when no server is running, for example during client-side recipe display.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            return server.registryAccess();
        }
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Starts with every slot empty, so the quartz and any other consumed items leave nothing
        // behind.
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.is(ModItems.HAMMER.get())) {
                ItemStack hammer = stack.copy();
                // With a maximum damage of 100, a hammer at damage 5 comes back at 6, while one at
                // 99 reaches 100, fails the check, and is not returned.
                hammer.setDamageValue(hammer.getDamageValue() + 1);
                if (hammer.getDamageValue() < hammer.getMaxDamage()) {
                    remaining.set(i, hammer);
                }
            }
        }
        return remaining;
    }

    public RecipeSerializer<? extends CustomRecipe> getSerializer() {
        return SERIALIZER;
    }

    public static Identifier recipeId() {
        return Identifier.fromNamespaceAndPath("electrical_power", "hammer_quartz_dust");
    }
}
