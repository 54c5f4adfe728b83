// Stand-in for net.neoforged.neoforge.common.util.ValueIOSerializable (outside code not served here): an object
// that saves to a ValueOutput and loads from a ValueInput.
package net.neoforged.neoforge.common.util;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface ValueIOSerializable {
    void serialize(ValueOutput output);

    void deserialize(ValueInput input);
}
