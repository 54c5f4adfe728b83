// Stand-in for net.minecraft.client.renderer.BiomeColors (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer;

public class BiomeColors {
}
