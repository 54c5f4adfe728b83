// Stand-in for net.neoforged.neoforge.capabilities.Capabilities (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
}
