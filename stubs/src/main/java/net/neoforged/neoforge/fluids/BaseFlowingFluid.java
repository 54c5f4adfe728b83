// Stand-in for net.neoforged.neoforge.fluids.BaseFlowingFluid (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.fluids;

public abstract class BaseFlowingFluid {
}
