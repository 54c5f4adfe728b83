// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
