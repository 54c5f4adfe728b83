/*
 * Stores an automation mode for every face and channel of one machine. Each entry is one byte
 * holding the mode's ordinal, with zero meaning AUTO. Out-of-range channel indexes read as AUTO
 * and are ignored on write. The allows and face-open queries map a slot or tank to its channel by
 * searching the channel list. save and load write only non-AUTO entries, under one key per face
 * and channel.
 */
package BraneFen.machine.io;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** Saved per-block I/O mode per channel per face. */
public final class MachineIoConfig {
    private final int channelCount;
    /**
     * Indexed by face ordinal, then channel. A fresh array is all zeros, so every face starts as
     * AUTO.
     */
    private final byte[][] modes;

    public MachineIoConfig(int channelCount) {
        this.channelCount = Math.max(0, channelCount);
        modes = new byte[6][this.channelCount];
    }

    public int channelCount() {
        return channelCount;
    }

    public MachineIoFaceMode get(Direction face, int channelIndex) {
        if (channelIndex < 0 || channelIndex >= channelCount) {
            return MachineIoFaceMode.AUTO;
        }
        // Reading the byte unsigned and passing it through fromOrdinal turns any unknown value
        // back into AUTO.
        return MachineIoFaceMode.fromOrdinal(Byte.toUnsignedInt(modes[face.ordinal()][channelIndex]));
    }

    public void set(Direction face, int channelIndex, MachineIoFaceMode mode) {
        if (channelIndex < 0 || channelIndex >= channelCount) {
            return;
        }
        modes[face.ordinal()][channelIndex] = (byte) mode.ordinal();
    }

    /**
     * Deep copy: each face row is copied, so edits to the copy leave this config untouched.
     */
    public MachineIoConfig copy() {
        MachineIoConfig copy = new MachineIoConfig(channelCount);
        for (int f = 0; f < 6; f++) {
            System.arraycopy(modes[f], 0, copy.modes[f], 0, channelCount);
        }
        return copy;
    }

    /**
     * Channels beyond the other config's count are reset to AUTO rather than keeping old values.
     * Example: this config has 4 channels and other has 2, so channels 0 and 1 come from other and
     * 2 and 3 become AUTO.
     */
    public void copyFrom(MachineIoConfig other) {
        int n = Math.min(channelCount, other.channelCount);
        for (int f = 0; f < 6; f++) {
            Arrays.fill(modes[f], (byte) 0);
            System.arraycopy(other.modes[f], 0, modes[f], 0, n);
        }
    }

    /**
     * Example: prefix "io", face NORTH, channel 2 set to INPUT writes key "ionorth_2" with value
     * 1. AUTO entries are left out, since load's default restores them.
     */
    public void save(ValueOutput output, String prefix) {
        for (Direction face : Direction.values()) {
            for (int c = 0; c < channelCount; c++) {
                MachineIoFaceMode mode = get(face, c);
                if (mode != MachineIoFaceMode.AUTO) {
                    output.putInt(prefix + face.getSerializedName() + "_" + c, mode.ordinal());
                }
            }
        }
        output.putInt(prefix + "Channels", channelCount);
    }

    /**
     * Reads only channels below both this config's count and expectedChannels. Missing keys become
     * AUTO, and channels at or above expectedChannels keep their current modes. The saved Channels
     * count is not consulted.
     */
    public void load(ValueInput input, String prefix, int expectedChannels) {
        for (Direction face : Direction.values()) {
            for (int c = 0; c < channelCount && c < expectedChannels; c++) {
                int ord = input.getIntOr(prefix + face.getSerializedName() + "_" + c, MachineIoFaceMode.AUTO.ordinal());
                set(face, c, MachineIoFaceMode.fromOrdinal(ord));
            }
        }
    }

    /**
     * The first item channel bound to the slot decides. A slot with no channel, such as an
     * excluded processor slot, is not restricted by this config.
     */
    public boolean allowsItemInsert(Direction face, int itemSlot, List<MachineIoChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            MachineIoChannel ch = channels.get(i);
            if (ch.kind() != MachineIoChannel.Kind.ITEM || ch.index() != itemSlot) {
                continue;
            }
            return get(face, i).allowsInsert();
        }
        return true;
    }

    public boolean allowsItemExtract(Direction face, int itemSlot, List<MachineIoChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            MachineIoChannel ch = channels.get(i);
            if (ch.kind() != MachineIoChannel.Kind.ITEM || ch.index() != itemSlot) {
                continue;
            }
            return get(face, i).allowsExtract();
        }
        return true;
    }

    /**
     * Same lookup as the item versions, but over FLUID channels matched by tank index.
     */
    public boolean allowsFluidInsert(Direction face, int tankIndex, List<MachineIoChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            MachineIoChannel ch = channels.get(i);
            if (ch.kind() != MachineIoChannel.Kind.FLUID || ch.index() != tankIndex) {
                continue;
            }
            return get(face, i).allowsInsert();
        }
        return true;
    }

    public boolean allowsFluidExtract(Direction face, int tankIndex, List<MachineIoChannel> channels) {
        for (int i = 0; i < channels.size(); i++) {
            MachineIoChannel ch = channels.get(i);
            if (ch.kind() != MachineIoChannel.Kind.FLUID || ch.index() != tankIndex) {
                continue;
            }
            return get(face, i).allowsExtract();
        }
        return true;
    }

    /**
     * A face is open to items if any item channel on it is not NONE. A machine with no item
     * channels reports every face open.
     */
    public boolean isItemFaceOpen(Direction face, List<MachineIoChannel> channels) {
        boolean hasItem = false;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).kind() != MachineIoChannel.Kind.ITEM) {
                continue;
            }
            hasItem = true;
            if (get(face, i).isOpen()) {
                return true;
            }
        }
        return !hasItem;
    }

    public boolean isFluidFaceOpen(Direction face, List<MachineIoChannel> channels) {
        boolean hasFluid = false;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).kind() != MachineIoChannel.Kind.FLUID) {
                continue;
            }
            hasFluid = true;
            if (get(face, i).isOpen()) {
                return true;
            }
        }
        return !hasFluid;
    }
}
