package BraneFen.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping wind sound that follows the listener. Each tick the volume moves a step toward the target
 * set by {@link WindSoundClient}; once the target is zero and the volume has faded out, the sound
 * stops for good.
 */
public class WindAmbientSound extends AbstractTickableSoundInstance {
    /**
     * Largest volume change per tick, so a fade from 0.1 to silence takes five ticks.
     */
    private static final float FADE_STEP = 0.02F;

    private float targetVolume;

    public WindAmbientSound(SoundEvent sound, float startVolume) {
        super(sound, SoundSource.WEATHER, RandomSource.create());
        this.looping = true;
        this.delay = 0;
        // Relative at 0,0,0 keeps the source on the listener, so it never pans or attenuates.
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = Math.max(0.0F, startVolume);
        this.targetVolume = this.volume;
    }

    /**
     * A negative target counts as silence.
     */
    public void setTargetVolume(float volume) {
        this.targetVolume = Math.max(0.0F, volume);
    }

    @Override
    public void tick() {
        if (this.volume < this.targetVolume) {
            this.volume = Math.min(this.targetVolume, this.volume + FADE_STEP);
        } else if (this.volume > this.targetVolume) {
            this.volume = Math.max(this.targetVolume, this.volume - FADE_STEP);
        }
        // Only a fade to silence ends the loop; a low but non-zero target keeps it playing.
        if (this.targetVolume <= 0.0F && this.volume <= 0.0F) {
            this.stop();
        }
    }
}
