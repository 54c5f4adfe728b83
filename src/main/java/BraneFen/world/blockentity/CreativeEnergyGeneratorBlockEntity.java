/*
 * Acts as an endless energy source. Every server tick it refills its buffer to Integer.MAX_VALUE
 * and offers the configured per-side amount to each neighbour's energy capability. Each side gets
 * its own root transaction, and the buffer extraction and supplied counter are committed only when
 * that neighbour accepted something. Amounts supplied this tick and last tick are kept for
 * reporting. Save-dirty marks go through DeferredBlockEntityDirty, which is ticked at the start of
 * every serverTick and flushed on removal.
 */
package BraneFen.world.blockentity;

import BraneFen.config.BraneFenConfig;
import BraneFen.registry.ModBlockEntities;
import BraneFen.world.energy.DeferredBlockEntityDirty;
import BraneFen.world.energy.EnergySupplierReporter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public class CreativeEnergyGeneratorBlockEntity extends BlockEntity implements TickingBlockEntity, EnergySupplierReporter {
    /**
     * Batches dirty marks instead of marking the block entity dirty on every energy change.
     */
    private final DeferredBlockEntityDirty energySave = new DeferredBlockEntityDirty(this);

    private static final int ENERGY_CAPACITY = Integer.MAX_VALUE;

    private final SimpleEnergyHandler energyStorage =
            new SimpleEnergyHandler(ENERGY_CAPACITY, 0, ENERGY_CAPACITY) {
                @Override
                protected void onEnergyChanged(int previousAmount) {
                    // Marks dirty only when the stored amount actually changed.
                    if (previousAmount != getAmountAsInt()) {
                        energySave.markDirty();
                    }
                }
            };

    private int energySuppliedThisTick;
    private int energySuppliedLastTick;

    public CreativeEnergyGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CREATIVE_ENERGY_GENERATOR.get(), pos, state);
        // Starts full so the first tick can supply at once.
        energyStorage.set(ENERGY_CAPACITY);
    }

    @Override
    public void serverTick() {
        energySave.tick();
        if (level == null || level.isClientSide()) {
            return;
        }

        // Rolled over before supplying, so the last-tick value holds the whole previous tick's
        // total.
        energySuppliedLastTick = energySuppliedThisTick;
        energySuppliedThisTick = 0;

        // Refilled before the loop, so each side can draw its full configured amount.
        if (energyStorage.getAmountAsInt() < ENERGY_CAPACITY) {
            energyStorage.set(ENERGY_CAPACITY);
        }

        for (Direction direction : Direction.values()) {
            // Asks the neighbour for its capability on the face that points back at this block.
            EnergyHandler target = level.getCapability(
                    Capabilities.Energy.BLOCK,
                    worldPosition.relative(direction),
                    direction.getOpposite()
            );

            if (target == null) {
                continue;
            }

            try (Transaction tx = Transaction.openRoot()) {
                // When nothing is inserted, the transaction closes without a commit, so nothing
                // changes for that side.
                int inserted = target.insert(BraneFenConfig.creativeGeneratorOutputPerSide(), tx);

                if (inserted > 0) {
                    energyStorage.extract(inserted, tx);
                    energySuppliedThisTick += inserted;
                    tx.commit();
                }
            }
        }
    }

    @Override
    public int energySuppliedThisTick() {
        return energySuppliedThisTick;
    }

    @Override
    public int energySuppliedLastTick() {
        return energySuppliedLastTick;
    }

    public SimpleEnergyHandler getEnergyStorage() {
        return energyStorage;
    }

    @Override
    public void setRemoved() {
        // Flushed before super.setRemoved so a pending dirty mark is still applied while the
        // entity is live.
        energySave.flush();
        super.setRemoved();
    }
}
