// Stand-in for net.neoforged.neoforge.client.fluid.FluidTintSources (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.fluid;

import net.minecraft.client.color.block.BlockTintSource;

public final class FluidTintSources {
    private FluidTintSources() {
    }

    /** The same ARGB tint everywhere. */
    public static BlockTintSource constant(int argb) {
        return state -> argb;
    }
}
