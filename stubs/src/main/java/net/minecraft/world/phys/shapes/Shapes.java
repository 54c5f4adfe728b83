// Stand-in for net.minecraft.world.phys.shapes.Shapes (outside code not served here): only what the mod calls.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
