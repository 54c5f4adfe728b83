/*
 * Contract between a block entity and the I/O tooling. The machine supplies its channel list, its
 * live MachineIoConfig and its per-side handlers. The default methods turn tool clicks into mode
 * changes, report whether a side is open and check the redstone gate for automatic transfer. A
 * channel's position in ioChannels() is its index in the config and in saved keys, so the list
 * order has to stay stable across saves.
 */
package BraneFen.machine.io;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

import org.jetbrains.annotations.Nullable;

/** Block entities that support channel I/O configuration via the I/O tool. */
public interface MachineIoConfigurable {

    List<MachineIoChannel> ioChannels();

    MachineIoConfig ioConfig();

    void setIoFaceMode(Direction face, int channelIndex, MachineIoFaceMode mode);

    void markIoChanged();

    /**
     * Applies I/O tool click for this face and channel. Returns the selected channel index.
     */
    default int applyIoCycle(Direction face, int activeChannelIndex) {
        List<MachineIoChannel> channels = ioChannels();
        if (channels.isEmpty() || !isIoFaceConfigurable(face)) {
            return activeChannelIndex;
        }
        // The cycle works on a copy. Copying the result back into the live config keeps the same
        // object returned by ioConfig(), and markIoChanged then signals the change.
        MachineIoCycleLogic.Result result = MachineIoCycleLogic.click(
                ioConfig(),
                face,
                activeChannelIndex,
                channels.size());
        ioConfig().copyFrom(result.config());
        markIoChanged();
        // The returned index is wrapped into range, so 5 with 4 channels becomes 1.
        return result.activeChannelIndex();
    }

    /** Default: all six faces. Override to restrict. */
    default Set<Direction> configurableIoFaces() {
        return EnumSet.allOf(Direction.class);
    }

    default boolean isIoFaceConfigurable(Direction face) {
        return configurableIoFaces().contains(face);
    }

    /** Side-specific item handler for automation; null by default. */
    @Nullable
    default ItemStacksResourceHandler getIoItemHandler(@Nullable Direction side) {
        // With this default, MachineIoAutoTransfer skips every face, so a machine has to override
        // it to take part in automatic transfer.
        return null;
    }

    /** Side-specific fluid handler for automation; null by default. */
    @Nullable
    default FluidStacksResourceHandler getIoFluidHandler(@Nullable Direction side) {
        return null;
    }

    default boolean isIoItemFaceOpen(@Nullable Direction side) {
        // A null side means unsided access and counts as open. Faces outside configurableIoFaces
        // are closed.
        if (side == null) {
            return true;
        }
        if (!isIoFaceConfigurable(side)) {
            return false;
        }
        return ioConfig().isItemFaceOpen(side, ioChannels());
    }

    default boolean isIoFluidFaceOpen(@Nullable Direction side) {
        if (side == null) {
            return true;
        }
        if (!isIoFaceConfigurable(side)) {
            return false;
        }
        return ioConfig().isFluidFaceOpen(side, ioChannels());
    }

    /** Whether this machine pulls inputs from neighbors each tick (server). */
    default boolean isAutoInputEnabled() {
        return true;
    }

    default boolean isAutoOutputEnabled() {
        return true;
    }

    default void setAutoInputEnabled(boolean enabled) {}

    default void setAutoOutputEnabled(boolean enabled) {}

    default MachineRedstoneMode redstoneMode() {
        return MachineRedstoneMode.IGNORED;
    }

    default void setRedstoneMode(MachineRedstoneMode mode) {}

    default boolean isRedstoneOperationAllowed(@Nullable Level level, BlockPos pos) {
        if (level == null) {
            return false;
        }
        // A missing level blocks operation. Otherwise the mode decides, based on whether the block
        // receives a redstone signal from any neighbor.
        return redstoneMode().allows(level.hasNeighborSignal(pos));
    }
}
