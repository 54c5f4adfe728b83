// Stand-in for net.minecraft.world.level.storage.TagValueInput (outside code not served here): a ValueInput
// reading from a CompoundTag; codecs run with RegistryOps over NbtOps when registries are given.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

import org.jetbrains.annotations.Nullable;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;
    private final DynamicOps<Tag> ops;

    private TagValueInput(CompoundTag tag, @Nullable HolderLookup.Provider registries) {
        this.tag = tag;
        this.ops = registries == null ? NbtOps.INSTANCE : RegistryOps.create(NbtOps.INSTANCE, registries);
    }

    /**
     * Unlike the game's create, which also takes a problem reporter, this stub has none, so a
     * value that fails to decode is only left empty and nothing is reported.
     */
    public static TagValueInput create(@Nullable HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag, registries);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    public long getLongOr(String key, long fallback) {
        return tag.getLongOr(key, fallback);
    }

    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }

    public Optional<String> getString(String key) {
        return tag.getString(key);
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.read(key, codec, ops);
    }
}
