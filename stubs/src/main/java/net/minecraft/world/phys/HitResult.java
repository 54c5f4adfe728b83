// Stand-in for net.minecraft.world.phys.HitResult (outside code not served here): only what the mod calls.
package net.minecraft.world.phys;

public abstract class HitResult {
}
