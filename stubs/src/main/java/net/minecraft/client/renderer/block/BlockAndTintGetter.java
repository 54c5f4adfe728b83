// Stand-in for net.minecraft.client.renderer.block.BlockAndTintGetter (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

public interface BlockAndTintGetter {
}
