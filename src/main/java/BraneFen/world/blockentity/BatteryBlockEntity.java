/*
 * Runs one battery block that joins with neighbouring batteries into a cluster, where the member
 * whose masterPos equals its own position holds the real energy and every other member forwards to
 * it. A new or freshly loaded entity sets needsForm, so its first server tick asks
 * BatteryMultiblock to rebuild. BatteryMultiblock then calls assignToCluster on each member with
 * the master position, member count and energy to keep. Energy changes only raise a flag, and the
 * master saves itself after a 600-tick delay. Menus read cluster state through an eight-slot
 * ContainerData that splits the long values into two int halves.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;
import BraneFen.world.battery.BatteryEnergyHandler;
import BraneFen.world.battery.BatteryTier;
import BraneFen.world.block.BatteryBlock;
import BraneFen.world.block.BatteryMultiblock;
import BraneFen.world.energy.EnergyCircuitCapabilityRefresh;
import BraneFen.world.energy.EnergySupplierReporter;
import BraneFen.world.menu.BatteryMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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

import org.jetbrains.annotations.Nullable;

public class BatteryBlockEntity extends BlockEntity implements TickingBlockEntity, MenuProvider, EnergySupplierReporter {

    /**
     * Null when the block state maps to no tier; the constructor then uses 100000 capacity and
     * 1000 io, and the display name uses the T1 key.
     */
    @Nullable
    private final BatteryTier tier;
    /**
     * Starts as this block's own position, so an unassigned block counts as its own master.
     */
    private BlockPos masterPos;
    private int memberCount = 1;
    private boolean structureValid;
    /**
     * True after construction and after loading, so the first server tick schedules a rebuild
     * instead of ticking energy.
     */
    private boolean needsForm = true;
    private final BatteryEnergyHandler energyStorage;
    private boolean energyDirty;
    private int energySaveCooldown;

    /**
     * Client-side copies written by dataAccess.set during menu sync; server reads bypass them.
     */
    private long syncedEnergy;
    private long syncedCapacity;
    private int syncedInput;
    private int syncedOutput;
    private int syncedMembers;
    private int syncedValid;

    /**
     * Slots 0/1 hold the low and high halves of energy and 2/3 those of capacity; for example
     * 5,000,000,000 energy becomes slot 0 = 705032704 and slot 1 = 1.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            boolean client = BatteryBlockEntity.this.level == null || BatteryBlockEntity.this.level.isClientSide();
            BatteryBlockEntity master = resolveMaster();
            // Any slot reads 0 when the master cannot be resolved, on either side.
            if (master == null) return 0;
            long energy = client ? syncedEnergy : master.energyStorage.getAmountAsLong();
            long capacity = client ? syncedCapacity : master.energyStorage.getCapacityAsLong();
            return switch (index) {
                case 0 -> (int) energy;
                case 1 -> (int) (energy >>> 32);
                case 2 -> (int) capacity;
                case 3 -> (int) (capacity >>> 32);
                case 4 -> client ? syncedInput : master.energyStorage.displayInputPerTick();
                case 5 -> client ? syncedOutput : master.energyStorage.displayOutputPerTick();
                case 6 -> client ? syncedMembers : master.memberCount;
                case 7 -> client ? syncedValid : (master.structureValid ? 1 : 0);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // The low half is masked with 0xffffffffL so a negative int does not sign-extend
                // over the high half already stored.
                case 0 -> syncedEnergy = (syncedEnergy & 0xffffffff00000000L) | (value & 0xffffffffL);
                case 1 -> syncedEnergy = (syncedEnergy & 0xffffffffL) | ((long) value << 32);
                case 2 -> syncedCapacity = (syncedCapacity & 0xffffffff00000000L) | (value & 0xffffffffL);
                case 3 -> syncedCapacity = (syncedCapacity & 0xffffffffL) | ((long) value << 32);
                case 4 -> syncedInput = value;
                case 5 -> syncedOutput = value;
                case 6 -> syncedMembers = value;
                case 7 -> syncedValid = value;
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 8;
        }
    };

    public BatteryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BATTERY.get(), pos, state);
        this.tier = BatteryBlock.tierFor(state);
        this.masterPos = pos.immutable();

        long cap = tier != null ? tier.capacityPerBlock() : 100_000L;
        long io = tier != null ? tier.ioPerBlock() : 1_000L;
        // The handler calls markEnergyDirty on changes; its game time reads 0 while the entity has
        // no level.
        this.energyStorage = new BatteryEnergyHandler(cap, io, this::markEnergyDirty);
        this.energyStorage.setGameTimeSource(() -> level != null ? level.getGameTime() : 0L);
    }

    private void markEnergyDirty() {
        this.energyDirty = true;
    }

    @Nullable
    public BatteryTier getTier() {
        return tier;
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public boolean isMaster() {
        return masterPos != null && masterPos.equals(this.worldPosition);
    }

    public BlockPos getMasterPos() {
        return masterPos;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isStructureValid() {
        return structureValid;
    }

    public long getEnergyAmount() {
        return energyStorage.getAmountAsLong();
    }

    @Override
    public int energySuppliedThisTick() {
        // Only the master reports supply, so a cluster is counted once rather than once per
        // member.
        if (!isMaster()) return 0;
        return energyStorage.outputThisTick();
    }

    @Override
    public int energySuppliedLastTick() {
        if (!isMaster()) return 0;
        return energyStorage.lastOutputPerTick();
    }

    @Nullable
    public BatteryBlockEntity resolveMaster() {
        // Without a level no lookup is possible, so only a self-master resolves.
        if (level == null || masterPos == null) return isMaster() ? this : null;
        if (isMaster()) return this;
        // Null if the stored master position holds no battery or that battery now points to
        // another master.
        if (level.getBlockEntity(masterPos) instanceof BatteryBlockEntity master && master.isMaster()) return master;
        return null;
    }

    @Nullable
    public EnergyHandler getEnergyStorage() {
        BatteryBlockEntity master = resolveMaster();
        if (master == null) return null;
        // Every member of the cluster exposes the master's single energy handler.
        return master.energyStorage;
    }

    public void assignToCluster(BlockPos newMaster, int members, long energyIfMaster) {
        this.masterPos = newMaster.immutable();
        // The member count is clamped to at least 1; an invalid count still sizes capacity but
        // gets io 0, so the stored energy is kept and clamped to [0, capacity] without being able
        // to move.
        this.memberCount = Math.max(1, members);
        this.structureValid = BatteryMultiblock.isValidMemberCount(memberCount);
        this.needsForm = false;
        if (isMaster() && tier != null) {
            if (structureValid) {
                energyStorage.reconfigure(tier.totalCapacity(memberCount), tier.totalIo(memberCount));
                energyStorage.set(Math.min(energyIfMaster, energyStorage.getCapacityAsLong()));
            } else {
                long capacity = tier.totalCapacity(memberCount);
                long kept = Math.min(Math.max(0L, energyIfMaster), capacity);
                energyStorage.reconfigure(capacity, 0L);
                energyStorage.set(kept);
            }
        } else {
            // Non-masters are emptied and shrunk to capacity 1, because their handler is never
            // exposed while a master resolves.
            energyStorage.set(0L);
            energyStorage.reconfigure(1L, 0L);
        }
        setChanged();
        if (level instanceof ServerLevel serverLevel) {
            // Neighbours must re-query capabilities, because getEnergyStorage now resolves to a
            // different master.
            serverLevel.invalidateCapabilities(worldPosition);
            EnergyCircuitCapabilityRefresh.scheduleAround(serverLevel, worldPosition);
        }
    }

    @Override
    public void serverTick() {
        if (level == null || level.isClientSide()) return;
        if (needsForm) {
            // Cleared before scheduling, so one load or placement triggers a single rebuild
            // request.
            needsForm = false;
            BatteryMultiblock.scheduleRebuild(level, worldPosition);
            return;
        }
        if (isMaster()) {
            energyStorage.beginTick();
            // The counter advances only while dirty and is not reset by further changes, so a save
            // lands about 600 ticks after the first unsaved change.
            if (energyDirty) {
                energySaveCooldown++;
                if (energySaveCooldown >= 600) {
                    energyDirty = false;
                    energySaveCooldown = 0;
                    setChanged();
                }
            }
        }
    }

    public Component getDisplayName() {
        String key = switch (tier) {
            case null -> "block.electrical_power.battery_t1";
            case T1 -> "block.electrical_power.battery_t1";
            case T2 -> "block.electrical_power.battery_t2";
            case T3 -> "block.electrical_power.battery_t3";
        };
        return Component.translatable(key);
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu is built on the master so any member opens the whole cluster's view; null
        // leaves the menu unopened.
        BatteryBlockEntity master = resolveMaster();
        if (master == null) return null;
        return new BatteryMenu(containerId, playerInventory, master);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("MasterPos", masterPos.asLong());
        output.putInt("MemberCount", memberCount);
        output.putBoolean("StructureValid", structureValid);
        // Every member saves its master link, but only the master writes energy.
        if (isMaster()) energyStorage.serialize(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing data makes the block its own single-member master, with validity derived from
        // that count.
        masterPos = BlockPos.of(input.getLongOr("MasterPos", worldPosition.asLong()));
        memberCount = Math.max(1, input.getIntOr("MemberCount", 1));
        structureValid = input.getBooleanOr("StructureValid", BatteryMultiblock.isValidMemberCount(memberCount));
        if (isMaster() && tier != null) {
            if (structureValid) {
                // Capacity is reconfigured before deserializing so the loaded amount fits the
                // cluster size; the invalid branch then clamps the amount to the io-0 capacity.
                energyStorage.reconfigure(tier.totalCapacity(memberCount), tier.totalIo(memberCount));
                energyStorage.deserialize(input);
            } else {
                energyStorage.reconfigure(tier.totalCapacity(memberCount), 0L);
                energyStorage.deserialize(input);
                long kept = Math.min(energyStorage.getAmountAsLong(), energyStorage.getCapacityAsLong());
                energyStorage.set(kept);
            }
        }
        // Re-check the cluster on the next server tick.
        needsForm = true;
    }
}
