/*
 * Keeps a one-slot buffer of one chosen fluid topped up to 64,000 mB on each server tick, then
 * offers up to 250 mB of it to the first adjacent fluid handler that takes it. A filled bucket
 * chooses the fluid and an empty bucket clears it; each change drains the buffer and refills it
 * inside one transaction. The internalInsert flag gates the tank's insert so that only this
 * class's own refills succeed. It is set only around those calls and reset in finally blocks. Only
 * the chosen fluid is saved, and loading rebuilds a full buffer from it.
 */
package BraneFen.world.blockentity;

import BraneFen.network.FluidPipeVisualNetwork;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.block.V2FluidPipeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class CreativeFluidTankBlockEntity extends BlockEntity implements TickingBlockEntity {
    /**
     * Buffer capacity in millibuckets and also the level every refill tops up to, so a new
     * selection or a load starts full.
     */
    private static final int BUFFER_MB = 64_000;

    /**
     * Fluid the tank regenerates; EMPTY means idle, and then serverTick neither refills nor
     * pushes.
     */
    private FluidResource selected = FluidResource.EMPTY;
    /**
     * True only while this class itself calls tank.insert; the finally blocks reset it so an
     * exception cannot leave outside inserts enabled.
     */
    private boolean internalInsert;
    private final FluidStacksResourceHandler tank = new FluidStacksResourceHandler(1, BUFFER_MB) {
        // External handlers cannot fill the tank; only this block entity refills it.
        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            if (!internalInsert) {
                return 0;
            }
            return super.insert(index, resource, amount, transaction);
        }

        @Override
        protected void onContentsChanged(int index, FluidStack previousContents) {
            // Marks the block entity dirty on every slot change, whichever caller made it, so the
            // chunk gets saved.
            CreativeFluidTankBlockEntity.this.setChanged();
        }
    };

    public CreativeFluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CREATIVE_FLUID_TANK.get(), pos, state);
    }

    @Override
    public void setRemoved() {
        // Runs only server-side and only when the pipe network allows mutation; each of the six
        // neighbours that is a V2FluidPipeBlock has its component refreshed before removal
        // completes.
        if (level instanceof ServerLevel serverLevel && FluidPipeVisualNetwork.canMutateNetwork(serverLevel)) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbor = worldPosition.relative(direction);
                if (serverLevel.getBlockState(neighbor).getBlock() instanceof V2FluidPipeBlock) {
                    FluidPipeVisualNetwork.refreshComponent(serverLevel, neighbor);
                }
            }
        }
        super.setRemoved();
    }

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        if (selected.isEmpty()) {
            return;
        }
        // Example: after a 250 mB push the tank holds 63,750, so the next tick inserts 250 to
        // reach 64,000 again; when already full, no insert happens and the empty transaction is
        // simply committed.
        try (Transaction transaction = Transaction.openRoot()) {
            int cur = tank.getAmountAsInt(0);
            if (cur < BUFFER_MB) {
                internalInsert = true;
                try {
                    tank.insert(0, selected, BUFFER_MB - cur, transaction);
                } finally {
                    internalInsert = false;
                }
            }
            transaction.commit();
        }
        // Push runs after the refill, so the buffer is full when offered.
        pushToNeighbors();
    }

    private void pushToNeighbors() {
        if (level == null) {
            return;
        }
        // Reads what the tank actually holds rather than the selection.
        FluidResource resource = tank.getResource(0);
        if (resource.isEmpty() || tank.getAmountAsInt(0) <= 0) {
            return;
        }

        // Directions are tried in Direction.values() order and the method returns after the first
        // full transfer, so at most one neighbour receives fluid per tick.
        for (Direction direction : Direction.values()) {
            ResourceHandler<FluidResource> target = level.getCapability(
                    Capabilities.Fluid.BLOCK,
                    worldPosition.relative(direction),
                    direction.getOpposite()
            );
            if (target == null) {
                continue;
            }

            try (Transaction transaction = Transaction.openRoot()) {
                int maxTransfer = Math.min(250, tank.getAmountAsInt(0));
                // The neighbour inserts first, which gives the amount to extract. Commit happens
                // only if the extract matches exactly; otherwise the transaction closes
                // uncommitted, both moves are undone, and the next direction is tried.
                int inserted = target.insert(resource, maxTransfer, transaction);
                if (inserted <= 0) {
                    continue;
                }
                int extracted = tank.extract(0, resource, inserted, transaction);
                if (extracted == inserted) {
                    transaction.commit();
                    setChanged();
                    return;
                }
            }
        }
    }

    /**
     * Server-side only; accepts only a BucketItem other than the empty bucket whose contents
     * resolve to a non-empty fluid, and returns true once the selection has changed.
     */
    public boolean tryConfigureFromHeldFluid(Player player, InteractionHand hand) {
        if (level == null || level.isClientSide()) {
            return false;
        }

        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || stack.is(Items.BUCKET)) {
            return false;
        }

        boolean filledBucket = stack.getItem() instanceof BucketItem;
        if (!filledBucket) {
            return false;
        }

        FluidStack contained = FluidUtil.getFirstStackContained(stack);
        if (contained.isEmpty()) {
            return false;
        }

        FluidResource next = FluidResource.of(contained.getFluid());
        if (next.isEmpty()) {
            return false;
        }

        // The old contents are fully extracted and the new fluid inserted to capacity in one
        // transaction, so the switch happens all at once.
        selected = next;
        try (Transaction transaction = Transaction.openRoot()) {
            FluidResource cur = tank.getResource(0);
            if (!cur.isEmpty()) {
                tank.extract(0, cur, tank.getAmountAsInt(0), transaction);
            }
            internalInsert = true;
            try {
                tank.insert(0, next, BUFFER_MB, transaction);
            } finally {
                internalInsert = false;
            }
            transaction.commit();
        }

        // Without instabuild, one filled bucket is used up and an empty bucket is returned: to the
        // hand if the stack ran out, otherwise to the inventory, and dropped if the inventory is
        // full.
        if (!player.getAbilities().instabuild) {
            ItemStack empty = new ItemStack(Items.BUCKET);
            stack.shrink(1);
            if (stack.isEmpty()) {
                player.setItemInHand(hand, empty);
            } else if (!player.getInventory().add(empty)) {
                player.drop(empty, false, Prediction.SERVER_ONLY);
            }
        }

        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.9F, 1.0F);
        return true;
    }

    /**
     * Returns false when nothing is selected; otherwise it clears the selection and drains the
     * tank, leaving the held item as it is.
     */
    public boolean tryClearWithEmptyBucket(Player player) {
        if (level == null || level.isClientSide()) {
            return false;
        }
        if (selected.isEmpty()) {
            return false;
        }
        selected = FluidResource.EMPTY;
        try (Transaction transaction = Transaction.openRoot()) {
            FluidResource cur = tank.getResource(0);
            if (!cur.isEmpty()) {
                tank.extract(0, cur, tank.getAmountAsInt(0), transaction);
            }
            transaction.commit();
        }
        setChanged();
        level.playSound(null, worldPosition, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.9F, 1.0F);
        return true;
    }

    public FluidStacksResourceHandler getFluidTank() {
        return tank;
    }

    /**
     * Callers get null instead of EMPTY.
     */
    public @Nullable FluidResource getSelectedFluid() {
        return selected.isEmpty() ? null : selected;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Only the fluid type is written, as a 1 mB stack; nothing is written without a selection,
        // and the tank amount is never saved.
        FluidStack fs = selected.isEmpty() ? FluidStack.EMPTY : selected.toStack(1);
        if (!fs.isEmpty()) {
            output.store("SelectedFluid", FluidStack.CODEC, fs);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        FluidStack fs = input.read("SelectedFluid", FluidStack.CODEC).orElse(FluidStack.EMPTY);
        if (fs.isEmpty()) {
            selected = FluidResource.EMPTY;
        } else {
            selected = FluidResource.of(fs.getFluid());
        }
        // Whatever the tank held is drained and, if a fluid is selected, refilled to 64,000, so a
        // loaded tank always starts full of its selection.
        try (Transaction transaction = Transaction.openRoot()) {
            FluidResource cur = tank.getResource(0);
            if (!cur.isEmpty()) {
                tank.extract(0, cur, tank.getAmountAsInt(0), transaction);
            }
            if (!selected.isEmpty()) {
                internalInsert = true;
                try {
                    tank.insert(0, selected, BUFFER_MB, transaction);
                } finally {
                    internalInsert = false;
                }
            }
            transaction.commit();
        }
    }
}
