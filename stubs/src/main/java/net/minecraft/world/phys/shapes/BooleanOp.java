// Stand-in for net.minecraft.world.phys.shapes.BooleanOp (outside code not served here): only what the mod calls.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
}
