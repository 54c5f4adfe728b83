// Stand-in for com.mojang.blaze3d.platform.InputConstants (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    /** A key or mouse button by its code. */
    public record Key(int value) {
        public int getValue() {
            return value;
        }
    }
}
