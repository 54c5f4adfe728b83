// Stand-in for net.minecraft.world.level.storage.TagValueOutput (outside code not served here): a ValueOutput
// writing into a CompoundTag; codecs run with RegistryOps over NbtOps when registries are given.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

import org.jetbrains.annotations.Nullable;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;
    private final DynamicOps<Tag> ops;

    private TagValueOutput(CompoundTag tag, @Nullable HolderLookup.Provider registries) {
        this.tag = tag;
        this.ops = registries == null ? NbtOps.INSTANCE : RegistryOps.create(NbtOps.INSTANCE, registries);
    }

    public static TagValueOutput createWithContext(@Nullable HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag(), registries);
    }

    public CompoundTag buildResult() {
        return tag;
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public void putLong(String key, long value) {
        tag.putLong(key, value);
    }

    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        // A value that fails to encode is dropped here with no report; the game's output sends
        // that error to its problem reporter, which this stub lacks.
        codec.encodeStart(ops, value).ifSuccess(t -> tag.put(key, t));
    }
}
