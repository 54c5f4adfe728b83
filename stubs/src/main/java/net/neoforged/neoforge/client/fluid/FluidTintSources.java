// Stand-in for net.neoforged.neoforge.client.fluid.FluidTintSources (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.fluid;

public class FluidTintSources {
}
