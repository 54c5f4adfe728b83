// Stand-in for net.minecraft.world.level.biome.Biome (outside code not served here): only what the mod calls.
package net.minecraft.world.level.biome;

public class Biome {
}
