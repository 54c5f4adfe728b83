/*
 * Smelts vanilla smelting recipes from slot 0 into slot 1 on the tiered machine base. The last
 * matched recipe id serves as the lookup hint. serverTick compares the current match with that id
 * and resets progress when it changes, before the base tick runs. Cycle length comes from the
 * recipe's cooking time divided by tier and processor speed. An inserted processor that meets the
 * recipe's minimum tier is required. After each tick LIT is set to follow the lamp state.
 */
package BraneFen.world.blockentity;

import BraneFen.machine.ProcessorTier;
import BraneFen.machine.SmeltingProcessorRequirements;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.recipe.SingleItemRecipeResults;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.ElectricFurnaceBlock;
import BraneFen.world.menu.ElectricFurnaceMenu;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ElectricFurnaceBlockEntity extends TieredMachineBlockEntity {
    /**
     * Recipe matched on the previous tick, or null when nothing matched; it is both the lookup
     * hint and the value used to detect a changed recipe.
     */
    private @Nullable ResourceKey<Recipe<?>> lastSmeltingRecipeId;

    public ElectricFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ELECTRIC_FURNACE.get(), pos, state, 3);
    }

    @Override
    protected boolean canExternalExtract(int slot) {
        // Only output slot 1 can be extracted by automation.
        return slot == 1;
    }

    private Optional<RecipeHolder<SmeltingRecipe>> getSmeltingRecipe() {
        if (level == null) {
            return Optional.empty();
        }
        ItemStack input = getStackInSlot(0);
        if (input.isEmpty()) {
            return Optional.empty();
        }
        RecipeManager recipeManager = RecipeManagerAccess.forLevel(level);
        if (recipeManager == null) {
            return Optional.empty();
        }
        // Passing the last id as a hint lets the manager try that recipe first.
        return recipeManager.getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level, lastSmeltingRecipeId);
    }

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }

        // Restart progress whenever the matching recipe changes.
        Optional<RecipeHolder<SmeltingRecipe>> current = getSmeltingRecipe();
        ResourceKey<Recipe<?>> currentId = current.map(RecipeHolder::id).orElse(null);
        // Changing the input to an item with a different recipe, or emptying the slot (id becomes
        // null), sets progress back to 0.
        if (!Objects.equals(lastSmeltingRecipeId, currentId)) {
            lastSmeltingRecipeId = currentId;
            progress = 0;
        }

        // The reset must happen before super.serverTick so the base tick counts progress against
        // the new recipe.
        super.serverTick();
        updateLitState();
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (!state.hasProperty(ElectricFurnaceBlock.LIT)) {
            return;
        }
        boolean lit = isLampLit();
        if (state.getValue(ElectricFurnaceBlock.LIT) != lit) {
            // UPDATE_ALL notifies neighbours as well as clients.
            level.setBlock(worldPosition, state.setValue(ElectricFurnaceBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    @Override
    protected int getMaxProgress() {
        if (level == null) {
            return super.getMaxProgress();
        }
        // Ticks = ceil(cookingTime / speed), at least 1; e.g. cooking 200 at speed 1.5 gives
        // ceil(133.33) = 134, and with no recipe 200 is used.
        double speed = tier.speedMultiplier() * processorProcessSpeedMultiplier();
        Optional<RecipeHolder<SmeltingRecipe>> recipe = getSmeltingRecipe();
        if (recipe.isEmpty()) {
            return Math.max(1, (int) Math.ceil(200.0 / speed));
        }
        int cooking = recipe.get().value().cookingTime();
        return Math.max(1, (int) Math.ceil(cooking / speed));
    }

    @Override
    protected int getBaseProcessTime() {
        return 200;
    }

    @Override
    protected int getBaseEnergyCost() {
        return 40;
    }

    @Override
    protected boolean canProcess() {
        if (level == null) {
            return false;
        }
        ItemStack input = getStackInSlot(0);
        if (input.isEmpty()) {
            return false;
        }
        Optional<RecipeHolder<SmeltingRecipe>> recipeOpt = getSmeltingRecipe();
        if (recipeOpt.isEmpty()) {
            return false;
        }
        // The minimum tier is looked up by recipe id; with no processor inserted, nothing is
        // smelted.
        int minTier = SmeltingProcessorRequirements.minimumTierFor(recipeOpt.get().id());
        Optional<ProcessorTier> proc = insertedProcessorTier();
        if (proc.isEmpty() || !proc.get().satisfiesMinimum(minTier)) {
            return false;
        }
        ItemStack output = getStackInSlot(1);
        ItemStack result = SingleItemRecipeResults.assemble(recipeOpt.get().value(), input);
        if (result.isEmpty()) {
            return false;
        }
        // The result fits when the slot is empty, or when item and components match and the total
        // stays within the stack limit.
        return output.isEmpty()
                || (ItemStack.isSameItemSameComponents(output, result)
                && output.getCount() + result.getCount() <= output.getMaxStackSize());
    }

    @Override
    protected void processRecipe() {
        if (level == null) {
            return;
        }
        ItemStack input = getStackInSlot(0);
        if (input.isEmpty()) {
            return;
        }
        Optional<RecipeHolder<SmeltingRecipe>> recipeOpt = getSmeltingRecipe();
        if (recipeOpt.isEmpty()) {
            return;
        }
        SmeltingRecipe recipe = recipeOpt.get().value();
        ItemStack result = SingleItemRecipeResults.assemble(recipe, input);
        if (result.isEmpty()) {
            return;
        }
        // One input item is consumed and the assembled result is added to the output slot.
        extractItem(0, input.copyWithCount(1));
        insertItem(1, result);
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ElectricFurnaceMenu(containerId, playerInventory, this);
    }
}
