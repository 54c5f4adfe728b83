// Stand-in for net.minecraft.core.component.DataComponentType (outside code not served here): a component's id and codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.resources.Identifier;

public record DataComponentType<T>(Identifier id, Codec<T> codec) {
    @Override
    public String toString() {
        return id.toString();
    }
}
