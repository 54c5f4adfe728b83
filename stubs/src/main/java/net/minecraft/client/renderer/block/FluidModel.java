// Stand-in for net.minecraft.client.renderer.block.FluidModel (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

public class FluidModel {
}
