// Stand-in for net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.transfer.energy;

public class SimpleEnergyHandler {
}
