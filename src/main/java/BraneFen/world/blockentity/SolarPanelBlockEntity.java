/*
 * Generates energy each server tick into a bounded seStorage buffer, at a day, night or zero rate
 * chosen from sky access and the sky light above the block. It then offers the buffer to the solar
 * energy capability of each of the six neighbours. Marking for save is deferred until 600 ticks
 * after energy first changes. Outside code draws energy through an extract-only handler, and a
 * menu reads three values through dataAccess, which on the client returns copies written by set.
 */
package BraneFen.world.blockentity;

import BraneFen.capability.ModCapabilities;
import BraneFen.registry.ModBlockEntities;
import BraneFen.transfer.solar.SolarEnergyHandler;
import BraneFen.world.block.SolarPanelBlock;
import BraneFen.world.menu.SolarPanelMenu;
import BraneFen.world.solar.SolarTier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public class SolarPanelBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider {
    private final SolarTier tier;
    private final int dayGenerationPerTick;
    private final int seBufferCapacity;
    private final SimpleEnergyHandler seStorage;
    /**
     * Rate chosen on the latest server tick: 0 until the first tick and whenever the sky above is
     * blocked. Transformers sum this value from the panels they reach over cables.
     */
    private int currentGenerationPerTick;
    private int syncedSe;
    private int syncedProduction;
    /**
     * Counts ticks spent dirty. setChanged runs when it reaches 600, about thirty seconds, so a
     * steady change in energy does not mark the block for saving every tick.
     */
    private int energySaveCooldown;
    private boolean energyDirty;

    /**
     * Handed to neighbours. insert always returns 0, so energy can only be drawn out, within
     * seStorage's per-call extract limit.
     */
    private final SolarEnergyHandler solarOutput = new SolarEnergyHandler() {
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
            return 0;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return seStorage.extract(amount, transaction);
        }
    };

    /**
     * Slots are 0 for the buffer amount, 1 for capacity and 2 for current production. On the
     * server, get reads live values; on the client, or with no level, it returns the synced
     * copies. set ignores index 1 because capacity is fixed by the tier.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            boolean client = level == null || level.isClientSide();
            return switch (index) {
                case 0 -> client ? syncedSe : seStorage.getAmountAsInt();
                case 1 -> seBufferCapacity;
                case 2 -> client ? syncedProduction : currentGenerationPerTick;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> syncedSe = value;
                case 2 -> syncedProduction = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    };

    public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_PANEL.get(), pos, state);
        this.tier = SolarPanelBlock.tierFor(state);
        this.dayGenerationPerTick = tier.generationPerTick();
        this.seBufferCapacity = tier.panelSeBufferCapacity();
        int maxInsert = tier.maxGenerationPerTick();
        // The insert and extract limits both equal the tier's maximum generation per tick, which
        // also caps each push offer.
        this.seStorage = new SimpleEnergyHandler(seBufferCapacity, maxInsert, maxInsert) {
            @Override
            protected void onEnergyChanged(int previousAmount) {
                if (previousAmount != getAmountAsInt()) {
                    energyDirty = true;
                }
            }
        };
    }

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Stored every tick, including 0, so transformers and the menu see the current rate. When
        // the buffer is nearly full, the insert may accept less than the rate and the rest is
        // dropped.
        currentGenerationPerTick = generationPerTickNow();
        if (currentGenerationPerTick > 0) {
            try (Transaction tx = Transaction.openRoot()) {
                seStorage.insert(currentGenerationPerTick, tx);
                tx.commit();
            }
        }
        // Runs even when nothing was generated, so stored energy still drains to neighbours at
        // night or under a roof.
        pushSolarEnergy();
        // Once energy changes, the flag stays set and the counter advances every tick. After 600
        // ticks the block is marked and both reset, so a panel that changes constantly is marked
        // at most once per 600 ticks.
        if (energyDirty && ++energySaveCooldown >= 600) {
            energyDirty = false;
            energySaveCooldown = 0;
            setChanged();
        }
    }

    private int generationPerTickNow() {
        if (level == null || !hasClearSky()) {
            return 0;
        }
        return isDaytime() ? dayGenerationPerTick : tier.nightGenerationPerTick();
    }

    private boolean hasClearSky() {
        return level != null && level.canSeeSky(worldPosition.above());
    }

    private boolean isDaytime() {
        if (level == null) {
            return false;
        }
        // Uses sky light one block above, darkened by the time of day, on a scale of 0 to 15. A
        // value of 12 or more gives the day rate; anything lower gives the night rate.
        return level.getBrightness(LightLayer.SKY, worldPosition.above()) - level.getSkyDarken() >= 12;
    }

    private void pushSolarEnergy() {
        if (level == null || seStorage.getAmountAsInt() <= 0) {
            return;
        }
        for (Direction direction : Direction.values()) {
            // Checked again on each pass because every successful push lowers the buffer.
            if (seStorage.getAmountAsInt() <= 0) {
                return;
            }
            BlockPos neighborPos = worldPosition.relative(direction);
            // Asked for on the neighbour's face that touches this panel, so a neighbour that
            // exposes the capability only on some sides is respected.
            SolarEnergyHandler target = level.getCapability(
                    ModCapabilities.SOLAR_ENERGY, neighborPos, direction.getOpposite());
            if (target == null) {
                continue;
            }
            try (Transaction tx = Transaction.openRoot()) {
                // Example: with 50 stored and a cap of 20, the offer is 20; if the target takes
                // 15, then 15 is extracted and committed. Leaving the try without a commit,
                // including through continue, rolls back only this direction's transaction.
                int offer = Math.min(seStorage.getAmountAsInt(), tier.maxGenerationPerTick());
                if (offer <= 0) {
                    continue;
                }
                int inserted = target.insert(offer, tx);
                // Commits only when the buffer gives up exactly what the target took. The offer is
                // capped at the per-call extract limit, so the extract can cover any acceptance.
                if (inserted > 0 && seStorage.extract(inserted, tx) == inserted) {
                    tx.commit();
                }
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Se", seStorage.getAmountAsInt());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Clamped so a stored value above this tier's capacity cannot overfill the buffer. A
        // missing key loads as 0.
        seStorage.set(Math.min(input.getIntOr("Se", 0), seBufferCapacity));
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public SolarEnergyHandler getSolarHandler() {
        return solarOutput;
    }

    public SolarTier getTier() {
        return tier;
    }

    public int getCurrentGenerationPerTick() {
        return currentGenerationPerTick;
    }

    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SolarPanelMenu(containerId, playerInventory, this);
    }
}
