// Stand-in for net.minecraft.client.KeyMapping (outside code not served here): only what the mod calls.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

/** A named binding to one key code. */
public class KeyMapping {
    private final String name;
    private final int key;

    public KeyMapping(String name, int key) {
        this.name = name;
        this.key = key;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    @Override
    public String toString() {
        return name + "=" + key;
    }
}
