// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture (outside code not served here): only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/** A texture backed by a CPU-side image; upload() counts uploads instead of reaching a GPU. */
public class DynamicTexture implements AutoCloseable {
    private final Supplier<String> label;
    @Nullable
    private NativeImage pixels;
    private int uploads;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean clear) {
        this.label = label;
        this.pixels = new NativeImage(width, height, clear);
    }

    @Nullable
    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        if (pixels != null) {
            uploads++;
        }
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }

    @Override
    public String toString() {
        return "DynamicTexture[" + label.get() + "]";
    }
}
