/*
 * Computes one I/O tool click without changing its input. The active channel index is wrapped into
 * range, and that channel's mode on the clicked face advances AUTO, INPUT, OUTPUT, NONE, then back
 * to AUTO.
 */
package BraneFen.machine.io;

import net.minecraft.core.Direction;

/** Pure cycle logic for the I/O tool. */
public final class MachineIoCycleLogic {
    private MachineIoCycleLogic() {}

    public record Result(MachineIoConfig config, int activeChannelIndex) {
    }

    public static Result click(MachineIoConfig config, Direction face, int activeChannelIndex, int channelCount) {
        if (channelCount <= 0) {
            return new Result(config, 0);
        }
        // floorMod keeps negative indexes in range: -1 with 4 channels selects 3.
        int active = Math.floorMod(activeChannelIndex, channelCount);
        MachineIoConfig next = config.copy();
        MachineIoFaceMode current = next.get(face, active);
        next.set(face, active, current.next());
        return new Result(next, active);
    }
}
