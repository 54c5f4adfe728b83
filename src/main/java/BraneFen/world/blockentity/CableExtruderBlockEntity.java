/*
 * Turns a bare energy or solar cable in slot 0 into its insulated version in slot 1, using 150 mB
 * of liquid rubber per item from a single 16000 mB tank. Each server tick first clears progress
 * when the input has no output, then runs the base machine tick with this class's canProcess,
 * processRecipe, time and energy values. After that it syncs the block's LIT property. Rubber
 * enters by emptying a rubber bucket or through a side-filtered fluid handler. The tank amount
 * reaches menus through a two-slot ContainerData. The tank is saved as one fluid stack and
 * refilled through the same insert path on load.
 */
package BraneFen.world.blockentity;

import BraneFen.machine.io.MachineIoChannel;
import BraneFen.machine.io.MachineIoChannels;
import BraneFen.machine.io.MachineIoSideFluidHandler;
import BraneFen.registry.ModBlockEntities;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModFluids;
import BraneFen.registry.ModTags;
import BraneFen.world.block.CableExtruderBlock;
import BraneFen.world.menu.CableExtruderMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class CableExtruderBlockEntity extends TieredMachineBlockEntity {
    /**
     * A full 16000 mB tank covers 106 cables (16000 / 150 = 106, 100 mB left over).
     */
    public static final int RUBBER_MB_PER_CABLE = 150;
    public static final int RUBBER_CAPACITY = 16000;

    @Override
    protected boolean canExternalExtract(int slot) {
        // Automation may pull only from output slot 1.
        return slot == 1;
    }

    private final FluidStacksResourceHandler fluidTank = new FluidStacksResourceHandler(1, RUBBER_CAPACITY) {
        @Override
        public int insert(int slot, FluidResource resource, int amount, TransactionContext tx) {
            // Any non-empty fluid failing the rubber check is refused with 0 inserted; with no
            // level the check is given null registry access.
            if (!resource.isEmpty()
                    && (!ModFluids.isCompatLiquidRubber(resource.getFluid(), level != null ? level.registryAccess() : null))) {
                return 0;
            }
            return super.insert(slot, resource, amount, tx);
        }

        // Draining the tank restarts the current operation. Filling does not.
        @Override
        protected void onContentsChanged(int slot, FluidStack previousContents) {
            setChanged();
            // Only a drop below the previous amount resets progress.
            if (getAmountAsInt(slot) < previousContents.getAmount()) {
                progress = 0;
            }
        }
    };

    private int syncedFluidMb;

    private final ContainerData fluidDisplayData = new ContainerData() {
        @Override
        public int get(int index) {
            boolean client = level == null || level.isClientSide();
            return switch (index) {
                // Index 1 is the constant capacity, so only the amount needs syncing.
                case 0 -> client ? syncedFluidMb : fluidTank.getAmountAsInt(0);
                case 1 -> RUBBER_CAPACITY;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                syncedFluidMb = value;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public CableExtruderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CABLE_EXTRUDER.get(), pos, state, 3);
    }

    @Override
    public void serverTick() {
        if (level != null && !level.isClientSide()) {
            ItemStack in = getStackInSlot(0);
            // Clearing progress here, before the base tick, stops partial work carrying over when
            // the input is removed or swapped for an unusable item.
            if (in.isEmpty() || extruderOutputFor(in) == null) {
                progress = 0;
            }
        }
        super.serverTick();
        updateLitState();
    }

    private void updateLitState() {
        if (level == null || level.isClientSide()) return;
        BlockState state = getBlockState();
        if (!state.hasProperty(CableExtruderBlock.LIT)) return;
        boolean lit = isLampLit();
        // The block is only rewritten when LIT actually differs, avoiding a client update every
        // tick.
        if (state.getValue(CableExtruderBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(CableExtruderBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    private static boolean isBareEnergyCableStack(ItemStack stack) {
        if (stack.isEmpty()) return false;
        Block b = Block.byItem(stack.getItem());
        // A negative tier index means the block is not a bare energy cable.
        return ModBlocks.bareEnergyCableTierIndex(b) >= 0;
    }

    private static boolean isBareSolarCableStack(ItemStack stack) {
        return ModBlocks.isBareSolarCable(Block.byItem(stack.getItem()));
    }

    private static @Nullable ItemStack extruderOutputFor(ItemStack input) {
        if (input.isEmpty()) return null;
        // Solar cables are checked first; energy cables map by tier index into the insulated cable
        // list, for example tier 2 to entry 2.
        if (isBareSolarCableStack(input)) {
            return new ItemStack(ModBlocks.INSULATED_SOLAR_CABLE.get().asItem());
        }
        if (!isBareEnergyCableStack(input)) return null;
        int tier = ModBlocks.bareEnergyCableTierIndex(Block.byItem(input.getItem()));
        return new ItemStack(ModBlocks.ENERGY_CABLES_INSULATED.get(tier).asItem());
    }

    @Override
    protected int getBaseProcessTime() {
        return 24;
    }

    @Override
    protected int getBaseEnergyCost() {
        return 28;
    }

    @Override
    protected boolean canProcess() {
        if (level == null) return false;
        ItemStack in = getStackInSlot(0);
        if (in.getCount() < 1) return false;
        ItemStack out = extruderOutputFor(in);
        if (out == null) return false;
        FluidStack rubber = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        // The tank must hold at least 150 mB of compatible rubber, and the output must fit slot 1.
        if (!ModFluids.isCompatLiquidRubber(rubber.getFluid(), level.registryAccess()) || rubber.getAmount() < RUBBER_MB_PER_CABLE) {
            return false;
        }
        return canMergeIntoOutput(out);
    }

    private boolean canMergeIntoOutput(ItemStack toProduce) {
        ItemStack cur = getStackInSlot(1);
        if (cur.isEmpty()) return true;
        // Merging needs the same item and components and room below the stack limit, for example
        // 63 + 1 fits a 64 stack but 64 + 1 does not.
        return ItemStack.isSameItemSameComponents(cur, toProduce)
                && cur.getCount() + toProduce.getCount() <= cur.getMaxStackSize();
    }

    @Override
    protected void processRecipe() {
        ItemStack in = getStackInSlot(0);
        if (in.isEmpty()) return;
        ItemStack out = extruderOutputFor(in);
        if (out == null) return;
        FluidStack rubber = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        // The checks are repeated because this method does not rely on canProcess having just
        // passed.
        if (!ModFluids.isCompatLiquidRubber(rubber.getFluid(), level.registryAccess()) || rubber.getAmount() < RUBBER_MB_PER_CABLE) return;
        if (!canMergeIntoOutput(out)) return;

        // Input, rubber and output change in one transaction; any short extract or insert returns
        // without commit, so nothing is consumed.
        try (Transaction tx = Transaction.openRoot()) {
            int extIn = itemHandler.extract(0, ItemResource.of(in), 1, tx);
            int extFl = fluidTank.extract(0, FluidResource.of(rubber.getFluid()), RUBBER_MB_PER_CABLE, tx);
            if (extIn != 1 || extFl != RUBBER_MB_PER_CABLE) return;

            int ins = itemHandler.insert(1, ItemResource.of(out), out.getCount(), tx);
            if (ins != out.getCount()) return;

            tx.commit();
        }
    }

    public boolean tryFillFromRubberBucket(Player player, InteractionHand hand) {
        if (level == null || level.isClientSide()) return false;
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(ModTags.RUBBER_BUCKETS)) return false;
        FluidStack contained = FluidUtil.getFirstStackContained(stack);
        if (contained.isEmpty()) return false;
        if (!ModFluids.isCompatLiquidRubber(contained.getFluid(), level.registryAccess())) return false;

        // At most 1000 mB per bucket, and the whole amount must fit: at 15500 mB only 500 is free,
        // so a full bucket is refused and kept.
        int fillMb = Math.min(1000, contained.getAmount());
        if (fillMb <= 0) return false;
        int space = RUBBER_CAPACITY - fluidTank.getAmountAsInt(0);
        if (space < fillMb) return false;

        try (Transaction tx = Transaction.openRoot()) {
            // The mod's still rubber fluid is inserted, not the bucket's own fluid resource.
            if (fluidTank.insert(0, FluidResource.of(ModFluids.RUBBER_STILL.get()), fillMb, tx) != fillMb) {
                return false;
            }
            tx.commit();
        }

        // Creative players keep the bucket; others get an empty bucket in hand, in the inventory,
        // or dropped if the inventory is full.
        if (!player.getAbilities().instabuild) {
            ItemStack bucket = new ItemStack(Items.BUCKET);
            stack.shrink(1);
            if (stack.isEmpty()) {
                player.setItemInHand(hand, bucket);
            } else if (!player.getInventory().add(bucket)) {
                player.drop(bucket, false, Prediction.SERVER_ONLY);
            }
        }
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1f, 1f);
        return true;
    }

    public FluidStacksResourceHandler getFluidTank() {
        return fluidTank;
    }

    public ContainerData getFluidDisplayData() {
        return fluidDisplayData;
    }

    @Override
    public FluidStacksResourceHandler getFluidHandler() {
        return fluidTank;
    }

    @Override
    protected void appendIoChannels(List<MachineIoChannel> channels) {
        channels.add(MachineIoChannels.fluidIn("rubber", 0));
    }

    @Override
    public FluidStacksResourceHandler getIoFluidHandler(@Nullable Direction side) {
        // A closed face gets no handler.
        if (side != null && !isIoFluidFaceOpen(side)) {
            return null;
        }
        if (side == null) {
            // A null side means internal access with the unwrapped tank.
            return fluidTank;
        }
        return new MachineIoSideFluidHandler(fluidTank, side, this, 0, true, true);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        FluidStack fs = fluidTank.getResource(0).toStack(fluidTank.getAmountAsInt(0));
        // An empty tank writes no key, and loading treats a missing key as empty.
        if (!fs.isEmpty()) {
            output.store("Rubber", FluidStack.CODEC, fs);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        FluidStack fs = input.read("Rubber", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        if (!fs.isEmpty()) {
            try (Transaction tx = Transaction.openRoot()) {
                // Loading goes through the filtered insert, so the stored fluid must pass the
                // rubber check again.
                fluidTank.insert(0, FluidResource.of(fs.getFluid()), fs.getAmount(), tx);
                tx.commit();
            }
        }
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CableExtruderMenu(containerId, playerInventory, this);
    }
}
