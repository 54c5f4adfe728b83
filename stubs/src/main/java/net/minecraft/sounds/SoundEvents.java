// Stand-in for net.minecraft.sounds.SoundEvents (outside code not served here): only what the mod calls.
package net.minecraft.sounds;

public class SoundEvents {
}
