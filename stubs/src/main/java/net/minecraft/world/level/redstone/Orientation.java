// Stand-in for net.minecraft.world.level.redstone.Orientation (outside code not served here): only what the mod calls.
package net.minecraft.world.level.redstone;

/** The direction of a neighbour update; this stand-in's updates pass none (null), as the game often does. */
public final class Orientation {
    private Orientation() {
    }
}
