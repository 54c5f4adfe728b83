// Stand-in for net.neoforged.neoforge.client.event.EntityRenderersEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
}
