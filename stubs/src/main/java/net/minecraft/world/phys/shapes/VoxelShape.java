// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (outside code not served here): only what the mod calls.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
}
