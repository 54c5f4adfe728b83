/*
 * Keeps one mast position for this cell, writes it to the block entity data under MasterPos and
 * mirrors it to clients. setMasterPos is the only setter, and the value reaches clients both in
 * the chunk sync tag and in the block update packet; every read falls back to BlockPos.ZERO when
 * the key is absent.
 */
package BraneFen.world.blockentity;

import BraneFen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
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

import org.jetbrains.annotations.Nullable;

/**
 * Remembers the mast block whose collision volume this invisible cell carries. {@link BlockPos#ZERO}
 * means no master.
 */
public class WindTurbineMastExtensionBlockEntity extends BlockEntity {
    private BlockPos masterPos = BlockPos.ZERO;

    public WindTurbineMastExtensionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WIND_TURBINE_MAST_EXTENSION.get(), pos, state);
    }

    public BlockPos getMasterPos() {
        return masterPos;
    }

    public void setMasterPos(BlockPos masterPos) {
        // A mutable position reused by the caller would keep changing after this call, so a frozen
        // copy is kept.
        this.masterPos = masterPos.immutable();
        // Marks the block entity dirty so the new master reaches the chunk save.
        setChanged();
        // Clients compute this cell's shape from the master, so they need the new position.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // asLong packs x, y and z into one long, and BlockPos.of unpacks it on load.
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
        // The chunk's initial sync tag carries the position, so a client loading the chunk knows
        // the master without any further update.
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
        // The packet is built from getUpdateTag, so the sendBlockUpdated call in setMasterPos
        // delivers the same MasterPos value.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
