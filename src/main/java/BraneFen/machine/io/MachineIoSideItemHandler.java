/*
 * Per-face view of a machine's item slots, where each operation must pass three gates in order:
 * the base predicate for the slot, a face-wide lock, and the machine's per-slot IO configuration.
 * The lock comes from scanning every ITEM channel's mode on this face: any OUTPUT mode blocks
 * insertion into all slots, and any INPUT mode blocks extraction from all slots. Reads of resource
 * and amount go straight to the backing handler. Configuration is read through machine on every
 * call, so changes apply immediately.
 */
package BraneFen.machine.io;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class MachineIoSideItemHandler extends ItemStacksResourceHandler {
    private final ItemStacksResourceHandler backing;
    private final IntPredicate baseCanInsert;
    private final IntPredicate baseCanExtract;
    private final Direction side;
    private final MachineIoConfigurable machine;

    public MachineIoSideItemHandler(
            ItemStacksResourceHandler backing,
            IntPredicate baseCanInsert,
            IntPredicate baseCanExtract,
            Direction side,
            MachineIoConfigurable machine
    ) {
        // The slot count is fixed from backing.size() at construction.
        super(backing.size());
        this.backing = backing;
        this.baseCanInsert = baseCanInsert;
        this.baseCanExtract = baseCanExtract;
        this.side = side;
        this.machine = machine;
    }

    private boolean canInsert(int slot) {
        if (!baseCanInsert.test(slot)) {
            return false;
        }
        // Example: channel 0 is ITEM and set to OUTPUT on this side, so no slot here accepts
        // insertion even where allowsItemInsert would return true.
        if (faceLockedToExtractOnly()) {
            return false;
        }
        return machine.ioConfig().allowsItemInsert(side, slot, machine.ioChannels());
    }

    private boolean canExtract(int slot) {
        if (!baseCanExtract.test(slot)) {
            return false;
        }
        if (faceLockedToInsertOnly()) {
            return false;
        }
        return machine.ioConfig().allowsItemExtract(side, slot, machine.ioChannels());
    }

    private boolean faceLockedToInsertOnly() {
        return faceHasExplicitMode(MachineIoFaceMode.INPUT);
    }

    private boolean faceLockedToExtractOnly() {
        return faceHasExplicitMode(MachineIoFaceMode.OUTPUT);
    }

    private boolean faceHasExplicitMode(MachineIoFaceMode mode) {
        // Channel list position i is used as the channel index into config.get(side, i); channels
        // of other kinds are skipped. If one item channel on a face is INPUT and another is
        // OUTPUT, both locks hold and the face neither inserts nor extracts.
        List<MachineIoChannel> channels = machine.ioChannels();
        MachineIoConfig config = machine.ioConfig();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).kind() == MachineIoChannel.Kind.ITEM && config.get(side, i) == mode) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemResource getResource(int slot) {
        return backing.getResource(slot);
    }

    @Override
    public long getAmountAsLong(int slot) {
        return backing.getAmountAsLong(slot);
    }

    @Override
    public long getCapacityAsLong(int slot, ItemResource resource) {
        // Blocked insertion reports capacity equal to the current amount so the slot appears full.
        if (!canInsert(slot)) {
            return backing.getAmountAsLong(slot);
        }
        return backing.getCapacityAsLong(slot, resource);
    }

    @Override
    public boolean isValid(int slot, ItemResource resource) {
        return canInsert(slot) && backing.isValid(slot, resource);
    }

    @Override
    public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
        // Refused before reaching backing, so a rejected insert leaves the transaction unchanged.
        if (!canInsert(slot)) {
            return 0;
        }
        return backing.insert(slot, resource, amount, tx);
    }

    @Override
    public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
        if (!canExtract(slot)) {
            return 0;
        }
        return backing.extract(slot, resource, amount, tx);
    }
}
