// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** A sound to play: its event id, category, volume, pitch and place. */
public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    boolean isLooping();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
