// Stand-in for net.minecraft.client.resources.sounds.TickableSoundInstance (outside code not served here): only what the mod calls.
package net.minecraft.client.resources.sounds;

/** A sound updated every client tick until it reports stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
