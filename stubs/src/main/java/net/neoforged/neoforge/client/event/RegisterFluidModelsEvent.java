// Stand-in for net.neoforged.neoforge.client.event.RegisterFluidModelsEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.event;

public class RegisterFluidModelsEvent {
}
