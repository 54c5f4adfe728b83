/*
 * Interactive 3D preview of a multiblock structure in the guide book. It keeps view state (yaw,
 * pitch, zoom, selected layer, drag flag) that the caller updates through tick and the mouse
 * handlers, and that render reads each frame. render fills a paper background and then submits a
 * picture-in-picture render state built from the shared preview math. The mouse handlers take the
 * same rectangle that render drew, so their hit tests line up with it.
 */
package BraneFen.client.manual;

import BraneFen.client.jei.MultiblockJeiRecipe;
import BraneFen.client.jei.preview.MultiblockPictureInPictureRenderState;
import BraneFen.client.jei.preview.MultiblockPreviewScreenCoords;
import BraneFen.client.jei.preview.MultiblockStructurePreviewMath;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Book multiblock preview using the same {@link MultiblockStructurePreviewMath} as the JEI preview. */
public final class GuideMultiblockPreview {

    /**
     * Degrees added to yaw on each tick while auto-rotating.
     */
    private static final float AUTO_ROTATE = 0.55F;
    private static final int PAPER_BG = 0xFFFFFAEE;

    private final MultiblockJeiRecipe recipe;
    private float yaw;
    private float pitch = 20F;
    private float zoom = 1F;
    private boolean autoRotate = true;
    /**
     * null shows every layer; a value shows only that layer.
     */
    private @Nullable Integer selectedLayer;
    private boolean dragging;

    public GuideMultiblockPreview(MultiblockJeiRecipe recipe) {
        this.recipe = recipe;
        // When max is not greater than min, the preview is pinned to that single layer from the
        // start, and the layer cycling in mouseClicked is disabled.
        this.selectedLayer = recipe.maxLayer() > recipe.minLayer() ? null : recipe.minLayer();
    }

    public void tick() {
        if (autoRotate && !dragging) {
            // The modulo wraps yaw after a full turn.
            yaw = (yaw + AUTO_ROTATE) % 360F;
        }
    }

    public void render(GuiGraphicsExtractor g, int x, int y, int width, int height) {
        g.fill(x, y, x + width, y + height, PAPER_BG);
        List<MultiblockJeiRecipe.BlockPlacement> visible =
                MultiblockStructurePreviewMath.visibleBlocks(recipe.blocks(), selectedLayer);
        // With nothing visible, only the background is drawn.
        if (visible.isEmpty()) {
            return;
        }
        boolean singleLayer = selectedLayer != null;
        List<MultiblockJeiRecipe.BlockPlacement> renderBlocks =
                MultiblockStructurePreviewMath.renderBlocks(visible, recipe.blocks(), singleLayer);
        Quaternionf rotation = MultiblockStructurePreviewMath.rotation(yaw, pitch);
        Vector3f translation = MultiblockStructurePreviewMath.translation(renderBlocks, recipe.blocks(), singleLayer);
        float scale = MultiblockStructurePreviewMath.scale(renderBlocks, recipe.blocks(), singleLayer, zoom);
        var screen = MultiblockPreviewScreenCoords.toScreen(g, x, y, x + width, y + height);
        ScreenRectangle scissor = g.peekScissorStack();
        ScreenRectangle bounds = PictureInPictureRenderState.getBounds(
                screen.x0(), screen.y0(), screen.x1(), screen.y1(), scissor);
        // The lift factor is bound immediately before the submit so that it pairs with this
        // submission.
        MultiblockStructurePreviewMath.bindScreenLiftForNextRender(
                MultiblockStructurePreviewMath.screenLiftFactor(singleLayer, recipe.blocks()));
        g.submitPictureInPictureRenderState(new MultiblockPictureInPictureRenderState(
                renderBlocks, translation, rotation,
                screen.x0(), screen.y0(), screen.x1(), screen.y1(),
                scale, scissor, bounds));
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, int x, int y, int w, int h) {
        if (!inside(mouseX, mouseY, x, y, w, h)) {
            return false;
        }
        // Button 3 starts a drag and switches auto-rotation off. Nothing in this class switches it
        // back on.
        if (button == 3) {
            dragging = true;
            autoRotate = false;
            return true;
        }
        // Button 1 cycles from all layers to min, up through max, and back to all. For example,
        // with min 0 and max 2 the sequence is null, 0, 1, 2, null.
        if (button == 1 && recipe.maxLayer() > recipe.minLayer()) {
            if (selectedLayer == null) {
                selectedLayer = recipe.minLayer();
            } else if (selectedLayer >= recipe.maxLayer()) {
                selectedLayer = null;
            } else {
                selectedLayer++;
            }
            return true;
        }
        return false;
    }

    public boolean mouseReleased(int button) {
        // The release is not hit-tested, so a drag ends even if the pointer has left the preview.
        if (button == 3 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double dragX, double dragY) {
        if (!dragging) {
            return false;
        }
        // applyDragDelta updates yaw and pitch in place through this two-element array, and the
        // results are copied back.
        float[] yp = {yaw, pitch};
        MultiblockStructurePreviewMath.applyDragDelta(yp, dragX, dragY);
        yaw = yp[0];
        pitch = yp[1];
        return true;
    }

    public boolean mouseScrolled(double delta, double mouseX, double mouseY, int x, int y, int w, int h) {
        if (!inside(mouseX, mouseY, x, y, w, h)) {
            return false;
        }
        // Each scroll unit changes zoom by 0.12, clamped to the range 0.55 to 2.2. For example,
        // zoom 1 with delta 2 becomes 1.24.
        zoom = Mth.clamp(zoom + (float) delta * 0.12F, 0.55F, 2.2F);
        return true;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The rectangle is half-open: the right and bottom edges fall outside.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
