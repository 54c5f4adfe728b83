// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
