// Stand-in for com.mojang.blaze3d.platform.Lighting (outside code not served here): only what the mod calls.
package com.mojang.blaze3d.platform;

import org.jetbrains.annotations.Nullable;

/** Remembers which lighting setup was chosen last; lights nothing. */
public class Lighting {
    @Nullable
    private Entry current;

    public void setupFor(Entry entry) {
        this.current = entry;
    }

    @Nullable
    public Entry current() {
        return current;
    }

    public enum Entry {
        LEVEL,
        ITEMS_FLAT,
        ITEMS_3D,
        ENTITY_IN_UI
    }
}
