// Stand-in for net.minecraft.client.renderer.block.BlockAndTintGetter (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;

/** A world view that answers biome tint colours per position. */
public interface BlockAndTintGetter {
    int getFoliageColor(BlockPos pos);
}
