// Stand-in for net.minecraft.client.color.block.BlockColors (outside code not served here): only what the mod calls.
package net.minecraft.client.color.block;

public class BlockColors {
}
