package BraneFen.client.jei.preview;

import BraneFen.client.jei.MultiblockJeiRecipe;

import java.util.List;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Prepared data for {@link MultiblockPictureInPictureRenderer}: the blocks to draw, the rotation
 * and translation of the structure, and the screen box (x0, y0)-(x1, y1) the texture lands in.
 */
public record MultiblockPictureInPictureRenderState(List<MultiblockJeiRecipe.BlockPlacement> blocks,
                                                    Vector3f translation,
                                                    Quaternionf rotation,
                                                    int x0, int y0, int x1, int y1, float scale,
                                                    @Nullable ScreenRectangle scissorArea,
                                                    @Nullable ScreenRectangle bounds)
        implements PictureInPictureRenderState {
}
