/*
 * Runs a machine that turns the stacks in input slots 0 and 1 into a result in output slot 2,
 * using the first chamber recipe that matches those inputs. Each server tick it looks the recipe
 * up again, and it resets progress when the matched recipe id differs from the one seen last tick.
 * It then runs the base machine tick and updates the block's LIT property. The overrides give the
 * TieredMachineBlockEntity base a recipe-driven time, energy cost, start check and completion
 * step. Only the recipe id is kept between ticks; the recipe itself is looked up fresh on every
 * call.
 */
package BraneFen.world.blockentity;

import BraneFen.recipe.ChemicalTreatmentChamberRecipe;
import BraneFen.recipe.LithographyRecipeInput;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModRecipes;
import BraneFen.world.block.ChemicalTreatmentChamberBlock;
import BraneFen.world.menu.ChemicalTreatmentChamberMenu;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ChemicalTreatmentChamberBlockEntity extends TieredMachineBlockEntity {

    /**
     * Id of the recipe matched on the previous server tick, or null when nothing matched;
     * comparing it with the current match is how input changes are detected.
     */
    @Nullable
    private ResourceKey<Recipe<?>> lastRecipeId;

    public ChemicalTreatmentChamberBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHEMICAL_TREATMENT_CHAMBER.get(), pos, state, 4);
    }

    @Override
    protected boolean canExternalExtract(int slot) {
        // Only the output slot can be pulled out from outside; inputs 0 and 1 stay put.
        return slot == 2;
    }

    @Override
    public void serverTick() {
        // The check runs before super.serverTick so that progress made toward one recipe never
        // finishes a different one. Swapping ingredient A mid-cycle, or emptying a slot (id
        // becomes null), restarts at 0.
        if (level != null && !level.isClientSide()) {
            ResourceKey<Recipe<?>> currentId = findRecipeHolder()
                    .map(RecipeHolder::id)
                    .orElse(null);
            if (!Objects.equals(lastRecipeId, currentId)) {
                lastRecipeId = currentId;
                progress = 0;
            }
        }
        super.serverTick();
        // Runs after the base tick so the lamp reflects the state this tick left behind.
        updateLitState();
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        // A state without LIT is skipped quietly instead of throwing from getValue.
        if (!state.hasProperty(ChemicalTreatmentChamberBlock.LIT)) {
            return;
        }
        boolean lit = isLampLit();
        // Writes only on a real change, so a steady machine sends no block update each tick.
        if (state.getValue(ChemicalTreatmentChamberBlock.LIT) != lit) {
            // UPDATE_CLIENTS sends the change to clients without neighbour block updates.
            level.setBlock(worldPosition, state.setValue(ChemicalTreatmentChamberBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected int getBaseProcessTime() {
        // With no matching recipe the base time falls back to 100 ticks.
        return findRecipe().map(ChemicalTreatmentChamberRecipe::processingTicks).orElse(100);
    }

    @Override
    protected int getBaseEnergyCost() {
        // With no matching recipe the base cost falls back to 40 per tick.
        return findRecipe().map(ChemicalTreatmentChamberRecipe::energyPerTick).orElse(40);
    }

    /**
     * An empty result is never accepted and an empty slot always is; otherwise item and components
     * must match and the sum must fit. For example, 60 + 4 fits a 64 stack but 62 + 4 does not.
     */
    private static boolean canAcceptOutput(ItemStack current, ItemStack produced) {
        if (produced.isEmpty()) {
            return false;
        }
        if (current.isEmpty()) {
            return true;
        }
        return ItemStack.isSameItemSameComponents(current, produced)
                && current.getCount() + produced.getCount() <= produced.getMaxStackSize();
    }

    private Optional<ChemicalTreatmentChamberRecipe> findRecipe() {
        return findRecipeHolder().map(RecipeHolder::value);
    }

    /**
     * Empty when there is no level or no recipe manager. The manager's own lookup is tried first;
     * if it finds nothing, every recipe of the type is tested with matches() and the first hit in
     * iteration order wins.
     */
    private Optional<RecipeHolder<ChemicalTreatmentChamberRecipe>> findRecipeHolder() {
        if (level == null) {
            return Optional.empty();
        }
        LithographyRecipeInput input = new LithographyRecipeInput(
                getStackInSlot(0),
                getStackInSlot(1));
        RecipeManager recipeManager = RecipeManagerAccess.forLevel(level);
        if (recipeManager == null) {
            return Optional.empty();
        }
        RecipeType<ChemicalTreatmentChamberRecipe> type = ModRecipes.CHEMICAL_TREATMENT_CHAMBER_TYPE.get();
        Optional<RecipeHolder<ChemicalTreatmentChamberRecipe>> fromGetter = recipeManager.getRecipeFor(type, input, level);
        if (fromGetter.isPresent()) {
            return fromGetter;
        }
        for (RecipeHolder<ChemicalTreatmentChamberRecipe> holder : recipeManager.recipeMap().byType(type)) {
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
        Optional<ChemicalTreatmentChamberRecipe> recipeOpt = findRecipe();
        if (recipeOpt.isEmpty()) {
            return false;
        }
        ChemicalTreatmentChamberRecipe recipe = recipeOpt.get();
        // A recipe whose minimum processor tier is above the installed tier blocks processing even
        // though it matches.
        if (currentProcessorTierLevel() < recipe.minimumProcessorTier()) {
            return false;
        }
        ItemStack stackA = getStackInSlot(0);
        ItemStack stackB = getStackInSlot(1);
        if (stackA.getCount() < recipe.ingredientACount()) {
            return false;
        }
        // Ingredient B's count is only checked when the recipe needs B at all.
        if (recipe.requiresIngredientB() && stackB.getCount() < recipe.ingredientBCount()) {
            return false;
        }
        return canAcceptOutput(getStackInSlot(2), recipe.resultStack(level.registryAccess()));
    }

    @Override
    protected void processRecipe() {
        if (level == null) {
            return;
        }
        // The recipe is looked up again here rather than reused from canProcess, so it always
        // matches the current slot contents.
        Optional<ChemicalTreatmentChamberRecipe> recipeOpt = findRecipe();
        if (recipeOpt.isEmpty()) {
            return;
        }
        ChemicalTreatmentChamberRecipe recipe = recipeOpt.get();
        ItemStack stackA = getStackInSlot(0);
        ItemStack stackB = getStackInSlot(1);

        if (stackA.isEmpty()) {
            return;
        }
        if (recipe.requiresIngredientB() && stackB.isEmpty()) {
            return;
        }

        ItemStack result = recipe.resultStack(level.registryAccess());
        if (result.isEmpty()) {
            return;
        }

        // An ingredient whose consumed flag is false stays in its slot and acts only as a
        // requirement.
        if (recipe.ingredientAConsumed()) {
            consumeIngredient(0, stackA, recipe.ingredientACount());
        }
        if (recipe.requiresIngredientB() && recipe.ingredientBConsumed()) {
            consumeIngredient(1, stackB, recipe.ingredientBCount());
        }
        // A copy goes in so the recipe's result stack is never placed in the slot itself.
        insertItem(2, result.copy());
    }

    private void consumeIngredient(int slot, ItemStack stack, int count) {
        // The remainder is read before extracting, from the item that is in the slot at that
        // point.
        ItemStackTemplate remainderTemplate = stack.getItem().getCraftingRemainder();
        extractItem(slot, stack.copyWithCount(count));
        // One remainder per call, not one per consumed item. It goes back into the slot the
        // ingredient came from, or is dropped at the machine when that slot cannot take it.
        if (remainderTemplate == null) {
            return;
        }
        ItemStack remainder = remainderTemplate.create();
        if (remainder.isEmpty()) {
            // If the template creates an empty stack, a plain stack of its item and count is tried
            // instead.
            remainder = new ItemStack(remainderTemplate.item(), remainderTemplate.count());
        }
        if (!remainder.isEmpty()) {
            // Reuses the output rule on the source slot; after the last unit is consumed the slot
            // is empty, so the remainder always fits there.
            if (canAcceptOutput(getStackInSlot(slot), remainder)) {
                insertItem(slot, remainder.copy());
            } else if (level != null) {
                Block.popResource(level, worldPosition, remainder.copy());
            }
        }
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ChemicalTreatmentChamberMenu(containerId, playerInventory, this);
    }
}
