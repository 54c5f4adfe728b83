/*
 * Builds the ordered channel lists that machines expose. A channel's position in the list becomes
 * the channel index that MachineIoConfig stores modes under.
 */
package BraneFen.machine.io;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/** Builders for channel lists from machine slot / tank layouts. */
public final class MachineIoChannels {
    private MachineIoChannels() {}

    /**
     * @param slotCount        total item slots on the machine
     * @param processorSlot    slot index for the processor (excluded from I/O)
     * @param canInsert        slots that accept automation insert
     * @param canExtract       slots that allow extract
     */
    public static List<MachineIoChannel> fromItemSlots(
            int slotCount,
            int processorSlot,
            IntPredicate canInsert,
            IntPredicate canExtract) {
        List<MachineIoChannel> channels = new ArrayList<>();
        for (int slot = 0; slot < slotCount; slot++) {
            // The processor slot, and any slot that allows neither insert nor extract, gets no
            // channel.
            if (slot == processorSlot) {
                continue;
            }
            boolean insert = canInsert.test(slot);
            boolean extract = canExtract.test(slot);
            if (!insert && !extract) {
                continue;
            }
            String id = "item_" + slot;
            String key;
            // The first input-only slot gets the plain item_in key, and later ones get a slot
            // suffix. Example: input-only slots 0 and 1 produce item_in and item_in_1. Output-only
            // slots follow the same rule with item_out.
            if (insert && !extract) {
                String base = "gui.electrical_power.io.channel.item_in";
                key = channels.stream().anyMatch(c -> c.translationKey().equals(base))
                        ? base + "_" + slot
                        : base;
            } else if (extract && !insert) {
                String base = "gui.electrical_power.io.channel.item_out";
                key = channels.stream().anyMatch(c -> c.translationKey().equals(base))
                        ? base + "_" + slot
                        : base;
            } else {
                // Slots that allow both directions are labeled by slot number alone.
                key = "gui.electrical_power.io.channel.item_" + slot;
            }
            channels.add(MachineIoChannel.item(id, slot, key));
        }
        // The returned list is unmodifiable, so callers cannot reorder channels after building.
        return List.copyOf(channels);
    }

    /**
     * Fluid channels take a caller-chosen id, and every tank built by the same factory shares one
     * translation key.
     */
    public static MachineIoChannel fluidIn(String id, int tankIndex) {
        return MachineIoChannel.fluid(id, tankIndex, "gui.electrical_power.io.channel.fluid_in");
    }

    public static MachineIoChannel fluidOut(String id, int tankIndex) {
        return MachineIoChannel.fluid(id, tankIndex, "gui.electrical_power.io.channel.fluid_out");
    }

    public static MachineIoChannel fluid(String id, int tankIndex) {
        return MachineIoChannel.fluid(id, tankIndex, "gui.electrical_power.io.channel.fluid");
    }
}
