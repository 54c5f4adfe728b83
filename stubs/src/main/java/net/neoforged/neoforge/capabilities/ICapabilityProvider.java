// Stand-in for net.neoforged.neoforge.capabilities.ICapabilityProvider: answers a capability for an object (here a block entity).
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
