// Stand-in for net.minecraft.client.sounds.SoundManager (outside code not served here): only what the mod calls.
package net.minecraft.client.sounds;

public class SoundManager {
}
