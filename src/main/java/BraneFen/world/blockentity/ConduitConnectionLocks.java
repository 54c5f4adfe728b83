/*
 * Stores a lock flag for each of the six directions as one bit of an int, using the Direction
 * ordinal as the bit index. save and writeToTag leave out the key when nothing is locked, and
 * writeToTag also removes any stale key. Both readers default to 0, so a missing key means every
 * side is unlocked.
 */
package BraneFen.world.blockentity;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Per-side lock bits on conduit block entities, one bit per direction.
 */
public final class ConduitConnectionLocks {
    public static final String NBT_KEY = "LockedSides";

    private int lockedBits;

    public boolean isLocked(Direction side) {
        // For a side with ordinal 2 the mask is 1 << 2 = 4.
        return (lockedBits & (1 << side.ordinal())) != 0;
    }

    public void setLocked(Direction side, boolean locked) {
        int bit = 1 << side.ordinal();
        if (locked) {
            lockedBits |= bit;
        } else {
            lockedBits &= ~bit;
        }
    }

    public void save(ValueOutput output) {
        if (lockedBits != 0) {
            output.putInt(NBT_KEY, lockedBits);
        }
    }

    public void load(ValueInput input) {
        lockedBits = input.getIntOr(NBT_KEY, 0);
    }

    public void writeToTag(CompoundTag tag) {
        if (lockedBits != 0) {
            tag.putInt(NBT_KEY, lockedBits);
        } else {
            tag.remove(NBT_KEY);
        }
    }

    public void readFromInput(ValueInput input) {
        lockedBits = input.getIntOr(NBT_KEY, 0);
    }
}
