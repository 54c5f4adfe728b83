package BraneFen.world.blockentity;

import BraneFen.recipe.HydraulicPressRecipe;
import BraneFen.recipe.LithographyRecipeInput;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModRecipes;
import BraneFen.world.block.HydraulicPressBlock;
import BraneFen.world.menu.HydraulicPressMenu;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Hydraulic Press — slots:
 * <ul>
 *   <li>0: Ingredient A (input)</li>
 *   <li>1: Ingredient B (optional input; e.g. die)</li>
 *   <li>2: Output (extract only)</li>
 *   <li>3: Processor</li>
 * </ul>
 */
public class HydraulicPressBlockEntity extends TieredMachineBlockEntity {
    @Nullable
    private ResourceKey<Recipe<?>> lastRecipeId;

    public HydraulicPressBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.HYDRAULIC_PRESS.get(), pos, blockState, 4);
    }

    @Override
    protected boolean canExternalExtract(int slot) {
        // External extraction is allowed only from the output slot.
        return slot == 2;
    }

    @Override
    public void serverTick() {
        if (level != null && !level.isClientSide()) {
            // A change of recipe, including to no recipe, resets progress. This happens before
            // super.serverTick so the base tick sees the reset.
            ResourceKey<Recipe<?>> currentId = findRecipeHolder().map(RecipeHolder::id).orElse(null);
            if (!Objects.equals(lastRecipeId, currentId)) {
                lastRecipeId = currentId;
                progress = 0; // restart progress whenever a different recipe is selected
            }
        }
        super.serverTick();
        updateLitState();
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) {
            return;
        }

        BlockState state = getBlockState();
        if (!state.hasProperty(HydraulicPressBlock.LIT)) {
            return;
        }

        // The press is lit while work is in progress, or when it could start this tick.
        boolean lit = isLampLit();

        // The block is set only on change, to avoid sending a client update every tick.
        if (state.getValue(HydraulicPressBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(HydraulicPressBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected int getBaseProcessTime() {
        // With no matching recipe, the defaults are 100 ticks and 40 energy per tick.
        return findRecipe().map(HydraulicPressRecipe::processingTicks).orElse(100);
    }

    @Override
    protected int getBaseEnergyCost() {
        return findRecipe().map(HydraulicPressRecipe::energyPerTick).orElse(40);
    }

    private static boolean canAcceptOutput(ItemStack current, ItemStack produced) {
        // An empty result is never accepted.
        if (produced.isEmpty()) {
            return false;
        }
        if (current.isEmpty()) {
            return true;
        }

        // The stack limit comes from the produced item. Example: 60 in the slot plus 8 produced is
        // over 64, so it is rejected.
        return ItemStack.isSameItemSameComponents(current, produced)
                && current.getCount() + produced.getCount() <= produced.getMaxStackSize();
    }

    private Optional<HydraulicPressRecipe> findRecipe() {
        return findRecipeHolder().map(RecipeHolder::value);
    }

    /**
     * Looks up the matching press recipe: first via {@code RecipeManager#getRecipeFor},
     * then by checking every holder of {@code ModRecipes.HYDRAULIC_PRESS_TYPE}
     * whose {@code matches} accepts the slots.
     */
    private Optional<RecipeHolder<HydraulicPressRecipe>> findRecipeHolder() {
        if (level == null) {
            return Optional.empty();
        }

        LithographyRecipeInput input = new LithographyRecipeInput(
                getStackInSlot(0),
                getStackInSlot(1)
        );

        RecipeManager recipeManager = RecipeManagerAccess.forLevel(level);
        // Without a recipe manager there is no recipe, so the press does not process.
        if (recipeManager == null) {
            return Optional.empty();
        }

        RecipeType<HydraulicPressRecipe> type = ModRecipes.HYDRAULIC_PRESS_TYPE.get();

        // Regular lookup through the recipe manager.
        Optional<RecipeHolder<HydraulicPressRecipe>> fromGetter =
                recipeManager.getRecipeFor(type, input, level);
        // Manager lookup comes first. Every press holder is then tested with matches() directly.
        if (fromGetter.isPresent()) {
            return fromGetter;
        }

        // Fallback: direct iteration over every hydraulic-press-type holder
        // in the recipe map, calling matches() on each.
        for (var holder : recipeManager.recipeMap().byType(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }

        return Optional.empty();
    }

    @Override
    protected boolean canProcess() {
        if (level == null) {
            return false;
        }

        Optional<HydraulicPressRecipe> recipeOpt = findRecipe();
        if (recipeOpt.isEmpty()) {
            return false;
        }

        HydraulicPressRecipe recipe = recipeOpt.get();
        // The recipe is rejected when the inserted processor tier is below the recipe's minimum.
        if (currentProcessorTierLevel() < recipe.minimumProcessorTier()) {
            return false;
        }

        ItemStack ingredientA = getStackInSlot(0);
        ItemStack ingredientB = getStackInSlot(1);
        if (ingredientA.getCount() < recipe.ingredientACount()) {
            return false;
        }

        // Slot 1 is checked only when the recipe requires ingredient B.
        if (recipe.requiresIngredientB() && ingredientB.getCount() < recipe.ingredientBCount()) {
            return false;
        }

        return canAcceptOutput(getStackInSlot(2), recipe.resultStack(level.registryAccess()));
    }

    @Override
    protected void processRecipe() {
        if (level == null) {
            return;
        }

        Optional<HydraulicPressRecipe> recipeOpt = findRecipe();
        if (recipeOpt.isEmpty()) {
            return;
        }

        HydraulicPressRecipe recipe = recipeOpt.get();
        ItemStack ingredientA = getStackInSlot(0);
        ItemStack ingredientB = getStackInSlot(1);

        if (ingredientA.isEmpty()) {
            return;
        }

        if (recipe.requiresIngredientB() && ingredientB.isEmpty()) {
            return;
        }

        ItemStack result = recipe.resultStack(level.registryAccess());
        if (result.isEmpty()) {
            return;
        }

        // An ingredient may be kept rather than consumed, for example a die in slot 1.
        if (recipe.ingredientAConsumed()) {
            consumeIngredient(0, ingredientA, recipe.ingredientACount());
        }

        if (recipe.requiresIngredientB() && recipe.ingredientBConsumed()) {
            consumeIngredient(1, ingredientB, recipe.ingredientBCount());
        }

        // A copy is inserted so the recipe's result stack is never changed.
        insertItem(2, result.copy());
    }

    /**
     * Consumes {@code count} items from {@code slot} and puts the crafting
     * remainder of the consumed item back into that slot, if one exists
     * (e.g. an empty bottle).
     *
     * @param slot inventory slot to withdraw from
     * @param stack reference to the input ItemStack before any shrinking
     * @param count  amount consumed by the recipe
     */
    private void consumeIngredient(int slot, ItemStack stack, int count) {
        // The remainder is read before extraction. If the stack shrinks to empty, its item reads
        // as air.
        ItemStackTemplate remainderTemplate = stack.getItem().getCraftingRemainder();

        // Only `count` items are requested from the slot. The rest stay in place.
        extractItem(slot, stack.copyWithCount(count));

        if (remainderTemplate == null) {
            return;
        }

        ItemStack remainder = remainderTemplate.create();
        // If the template gives an empty stack, one is built from its item and count. It is
        // skipped if still empty.
        if (remainder.isEmpty()) {
            // Fall back to a plain stack of the template's item and count.
            remainder = new ItemStack(remainderTemplate.item(), remainderTemplate.count());
        }

        if (!remainder.isEmpty()) {
            // The remainder goes back into the input slot it came from, or is dropped if it does not fit.
            if (canAcceptOutput(getStackInSlot(slot), remainder)) {
                insertItem(slot, remainder.copy());
            } else if (level != null) {
                Block.popResource(level, worldPosition, remainder.copy());
            }
        }
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new HydraulicPressMenu(containerId, playerInventory, this);
    }
}
