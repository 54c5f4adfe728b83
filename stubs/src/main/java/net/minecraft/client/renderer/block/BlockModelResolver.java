// Stand-in for net.minecraft.client.renderer.block.BlockModelResolver (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

public class BlockModelResolver {
}
