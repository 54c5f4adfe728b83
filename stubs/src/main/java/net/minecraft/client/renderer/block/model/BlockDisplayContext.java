// Stand-in for net.minecraft.client.renderer.block.model.BlockDisplayContext (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block.model;

/** Options for resolving a block model outside the world (none are modelled). */
public final class BlockDisplayContext {
    private BlockDisplayContext() {
    }

    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}
