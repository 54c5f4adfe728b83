/*
 * Moves items automatically between a machine and the blocks next to it, on the server only. tick
 * checks the level, the items argument and the machine's redstone gate, then runs pushOutputs
 * before pullInputs. Each phase looks up the neighbor's item capability per face and pairs it with
 * the machine's side handler for that face. It moves at most one item per tick per phase. Every
 * move runs in one root transaction that inserts first and extracts second, and commits only when
 * both steps move something.
 */
package BraneFen.machine.io;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Server-side automatic item I/O between a machine and its neighbors. */
public final class MachineIoAutoTransfer {
    /**
     * These are budgets per tick and per phase, so a machine moves at most one item out and one
     * item in each tick.
     */
    private static final int MAX_AUTO_INPUT_PER_TICK = 1;
    private static final int MAX_AUTO_OUTPUT_PER_TICK = 1;

    private MachineIoAutoTransfer() {}

    public static void tick(BlockEntity be, MachineIoConfigurable machine, ItemStacksResourceHandler items) {
        // Client levels, unplaced block entities and a null items argument stop the tick here. The
        // transfer itself goes through getIoItemHandler, not through items.
        if (be.getLevel() == null || be.getLevel().isClientSide() || items == null) {
            return;
        }
        // A failed redstone check blocks both directions at once.
        if (!machine.isRedstoneOperationAllowed(be.getLevel(), be.getBlockPos())) {
            return;
        }
        if (machine.isAutoOutputEnabled()) {
            pushOutputs(be, machine);
        }
        if (machine.isAutoInputEnabled()) {
            pullInputs(be, machine);
        }
    }

    private static void pushOutputs(BlockEntity be, MachineIoConfigurable machine) {
        Level level = be.getLevel();
        BlockPos pos = be.getBlockPos();
        List<MachineIoChannel> channels = machine.ioChannels();
        int remaining = MAX_AUTO_OUTPUT_PER_TICK;
        // Channel order sets priority. The first item channel that finds an OUTPUT face and an
        // accepting neighbor uses up the budget, and later channels are not tried that tick.
        for (int c = 0; c < channels.size() && remaining > 0; c++) {
            MachineIoChannel ch = channels.get(c);
            if (ch.kind() != MachineIoChannel.Kind.ITEM) {
                continue;
            }
            int slot = ch.index();
            for (Direction face : machine.configurableIoFaces()) {
                if (remaining <= 0) {
                    break;
                }
                // Only faces explicitly set to OUTPUT push; AUTO allows extraction but does not
                // trigger pushing.
                if (machine.ioConfig().get(face, c) != MachineIoFaceMode.OUTPUT) {
                    continue;
                }
                var sideHandler = machine.getIoItemHandler(face);
                if (sideHandler == null) {
                    continue;
                }
                ResourceHandler<ItemResource> neighbor = level.getCapability(
                        Capabilities.Item.BLOCK,
                        pos.relative(face),
                        face.getOpposite());
                // Skips missing neighbors and neighbors that resolve to a handler this machine
                // returns for any face, so the machine does not feed its own handlers.
                if (neighbor == null || neighbor == sideHandler || isSelfHandler(machine, neighbor)) {
                    continue;
                }
                remaining -= tryPushFromSlot(sideHandler, neighbor, slot, remaining);
            }
        }
    }

    private static void pullInputs(BlockEntity be, MachineIoConfigurable machine) {
        Level level = be.getLevel();
        BlockPos pos = be.getBlockPos();
        List<MachineIoChannel> channels = machine.ioChannels();
        int remaining = MAX_AUTO_INPUT_PER_TICK;
        // Faces are the outer loop here, the reverse of pushOutputs, so the first face that pulls
        // an item wins over later faces.
        for (Direction face : machine.configurableIoFaces()) {
            if (remaining <= 0) {
                break;
            }
            var sideHandler = machine.getIoItemHandler(face);
            if (sideHandler == null) {
                continue;
            }
            ResourceHandler<ItemResource> neighbor = level.getCapability(
                    Capabilities.Item.BLOCK,
                    pos.relative(face),
                    face.getOpposite());
            if (neighbor == null || neighbor == sideHandler || isSelfHandler(machine, neighbor)) {
                continue;
            }
            for (int c = 0; c < channels.size() && remaining > 0; c++) {
                MachineIoChannel ch = channels.get(c);
                if (ch.kind() != MachineIoChannel.Kind.ITEM) {
                    continue;
                }
                // Only explicit INPUT faces pull; AUTO allows insertion but does not start a pull.
                if (machine.ioConfig().get(face, c) != MachineIoFaceMode.INPUT) {
                    continue;
                }
                remaining -= tryPullIntoSlot(neighbor, sideHandler, ch.index(), remaining);
            }
        }
    }

    /**
     * Offers up to maxPush of the slot's resource to the neighbor, then extracts exactly what the
     * neighbor accepted. Example: the slot holds 16 and maxPush is 1; the neighbor accepts 1, so 1
     * is extracted and committed.
     */
    private static int tryPushFromSlot(
            ItemStacksResourceHandler sideHandler,
            ResourceHandler<ItemResource> neighbor,
            int slot,
            int maxPush) {
        if (maxPush <= 0) {
            return 0;
        }
        ItemResource res = sideHandler.getResource(slot);
        int amount = sideHandler.getAmountAsInt(slot);
        if (res.isEmpty() || amount <= 0) {
            return 0;
        }
        int want = Math.min(amount, maxPush);
        // Returning before commit closes the transaction uncommitted, which rolls back the
        // neighbor insert when extraction moves nothing.
        try (Transaction tx = Transaction.openRoot()) {
            int moved = neighbor.insert(res, want, tx);
            if (moved <= 0) {
                return 0;
            }
            int extracted = sideHandler.extract(slot, res, moved, tx);
            if (extracted <= 0) {
                return 0;
            }
            tx.commit();
            return extracted;
        }
    }

    private static int tryPullIntoSlot(
            ResourceHandler<ItemResource> neighbor,
            ItemStacksResourceHandler sideHandler,
            int slot,
            int maxPull) {
        if (maxPull <= 0) {
            return 0;
        }
        // Scans the neighbor's slots in order and stops at the first one that actually moves
        // items. Resources that this machine slot rejects through isValid are skipped before any
        // transaction opens.
        int size = neighbor.size();
        for (int i = 0; i < size; i++) {
            ItemResource res = neighbor.getResource(i);
            int amount = neighbor.getAmountAsInt(i);
            if (res.isEmpty() || amount <= 0 || !sideHandler.isValid(slot, res)) {
                continue;
            }
            int want = Math.min(amount, maxPull);
            try (Transaction tx = Transaction.openRoot()) {
                int inserted = sideHandler.insert(slot, res, want, tx);
                if (inserted <= 0) {
                    // Continuing out of the try block closes the transaction uncommitted, which
                    // undoes a partial insert before the next neighbor slot is tried.
                    continue;
                }
                int extracted = neighbor.extract(i, res, inserted, tx);
                if (extracted <= 0) {
                    continue;
                }
                tx.commit();
                return extracted;
            }
        }
        return 0;
    }

    /**
     * Compares by identity against the handler returned for each of the six faces, including faces
     * that are not configurable.
     */
    private static boolean isSelfHandler(MachineIoConfigurable machine, Object handler) {
        for (Direction face : Direction.values()) {
            if (handler == machine.getIoItemHandler(face)) {
                return true;
            }
        }
        return false;
    }
}
