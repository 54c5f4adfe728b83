// Stand-in for net.minecraft.client.Options (outside code not served here): only what the mod calls.
package net.minecraft.client;

/** The key bindings the mod reads, at their default keys (GLFW codes). */
public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69);
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65);
    public final KeyMapping keyRight = new KeyMapping("key.right", 68);
}
