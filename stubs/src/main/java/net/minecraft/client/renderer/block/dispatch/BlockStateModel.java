// Stand-in for net.minecraft.client.renderer.block.dispatch.BlockStateModel (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.util.RandomSource;

/** A block state's model: its parts (a random variant choice is not modelled; all parts are used). */
public record BlockStateModel(List<BlockStateModelPart> parts) {
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        output.addAll(parts);
    }
}
