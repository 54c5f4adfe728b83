// Stand-in for net.minecraft.world.SimpleContainer (outside code not served here): only what the mod calls.
package net.minecraft.world;

public class SimpleContainer {
}
