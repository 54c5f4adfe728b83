// Stand-in for net.neoforged.neoforge.event.RegisterCauldronInteractionEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event;

public class RegisterCauldronInteractionEvent {
}
