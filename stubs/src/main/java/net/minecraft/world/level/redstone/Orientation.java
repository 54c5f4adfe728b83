// Stand-in for net.minecraft.world.level.redstone.Orientation (outside code not served here): only what the mod calls.
package net.minecraft.world.level.redstone;

public class Orientation {
}
