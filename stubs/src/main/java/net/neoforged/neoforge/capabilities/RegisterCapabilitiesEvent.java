// Stand-in for net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.capabilities;

public class RegisterCapabilitiesEvent {
}
