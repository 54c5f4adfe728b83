// Stand-in for net.minecraft.sounds.SoundEvent (outside code not served here): only what the mod calls.
package net.minecraft.sounds;

public class SoundEvent {
}
