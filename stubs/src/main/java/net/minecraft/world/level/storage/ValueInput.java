// Stand-in for net.minecraft.world.level.storage.ValueInput (outside code not served here): where a block entity
// (or other object) reads its saved values. TagValueInput reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    float getFloatOr(String key, float fallback);

    String getStringOr(String key, String fallback);

    Optional<String> getString(String key);

    /** Decodes the value under the key; empty when missing or undecodable. */
    <T> Optional<T> read(String key, Codec<T> codec);
}
