// Stand-in for net.minecraft.client.multiplayer.ClientLevel (outside code not served here): only what the mod calls.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
