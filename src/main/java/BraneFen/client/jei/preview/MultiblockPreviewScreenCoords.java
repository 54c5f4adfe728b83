/*
 * Maps a rectangle given in GUI-local coordinates to screen pixels by applying a copy of the
 * current 2D pose matrix to its two corners. It then rounds the results and reorders them, so x0
 * and y0 are always the smaller values.
 */
package BraneFen.client.jei.preview;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/**
 * 將 GUI 局部座標經當前 {@link org.joml.Matrix3x2f} 投影到螢幕像素。
 */
public final class MultiblockPreviewScreenCoords {

        private MultiblockPreviewScreenCoords() {
        }

        public record Rect(int x0, int y0, int x1, int y1) {
        }

        public static Rect toScreen(GuiGraphicsExtractor graphics, int localX0, int localY0, int localX1, int localY1) {
                org.joml.Matrix3x2f transform = new org.joml.Matrix3x2f(graphics.pose());
                org.joml.Vector2f topLeft = transform.transformPosition(new org.joml.Vector2f(localX0, localY0));
                org.joml.Vector2f bottomRight = transform.transformPosition(new org.joml.Vector2f(localX1, localY1));
                // Taking min and max after rounding keeps the rectangle ordered even when the pose
                // flips an axis. For example, corners that map to x 40.6 and 10.2 give x0 = 10 and
                // x1 = 41.
                int x0 = Math.min(Math.round(topLeft.x), Math.round(bottomRight.x));
                int y0 = Math.min(Math.round(topLeft.y), Math.round(bottomRight.y));
                int x1 = Math.max(Math.round(topLeft.x), Math.round(bottomRight.x));
                int y1 = Math.max(Math.round(topLeft.y), Math.round(bottomRight.y));
                return new Rect(x0, y0, x1, y1);
        }
}
