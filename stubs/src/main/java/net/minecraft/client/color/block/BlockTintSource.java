// Stand-in for net.minecraft.client.color.block.BlockTintSource (outside code not served here): only what the mod calls.
package net.minecraft.client.color.block;

public interface BlockTintSource {
}
