// Stand-in for net.minecraft.world.level.biome.Biome (outside code not served here): only what the mod calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

/** A biome; its tags come through its registry holder (data/&lt;ns&gt;/tags/worldgen/biome). */
public final class Biome {
    /** Stand-in helper: minecraft:plains, the biome a level reports unless told otherwise. */
    public static final Holder<Biome> PLAINS = register(Identifier.withDefaultNamespace("plains"));

    /** Stand-in helper: registers a biome under id and returns its holder. */
    public static Holder<Biome> register(Identifier id) {
        Registry<Biome> registry = BuiltInRegistries.registry(Registries.BIOME);
        Biome biome = Registry.register(registry, id, new Biome());
        return registry.wrapAsHolder(biome);
    }
}
