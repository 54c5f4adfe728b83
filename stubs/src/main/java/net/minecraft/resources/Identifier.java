// Stand-in for net.minecraft.resources.Identifier (outside code not served here): only what the mod calls.
package net.minecraft.resources;

public class Identifier {
}
