/*
 * Converts Se received from panels into FE at a fixed tier ratio and hands the FE to neighbours
 * through an extract-only handler. Panels and cables fill seStorage through the insert-only
 * SolarInputView. Each server tick then moves up to maxSePerTick of it into feStorage inside one
 * transaction. Extractions through feOutput add to a per-tick counter that pushJournal keeps in
 * step with transactions. On some ticks a search over connected cables sums the panels' current
 * rates, and both figures reach the menu through dataAccess.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;
import BraneFen.transfer.solar.SolarEnergyHandler;
import BraneFen.world.block.SolarTransformerBlock;
import BraneFen.world.energy.EnergySupplierReporter;
import BraneFen.world.menu.SolarTransformerMenu;
import BraneFen.world.solar.SolarTier;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class SolarTransformerBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider, EnergySupplierReporter {
    private final SolarTier tier;
    private final int maxSePerTick;
    private final int fePerSe;
    /**
     * FE per tick that matches converting the full maxSePerTick. It is also feStorage's insert and
     * extract limit.
     */
    private final int maxFePerTick;
    private final SimpleEnergyHandler seStorage;
    private final SimpleEnergyHandler feStorage;
    private final SolarInputView solarInput = new SolarInputView();
    private int energySaveCooldown;
    private boolean energyDirty;
    private final EnergyHandler feOutput;

    private int syncedSe;
    private int syncedFe;
    private int syncedSeInput;
    private int syncedFeOutput;
    /**
     * FE extracted through feOutput during the current tick. serverTick copies it into
     * fePushedLastTick and zeroes it at the start of each tick.
     */
    private int fePushedThisTick;
    private int fePushedLastTick;
    /**
     * Summed generation of panels reachable over cables, refreshed only on the ticks picked in
     * serverTick.
     */
    private int connectedPanelSeGeneration;

    /**
     * Slots 0 to 5 are Se amount, Se capacity, FE amount, FE capacity, connected panel generation
     * and FE output. Index 5 takes the larger of this tick's and last tick's pushed FE, because
     * the this-tick counter is zeroed at tick start and may not yet hold the current tick's pulls.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            boolean client = level == null || level.isClientSide();
            return switch (index) {
                case 0 -> client ? syncedSe : seStorage.getAmountAsInt();
                case 1 -> seStorage.getCapacityAsInt();
                case 2 -> client ? syncedFe : feStorage.getAmountAsInt();
                case 3 -> feStorage.getCapacityAsInt();
                case 4 -> client ? syncedSeInput : connectedPanelSeGeneration;
                case 5 -> client ? syncedFeOutput : Math.max(fePushedThisTick, fePushedLastTick);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> syncedSe = value;
                case 2 -> syncedFe = value;
                case 4 -> syncedSeInput = value;
                case 5 -> syncedFeOutput = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public SolarTransformerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_TRANSFORMER.get(), pos, state);
        this.tier = SolarTransformerBlock.tierFor(state);
        this.maxSePerTick = tier.transformSePerTick();
        this.fePerSe = tier.fePerSe();
        this.maxFePerTick = maxSePerTick * fePerSe;
        this.seStorage = new SimpleEnergyHandler(tier.seBufferCapacity(), maxSePerTick, maxSePerTick) {
            @Override
            protected void onEnergyChanged(int previousAmount) {
                if (previousAmount != getAmountAsInt()) {
                    energyDirty = true;
                }
            }
        };
        this.feStorage = new SimpleEnergyHandler(tier.feBufferCapacity(), maxFePerTick, maxFePerTick) {
            @Override
            protected void onEnergyChanged(int previousAmount) {
                if (previousAmount != getAmountAsInt()) {
                    energyDirty = true;
                }
            }
        };
        this.feOutput = new EnergyHandler() {
            @Override
            public long getAmountAsLong() {
                return feStorage.getAmountAsLong();
            }

            @Override
            public long getCapacityAsLong() {
                return feStorage.getCapacityAsLong();
            }

            @Override
            public int insert(int amount, TransactionContext transaction) {
                return 0;
            }

            @Override
            public int extract(int amount, TransactionContext transaction) {
                int extracted = feStorage.extract(amount, transaction);
                if (extracted > 0) {
                    // Records the counter in the caller's transaction before adding to it, so a
                    // rollback returns fePushedThisTick to that value along with the FE.
                    pushJournal.updateSnapshots(transaction);
                    fePushedThisTick += extracted;
                }
                return extracted;
            }
        };
    }

    /**
     * Tracks only fePushedThisTick. Field initialisers run before the constructor body, so the
     * journal exists before feOutput can use it.
     */
    private final SnapshotJournal<Integer> pushJournal = new SnapshotJournal<>() {
        @Override
        protected Integer createSnapshot() {
            return fePushedThisTick;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            fePushedThisTick = snapshot;
        }
    };

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        fePushedLastTick = fePushedThisTick;
        fePushedThisTick = 0;
        // The mask 19 needs bits 0, 1 and 4 of the game time to be clear, so the search runs on
        // ticks 0, 4, 8, 12, 32, 36 and so on: four times in every 32 ticks.
        if ((level.getGameTime() & 19) == 0) {
            connectedPanelSeGeneration = sumConnectedPanelGeneration();
        }
        int seBefore = seStorage.getAmountAsInt();
        int feBefore = feStorage.getAmountAsInt();
        convertSeToFe();
        if (seBefore != seStorage.getAmountAsInt() || feBefore != feStorage.getAmountAsInt()) {
            energyDirty = true;
        }
        if (energyDirty && ++energySaveCooldown >= 600) {
            energyDirty = false;
            energySaveCooldown = 0;
            setChanged();
        }
    }

    private void convertSeToFe() {
        int seAvailable = seStorage.getAmountAsInt();
        if (seAvailable <= 0) {
            return;
        }
        // Example: with maxSePerTick 10, fePerSe 4, 25 Se stored and 30 FE of space, toConvert is
        // 10, feProduced 40 and feInsert 30. seUsed becomes 7 and feInsert ends at 28, so 7 Se
        // become 28 FE.
        int toConvert = Math.min(seAvailable, maxSePerTick);
        // Computed as a long so the product cannot overflow before it is capped to
        // Integer.MAX_VALUE.
        long feProducedLong = (long) toConvert * fePerSe;
        if (feProducedLong <= 0) {
            return;
        }
        int feProduced = (int) Math.min(feProducedLong, Integer.MAX_VALUE);
        int feSpace = feStorage.getCapacityAsInt() - feStorage.getAmountAsInt();
        if (feSpace <= 0) {
            return;
        }
        int feInsert = Math.min(feProduced, feSpace);
        // Rounds down to whole Se, but never below 1. With 3 FE of space and fePerSe 4, seUsed 1
        // asks for 4 FE, the insert returns less, and nothing converts until more space frees up.
        int seUsed = Math.max(1, feInsert / fePerSe);
        seUsed = Math.min(seUsed, toConvert);
        feInsert = seUsed * fePerSe;
        // Both moves share one root transaction. Returning before the commit rolls back whatever
        // already happened, so FE never appears without its Se being taken.
        try (Transaction tx = Transaction.openRoot()) {
            if (feStorage.insert(feInsert, tx) != feInsert) {
                return;
            }
            if (seStorage.extract(seUsed, tx) != seUsed) {
                return;
            }
            tx.commit();
        }
    }

    /**
     * Breadth-first search from this block through the six neighbours of each cable block entity.
     * Panels add their current rate and are not searched further, and anything else, other
     * transformers included, ends the branch. The visited set counts each panel once even when
     * several cables touch it. Positions in unloaded chunks are skipped.
     */
    private int sumConnectedPanelGeneration() {
        if (level == null) return 0;
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        visited.add(worldPosition);
        queue.add(worldPosition);
        int total = 0;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (!level.hasChunkAt(next) || !visited.add(next)) continue;
                BlockEntity be = level.getBlockEntity(next);
                if (be instanceof SolarPanelBlockEntity panel) {
                    total += panel.getCurrentGenerationPerTick();
                } else if (be instanceof SolarCableBlockEntity) {
                    queue.add(next);
                } else if (be instanceof SolarTransformerBlockEntity other && !other.worldPosition.equals(worldPosition)) {
                    // other transformers are not searched through
                }
            }
        }
        return total;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Se", seStorage.getAmountAsInt());
        output.putInt("Fe", feStorage.getAmountAsInt());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Each value is clamped to its buffer's capacity; a missing key loads as 0.
        seStorage.set(Math.min(input.getIntOr("Se", 0), seStorage.getCapacityAsInt()));
        feStorage.set(Math.min(input.getIntOr("Fe", 0), feStorage.getCapacityAsInt()));
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public SolarEnergyHandler getSolarInput() {
        return solarInput;
    }

    public SimpleEnergyHandler getFeEnergyStorage() {
        return feStorage;
    }

    public EnergyHandler getFeOutput() {
        return feOutput;
    }

    public SolarTier getTier() {
        return tier;
    }

    @Override
    public int energySuppliedThisTick() {
        return fePushedThisTick;
    }

    @Override
    public int energySuppliedLastTick() {
        return fePushedLastTick;
    }

    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SolarTransformerMenu(containerId, playerInventory, this);
    }

    /**
     * Insert-only view onto seStorage. Inserts still obey its capacity and its per-call limit of
     * maxSePerTick.
     */
    public final class SolarInputView implements SolarEnergyHandler {
        @Override
        public long getAmountAsLong() {
            return seStorage.getAmountAsLong();
        }

        @Override
        public long getCapacityAsLong() {
            return seStorage.getCapacityAsLong();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            return seStorage.insert(amount, transaction);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return 0;
        }
    }
}
