// Stand-in for net.minecraft.client.sounds.SoundManager (outside code not served here): only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Keeps the sounds started with play(); tick() ticks the tickable ones and drops those that stopped
 * (a non-looping plain sound ends after its one tick). Plays no audio.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> history = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
        history.add(sound);
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    playing.remove(sound);
                }
            } else if (!sound.isLooping()) {
                playing.remove(sound);
            }
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Sounds still playing. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** Every sound ever started, in order. */
    public List<SoundInstance> played() {
        return List.copyOf(history);
    }
}
