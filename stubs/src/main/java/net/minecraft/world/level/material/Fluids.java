// Stand-in for net.minecraft.world.level.material.Fluids (outside code not served here): only what the mod calls.
package net.minecraft.world.level.material;

public class Fluids {
}
