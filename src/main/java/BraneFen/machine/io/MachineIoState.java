/*
 * Holds a machine's IO state: per-face channel modes in a MachineIoConfig, the auto input and
 * output flags, and the redstone mode. The channel list is built lazily from the supplied factory
 * and cached; the first build resizes the config to the channel count and copies over existing
 * entries. invalidateChannels drops the cache so the next access rebuilds it. save and load
 * persist everything under "Io_"-prefixed keys, writeUpdateTag fills a sync tag with the same
 * keys, and loadUpdate reads it back through load.
 */
package BraneFen.machine.io;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MachineIoState {
    private List<MachineIoChannel> channels;
    /**
     * Starts with zero channels; the first channels() call swaps in a config sized to the real
     * list.
     */
    private MachineIoConfig config = new MachineIoConfig(0);
    private boolean autoInput = true;
    private boolean autoOutput = true;
    private MachineRedstoneMode redstoneMode = MachineRedstoneMode.IGNORED;
    private final Supplier<List<MachineIoChannel>> channelFactory;

    public MachineIoState(Supplier<List<MachineIoChannel>> channelFactory) {
        this.channelFactory = channelFactory;
    }

    public List<MachineIoChannel> channels() {
        if (channels == null) {
            // List.copyOf gives an immutable snapshot, so later factory results are seen only
            // after invalidateChannels.
            channels = List.copyOf(channelFactory.get());
            if (config.channelCount() != channels.size()) {
                MachineIoConfig resized = new MachineIoConfig(channels.size());
                resized.copyFrom(config);
                config = resized;
            }
        }
        return channels;
    }

    public MachineIoConfig config() {
        // Called for its side effect: it guarantees the returned config is sized to the current
        // channel list.
        channels();
        return config;
    }

    public boolean isAutoInput() {
        return autoInput;
    }

    public boolean isAutoOutput() {
        return autoOutput;
    }

    public void setAutoInput(boolean autoInput) {
        this.autoInput = autoInput;
    }

    public void setAutoOutput(boolean autoOutput) {
        this.autoOutput = autoOutput;
    }

    public MachineRedstoneMode redstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(MachineRedstoneMode redstoneMode) {
        // Null falls back to IGNORED, so save can always take an ordinal.
        this.redstoneMode = redstoneMode == null ? MachineRedstoneMode.IGNORED : redstoneMode;
    }

    public void invalidateChannels() {
        channels = null;
    }

    public void save(ValueOutput output) {
        config().save(output, "Io_");
        output.putBoolean("Io_AutoInput", autoInput);
        output.putBoolean("Io_AutoOutput", autoOutput);
        output.putInt("RedstoneMode", redstoneMode.ordinal());
    }

    public void load(ValueInput input) {
        // Forces a fresh channel list so sizing below uses the factory's current count.
        invalidateChannels();
        // Reads with the larger of the saved and current channel counts so no saved entry is cut
        // off, then copies into a config of the current size; saved 5 and current 3 reads 5
        // entries into a 3-channel config.
        int expected = Math.max(input.getIntOr("Io_Channels", 0), channels().size());
        MachineIoConfig loaded = new MachineIoConfig(expected);
        loaded.load(input, "Io_", expected);
        MachineIoConfig sized = new MachineIoConfig(channels().size());
        sized.copyFrom(loaded);
        config = sized;
        autoInput = input.getBooleanOr("Io_AutoInput", true);
        autoOutput = input.getBooleanOr("Io_AutoOutput", true);
        // A missing key yields ordinal 0.
        redstoneMode = MachineRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", 0));
    }

    public void writeUpdateTag(CompoundTag tag) {
        MachineIoConfig c = config();
        // Only faces and channels whose mode differs from AUTO get a key, such as "Io_north_2";
        // the channel count is written so load can size the read.
        tag.putInt("Io_Channels", c.channelCount());
        for (Direction face : Direction.values()) {
            for (int i = 0; i < c.channelCount(); i++) {
                MachineIoFaceMode mode = c.get(face, i);
                if (mode != MachineIoFaceMode.AUTO) {
                    tag.putInt("Io_" + face.getSerializedName() + "_" + i, mode.ordinal());
                }
            }
        }
        tag.putBoolean("Io_AutoInput", autoInput);
        tag.putBoolean("Io_AutoOutput", autoOutput);
        tag.putInt("RedstoneMode", redstoneMode.ordinal());
    }

    public void loadUpdate(ValueInput input) {
        // Reuses load, so the update tag is parsed with the same keys and defaults as saved data.
        load(input);
    }
}
