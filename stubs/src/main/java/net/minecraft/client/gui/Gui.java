// Stand-in for net.minecraft.client.gui.Gui (outside code not served here): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/** Holds the open screen; setScreen closes the old one and sizes and initialises the new one. */
public class Gui {
    public static final int DEFAULT_WIDTH = 427;
    public static final int DEFAULT_HEIGHT = 240;

    @Nullable
    private Screen screen;

    @Nullable
    public Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null && screen != next) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
    }
}
