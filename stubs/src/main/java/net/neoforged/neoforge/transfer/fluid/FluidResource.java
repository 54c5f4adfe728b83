// Stand-in for net.neoforged.neoforge.transfer.fluid.FluidResource (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.fluid;

public class FluidResource {
}
