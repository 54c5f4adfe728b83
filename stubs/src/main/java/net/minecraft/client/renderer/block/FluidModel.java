// Stand-in for net.minecraft.client.renderer.block.FluidModel (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.resources.model.sprite.Material;

import org.jetbrains.annotations.Nullable;

public final class FluidModel {
    private FluidModel() {
    }

    /** The textures (still, flowing, optional overlay) and tint a fluid is drawn with. */
    public record Unbaked(Material stillMaterial, Material flowingMaterial, @Nullable Material overlayMaterial,
                          @Nullable BlockTintSource tintSource) {
    }
}
