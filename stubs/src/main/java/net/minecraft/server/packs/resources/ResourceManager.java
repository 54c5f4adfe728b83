// Stand-in for net.minecraft.server.packs.resources.ResourceManager (outside code not served here): only what the mod calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
