/*
 * Runs rolling recipes on a tiered machine: slot 0 holds the input, slot 1 an optional template,
 * slot 2 the output, and only slot 2 is open to external extraction. Each server tick resolves the
 * recipe that matches the current input and template and that the processor tier allows, resets
 * progress when that recipe changes, lets the base tick advance, then syncs the block's LIT
 * property. canProcess and processRecipe each resolve the recipe again rather than caching it, so
 * both follow the slot contents at the moment they run.
 */
package BraneFen.world.blockentity;

import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.recipe.RollingRecipe;
import BraneFen.recipe.RollingRecipeInput;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModRecipes;
import BraneFen.world.block.RollingMachineBlock;
import BraneFen.world.menu.RollingMachineMenu;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class RollingMachineBlockEntity extends TieredMachineBlockEntity {
    /**
     * Key of the recipe resolved on the previous tick, or null when nothing matched; compared each
     * tick to detect a recipe switch.
     */
    @Nullable
    private ResourceKey<Recipe<?>> lastRollingRecipeId;

    public RollingMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROLLING_MACHINE.get(), pos, state, 4);
    }

    @Override
    protected boolean canExternalExtract(int slot) {
        return slot == 2;
    }

    /**
     * Snapshot of the recipe fields the machine needs, with the recipe key used to detect
     * switches.
     */
    private record ResolvedRoll(ItemStack result, int ingredientCount, boolean templateConsumed,
                                ResourceKey<Recipe<?>> progressKey, int minProcessorTier) {
        static ResolvedRoll fromHolder(RecipeHolder<RollingRecipe> holder) {
            RollingRecipe r = holder.value();
            // The result is copied so changes made to the returned stack stay off the stack that
            // resultStack() gave.
            return new ResolvedRoll(r.resultStack().copy(), r.ingredientCount(), r.templateConsumed(),
                    holder.id(), r.minimumProcessorTier());
        }
    }

    /**
     * Asks the recipe manager for its first match and keeps it only if the processor tier reaches
     * that recipe's minimum; otherwise scans every rolling recipe for one that both matches and is
     * allowed at this tier. Empty when there is no level, the input slot is empty, no recipe
     * manager is available or nothing qualifies.
     */
    private Optional<ResolvedRoll> resolveRoll() {
        if (level == null) {
            return Optional.empty();
        }
        ItemStack input = getStackInSlot(0);
        if (input.isEmpty()) {
            return Optional.empty();
        }
        RollingRecipeInput recipeInput = new RollingRecipeInput(input, getStackInSlot(1));
        int processorTier = currentProcessorTierLevel();
        RecipeManager recipeManager = RecipeManagerAccess.forLevel(level);
        if (recipeManager != null) {
            RecipeType<RollingRecipe> type = ModRecipes.ROLLING_TYPE.get();
            Optional<RecipeHolder<RollingRecipe>> fromGetter = recipeManager.getRecipeFor(type, recipeInput, level);
            if (fromGetter.isPresent()) {
                RollingRecipe r = fromGetter.get().value();
                if (processorTier >= r.minimumProcessorTier()) {
                    return Optional.of(ResolvedRoll.fromHolder(fromGetter.get()));
                }
            }
            // The first match may need a higher processor tier; fall back to any matching recipe this tier can run
            for (RecipeHolder<RollingRecipe> holder : recipeManager.recipeMap().byType(type)) {
                RollingRecipe r = holder.value();
                if (!r.matches(recipeInput, level)) {
                    continue;
                }
                if (processorTier < r.minimumProcessorTier()) {
                    continue;
                }
                return Optional.of(ResolvedRoll.fromHolder(holder));
            }
        }
        return Optional.empty();
    }

    @Override
    public void serverTick() {
        if (level != null && !level.isClientSide()) {
            Optional<ResolvedRoll> current = resolveRoll();
            ResourceKey<Recipe<?>> currentId = current.map(ResolvedRoll::progressKey).orElse(null);
            // Any change of recipe, including to or from none, restarts progress so time spent on
            // one recipe is not credited to another; this runs before super.serverTick() so the
            // base tick sees the reset value.
            if (!Objects.equals(lastRollingRecipeId, currentId)) {
                lastRollingRecipeId = currentId;
                this.progress = 0;
            }
        }
        super.serverTick();
        // Runs after the base tick so the lamp reflects the state that tick left.
        updateLitState();
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (!state.hasProperty(RollingMachineBlock.LIT)) {
            return;
        }
        boolean lit = isLampLit();
        // The block is rewritten only when the value differs, avoiding a block update every tick;
        // UPDATE_CLIENTS sends the change to clients.
        if (state.getValue(RollingMachineBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(RollingMachineBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected int getBaseProcessTime() {
        return 100;
    }

    @Override
    protected int getBaseEnergyCost() {
        return 35;
    }

    /**
     * An empty output slot takes anything; otherwise item and components must match and the sum
     * must fit the stack limit, e.g. 60 held plus 4 produced fits a 64 stack, plus 5 does not.
     */
    private static boolean canAcceptOutput(ItemStack current, ItemStack produced) {
        if (produced.isEmpty()) {
            return true;
        }
        if (current.isEmpty()) {
            return true;
        }
        return ItemStack.isSameItemSameComponents(current, produced)
                && current.getCount() + produced.getCount() <= current.getMaxStackSize();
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
        Optional<ResolvedRoll> roll = resolveRoll();
        if (roll.isEmpty()) {
            return false;
        }
        ResolvedRoll chosen = roll.get();
        if (currentProcessorTierLevel() < chosen.minProcessorTier()) {
            return false;
        }
        // The input must hold at least the ingredient count, e.g. a recipe needing 3 cannot start
        // with 2 in slot 0.
        if (input.getCount() < chosen.ingredientCount()) {
            return false;
        }
        if (chosen.result().isEmpty()) {
            return false;
        }
        return canAcceptOutput(getStackInSlot(2), chosen.result());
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
        Optional<ResolvedRoll> rollOpt = resolveRoll();
        if (rollOpt.isEmpty()) {
            return;
        }
        ResolvedRoll roll = rollOpt.get();
        ItemStack result = roll.result();
        if (result.isEmpty()) {
            return;
        }

        // Removes the ingredient count from the input and, only for template-consuming recipes,
        // one template from slot 1; the output slot then receives a fresh copy of the result.
        int need = roll.ingredientCount();
        extractItem(0, input.copyWithCount(need));
        if (roll.templateConsumed()) {
            ItemStack template = getStackInSlot(1);
            if (!template.isEmpty()) {
                extractItem(1, template.copyWithCount(1));
            }
        }
        insertItem(2, result.copy());
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new RollingMachineMenu(containerId, playerInventory, this);
    }
}
