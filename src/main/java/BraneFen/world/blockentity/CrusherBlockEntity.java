/*
 * Crushes one item from slot 0 per finished cycle into slot 1, with a chance of a bonus item in
 * slot 2, using the tiered machine base for timing (160 base ticks) and energy (55 base).
 * canProcess and processRecipe resolve the output the same way: first a crusher-type JSON recipe,
 * and only if none matches, the FtbOreDustCrushing fallback. canProcess demands room for every
 * output that might be rolled, so processRecipe inserts without checking space. After each base
 * tick the block's LIT property is set to follow the lamp state.
 */
package BraneFen.world.blockentity;

import BraneFen.recipe.CrusherRecipe;
import BraneFen.recipe.FtbOreDustCrushing;
import BraneFen.recipe.RecipeManagerAccess;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModRecipes;
import BraneFen.world.block.CrusherBlock;
import BraneFen.world.menu.CrusherMenu;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CrusherBlockEntity extends TieredMachineBlockEntity {

    public CrusherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRUSHER.get(), pos, state);
    }

    @Override
    protected boolean canExternalExtract(int slot) {
        // Automation may pull only from the main and bonus output slots, never from input slot 0.
        return slot == 1 || slot == 2;
    }

    @Override
    public void serverTick() {
        super.serverTick();
        updateLitState();
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) {
            return;
        }

        BlockState state = getBlockState();
        if (!state.hasProperty(CrusherBlock.LIT)) {
            return;
        }

        boolean lit = isLampLit();
        if (state.getValue(CrusherBlock.LIT) != lit) {
            // The state is written only when LIT differs, and with UPDATE_CLIENTS, which sends the
            // change to clients without neighbour updates.
            level.setBlock(worldPosition, state.setValue(CrusherBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected int getBaseProcessTime() {
        return 160;
    }

    @Override
    protected int getBaseEnergyCost() {
        return 55;
    }

    /**
     * An empty product always fits, and so does anything in an empty slot; otherwise item and
     * components must match and the total must stay within the stack limit, e.g. 60 + 4 fits a 64
     * stack but 62 + 4 does not.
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

    /**
     * Null when there is no level, no recipe manager or no matching crusher recipe, which sends
     * callers to the fallback.
     */
    private @Nullable CrusherRecipe jsonCrusherRecipeFor(ItemStack input) {
        if (level == null) {
            return null;
        }
        RecipeManager recipeManager = RecipeManagerAccess.forLevel(level);
        if (recipeManager == null) {
            return null;
        }
        return recipeManager.getRecipeFor(
                        ModRecipes.CRUSHER_TYPE.get(),
                        new SingleRecipeInput(input),
                        level)
                .map(RecipeHolder::value)
                .orElse(null);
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

        CrusherRecipe recipe = jsonCrusherRecipeFor(input);
        if (recipe != null) {
            // The processor tier gate applies only to JSON recipes; the fallback path has none.
            if (currentProcessorTierLevel() < recipe.minimumProcessorTier()) {
                return false;
            }

            ItemStack mainOutSlot = getStackInSlot(1);
            ItemStack mainResult = recipe.mainProduct(level.registryAccess());
            if (mainResult.isEmpty()) {
                return false;
            }
            if (!canAcceptOutput(mainOutSlot, mainResult)) {
                return false;
            }
            // Space in slot 2 is required only when the recipe can roll a secondary; an absent
            // secondary becomes EMPTY, which always fits.
            if (!recipe.rollsSecondary()) {
                return true;
            }
            ItemStack secondary = recipe.secondaryProductOpt(level.registryAccess()).orElse(ItemStack.EMPTY);
            ItemStack secondarySlot = getStackInSlot(2);
            return canAcceptOutput(secondarySlot, secondary);
        }

        Optional<FtbOreDustCrushing.CrushOutcome> ftb = FtbOreDustCrushing.crushOutcome(level, input);
        if (ftb.isEmpty() || ftb.get().main().isEmpty()) {
            return false;
        }
        if (!canAcceptOutput(getStackInSlot(1), ftb.get().main())) {
            return false;
        }
        if (!ftb.get().secondaryEligible()) {
            return true;
        }
        // The fallback bonus is one more of the main product, so slot 2 must hold a single extra
        // copy.
        ItemStack bonus = ftb.get().main().copyWithCount(1);
        return canAcceptOutput(getStackInSlot(2), bonus);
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

        CrusherRecipe recipe = jsonCrusherRecipeFor(input);
        if (recipe != null) {
            ItemStack mainResult = recipe.mainProduct(level.registryAccess());
            if (mainResult.isEmpty()) {
                return;
            }
            // Exactly one input item is consumed per cycle, whatever the recipe.
            extractItem(0, input.copyWithCount(1));
            insertItem(1, mainResult);
            // The bonus roll happens only server-side; with a chance of 0.25 it succeeds when
            // nextFloat() returns below 0.25, and a chance of 0 never succeeds.
            if (recipe.rollsSecondary() && level instanceof ServerLevel serverLevel) {
                float bonusChance = recipe.secondaryRollChance(currentProcessorTierLevel());
                if (bonusChance > 0 && serverLevel.getRandom().nextFloat() < bonusChance) {
                    recipe.secondaryProductOpt(level.registryAccess()).ifPresent(bonus -> insertItem(2, bonus.copy()));
                }
            }
            return;
        }

        Optional<FtbOreDustCrushing.CrushOutcome> ftbOpt = FtbOreDustCrushing.crushOutcome(level, input);
        if (ftbOpt.isEmpty() || ftbOpt.get().main().isEmpty()) {
            return;
        }
        FtbOreDustCrushing.CrushOutcome ftb = ftbOpt.get();
        extractItem(0, input.copyWithCount(1));
        insertItem(1, ftb.main().copy());
        if (ftb.secondaryEligible() && level instanceof ServerLevel serverLevel) {
            // The fallback takes its chance from CrusherRecipe's tier table, since it has no
            // recipe of its own.
            float bonusChance = CrusherRecipe.bonusOutputChanceForProcessorTier(currentProcessorTierLevel());
            if (bonusChance > 0 && serverLevel.getRandom().nextFloat() < bonusChance) {
                insertItem(2, ftb.main().copyWithCount(1));
            }
        }
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CrusherMenu(containerId, playerInventory, this);
    }
}
