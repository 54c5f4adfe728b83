// Stand-in for net.minecraft.world.level.storage.ValueOutput (outside code not served here): where a block entity
// (or other object) writes its saved values. TagValueOutput writes into a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    /** Encodes the value with the codec; a value that fails to encode is skipped. */
    <T> void store(String key, Codec<T> codec, T value);
}
