// Stand-in for net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jetbrains.annotations.Nullable;

/** A GUI area drawn by a separate renderer into its own texture. */
public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    @Nullable
    ScreenRectangle scissorArea();

    @Nullable
    ScreenRectangle bounds();

    /** The area's rectangle, clipped to the scissor when one is given (null when nothing is left). */
    @Nullable
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissor) {
        ScreenRectangle area = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        if (scissor == null) {
            return area;
        }
        ScreenRectangle clipped = area.intersection(scissor);
        return clipped.width() > 0 && clipped.height() > 0 ? clipped : null;
    }
}
