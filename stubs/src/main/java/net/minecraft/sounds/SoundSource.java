// Stand-in for net.minecraft.sounds.SoundSource (outside code not served here): only what the mod calls.
package net.minecraft.sounds;

public enum SoundSource {
}
