// Stand-in for net.minecraft.server.packs.resources.Resource (outside code not served here): only what the mod calls.
package net.minecraft.server.packs.resources;

public class Resource {
}
