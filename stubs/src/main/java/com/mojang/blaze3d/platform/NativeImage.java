// Stand-in for com.mojang.blaze3d.platform.NativeImage (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.platform;

/** An ABGR pixel array in plain memory. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    public int getPixelABGR(int x, int y) {
        return pixels[index(x, y)];
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return y * width + x;
    }

    /**
     * close frees nothing and the pixels stay readable, unlike Minecraft's NativeImage, whose
     * close releases its native memory.
     */
    @Override
    public void close() {
    }
}
