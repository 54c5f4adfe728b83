// Stand-in for net.minecraft.client.renderer.block.dispatch.BlockStateModelPart (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/** One part of a block model: its quads, culled per face or unculled under null. */
public record BlockStateModelPart(QuadCollection quads) {
    public List<BakedQuad> getQuads(@Nullable Direction direction) {
        return quads.getQuads(direction);
    }
}
