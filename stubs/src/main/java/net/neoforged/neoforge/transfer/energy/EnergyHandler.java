// Stand-in for net.neoforged.neoforge.transfer.energy.EnergyHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.energy;

public interface EnergyHandler {
}
