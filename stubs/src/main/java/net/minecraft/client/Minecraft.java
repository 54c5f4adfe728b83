// Stand-in for net.minecraft.client.Minecraft (outside code not served here): only what the mod calls.
package net.minecraft.client;

public class Minecraft {
}
