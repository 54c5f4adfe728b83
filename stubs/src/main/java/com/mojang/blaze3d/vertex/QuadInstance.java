// Stand-in for com.mojang.blaze3d.vertex.QuadInstance (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.vertex;

/** Per-quad colour, light and overlay applied when a baked quad is put into a vertex consumer. */
public class QuadInstance {
    private int color = -1;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setLightCoords(int lightCoords) {
        this.lightCoords = lightCoords;
    }

    public void setOverlayCoords(int overlayCoords) {
        this.overlayCoords = overlayCoords;
    }

    public int color() {
        return color;
    }

    public int lightCoords() {
        return lightCoords;
    }

    public int overlayCoords() {
        return overlayCoords;
    }
}
