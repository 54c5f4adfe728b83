// Stand-in for net.minecraft.client.player.LocalPlayer (outside code not served here): only what the mod calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
