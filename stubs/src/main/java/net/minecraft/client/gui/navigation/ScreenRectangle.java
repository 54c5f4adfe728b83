// Stand-in for net.minecraft.client.gui.navigation.ScreenRectangle (outside code not served here): only what the mod calls.
package net.minecraft.client.gui.navigation;

/** An axis-aligned rectangle in GUI pixels. */
public record ScreenRectangle(int left, int top, int width, int height) {
    public int right() {
        return left + width;
    }

    public int bottom() {
        return top + height;
    }

    /** The overlap of both rectangles (empty when they do not overlap). */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left);
        int t = Math.max(top, other.top);
        int r = Math.min(right(), other.right());
        int b = Math.min(bottom(), other.bottom());
        return new ScreenRectangle(l, t, Math.max(0, r - l), Math.max(0, b - t));
    }
}
