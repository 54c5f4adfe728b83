// Stand-in for net.neoforged.neoforge.server.ServerLifecycleHooks (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
