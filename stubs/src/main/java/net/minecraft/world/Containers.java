// Stand-in for net.minecraft.world.Containers (outside code not served here): only what the mod calls.
package net.minecraft.world;

public class Containers {
}
