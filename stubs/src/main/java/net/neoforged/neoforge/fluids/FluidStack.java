// Stand-in for net.neoforged.neoforge.fluids.FluidStack (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.fluids;

public class FluidStack {
}
