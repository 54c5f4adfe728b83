package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Remembers which coal steam generator owns this extension cell. Energy and fluid lookups on the
 * cell are answered by that master; {@link BlockPos#ZERO} means no master.
 */
public class CoalSteamGeneratorExtensionBlockEntity extends BlockEntity {
    private BlockPos masterPos = BlockPos.ZERO;

    public CoalSteamGeneratorExtensionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COAL_STEAM_GENERATOR_EXTENSION.get(), pos, state);
    }

    public BlockPos getMasterPos() {
        return masterPos;
    }

    public void setMasterPos(BlockPos masterPos) {
        this.masterPos = masterPos.immutable();
        setChanged();
        if (level != null && !level.isClientSide()) {
            // The owner decides what this cell exposes, so cached capabilities are dropped and
            // clients get the new master for their tooltips.
            level.invalidateCapabilities(worldPosition);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Nullable
    private CoalSteamGeneratorBlockEntity resolveMaster() {
        if (level == null || masterPos.equals(BlockPos.ZERO)) {
            return null;
        }
        return level.getBlockEntity(masterPos) instanceof CoalSteamGeneratorBlockEntity master ? master : null;
    }

    /**
     * A plain generator answers for its extensions as for itself, but not on the face toward the
     * generator, so its own push never lands back in its buffer. In a steam assembly only the
     * alternator energy port cell answers, on the two faces along the steam line.
     */
    @Nullable
    public SimpleEnergyHandler getEnergyStorageForSide(@Nullable Direction side) {
        CoalSteamGeneratorBlockEntity master = resolveMaster();
        if (master == null) {
            return null;
        }
        if (!master.isSteamMultiblockAssembly()) {
            return side != null && worldPosition.relative(side).equals(masterPos) ? null : master.getEnergyStorageForSide(side);
        }
        Direction toward = master.getSteamLineTowardAlternator();
        if (toward == null || !worldPosition.equals(master.getAlternatorEnergyPortPos())) {
            return null;
        }
        return CoalSteamGeneratorBlockEntity.allowsAssemblyEnergyAt(worldPosition, masterPos, toward, side)
                ? master.getEnergyStorage()
                : null;
    }

    /**
     * Same rule for fluid: a plain generator answers through its own sided handler, an assembly
     * only at the chimney fluid port cell.
     */
    @Nullable
    public FluidStacksResourceHandler getFluidTankForSide(@Nullable Direction side) {
        CoalSteamGeneratorBlockEntity master = resolveMaster();
        if (master == null) {
            return null;
        }
        if (!master.isSteamMultiblockAssembly()) {
            return master.getFluidTankForSide(side);
        }
        Direction toward = master.getSteamLineTowardAlternator();
        if (toward == null || !worldPosition.equals(master.getSteamChimneyFluidPortPos())) {
            return null;
        }
        return CoalSteamGeneratorBlockEntity.allowsAssemblyFluidAt(worldPosition, masterPos, toward, side)
                ? master.getFluidTankForSide(side)
                : null;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("MasterPos", masterPos.asLong());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        masterPos = BlockPos.of(input.getLongOr("MasterPos", BlockPos.ZERO.asLong()));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putLong("MasterPos", masterPos.asLong());
        return tag;
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        super.handleUpdateTag(input);
        masterPos = BlockPos.of(input.getLongOr("MasterPos", BlockPos.ZERO.asLong()));
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
