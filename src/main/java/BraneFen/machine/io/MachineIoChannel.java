/*
 * Immutable description of one configurable I/O channel: kind says whether index is an item slot
 * or a fluid tank index, and each factory fixes the kind.
 */
package BraneFen.machine.io;

/** One configurable input/output path on a machine (per slot or tank). */
public record MachineIoChannel(
        String id,
        Kind kind,
        int index,
        String translationKey) {

    public enum Kind {
        ITEM,
        FLUID
    }

    public static MachineIoChannel item(String id, int slot, String translationKey) {
        return new MachineIoChannel(id, Kind.ITEM, slot, translationKey);
    }

    public static MachineIoChannel fluid(String id, int tankIndex, String translationKey) {
        return new MachineIoChannel(id, Kind.FLUID, tankIndex, translationKey);
    }
}
