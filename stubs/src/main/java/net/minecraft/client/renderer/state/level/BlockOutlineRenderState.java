// Stand-in for net.minecraft.client.renderer.state.level.BlockOutlineRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

/** The outlined block of this frame and how its outline is drawn. */
public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent, boolean highContrast) {
}
