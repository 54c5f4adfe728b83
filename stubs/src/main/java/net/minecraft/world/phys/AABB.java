// Stand-in for net.minecraft.world.phys.AABB (outside code not served here): only what the mod calls.
package net.minecraft.world.phys;

public class AABB {
}
