// Stand-in for net.minecraft.world.level.pathfinder.PathType (outside code not served here): only what the mod calls.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED
}
