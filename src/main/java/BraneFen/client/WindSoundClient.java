/*
 * Drives the client's wind ambience on each unpaused tick, from a light wind sample at the
 * player's block. The wind percent maps to a band. Below 20 is silent. From 20 to 79, one
 * WIND_SOFT sound plays near the player, followed by a random cooldown. From 80 up, one looping
 * WindAmbientSound is kept alive with a target volume. The static blizzard, currentBand and
 * softCooldown persist across ticks, and leaving the world resets them all.
 */
package BraneFen.client;

import BraneFen.registry.ModSounds;
import BraneFen.world.wind.WindIntensity;
import BraneFen.world.wind.WindSample;
import BraneFen.world.wind.WindSimulator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Клиентский слой звука ветра: редкие одиночные звуки при слабом и среднем ветре,
 * зацикленный звук метели при сильном.
 */
public final class WindSoundClient {
    private enum Band {SILENT, SOFT_LOW, SOFT_HIGH, BLIZZARD}

    /**
     * One shared random source for the offsets, pitch and cooldown.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * The live loop, or null. It is replaced once it reports that it has stopped.
     */
    private static WindAmbientSound blizzard;
    private static Band currentBand = Band.SILENT;
    /**
     * Ticks left before the next soft sound; 0 lets one play on the next soft-band tick.
     */
    private static int softCooldown;

    private WindSoundClient() {
    }

    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        // While paused, nothing changes, so the cooldown does not count down.
        if (minecraft.isPaused()) {
            return;
        }
        LocalPlayer player = minecraft.player;
        Level level = minecraft.level;
        if (player == null || level == null) {
            stopAll();
            return;
        }

        WindSample sample = WindSimulator.sampleLight(level, player.blockPosition());
        int percent = sample.percent();
        Band band = bandFor(percent);

        if (band == Band.SILENT) {
            stopBlizzard();
            // The cooldown is reset so the first soft sound after the wind rises plays at once.
            softCooldown = 0;
            currentBand = Band.SILENT;
            return;
        }

        if (band == Band.BLIZZARD) {
            // The blizzard target volume is fixed at 0.1 whatever the percent.
            softCooldown = 0;
            ensureBlizzard(0.1F);
            currentBand = Band.BLIZZARD;
            return;
        }

        // Moving down from the blizzard band releases the loop before soft sounds resume.
        stopBlizzard();
        currentBand = band;

        if (softCooldown > 0) {
            softCooldown--;
            return;
        }

        float volume = volumeFor(band, percent);
        // Случайный горизонтальный сдвиг источника вокруг игрока.
        double ox = (RANDOM.nextDouble() - 0.5D) * 4.0D;
        double oz = (RANDOM.nextDouble() - 0.5D) * 4.0D;
        // Источник на 1.2 блока выше ног игрока.
        float pitch = 0.92F + RANDOM.nextFloat() * 0.16F;
        level.playLocalSound(
                player.getX() + ox,
                player.getY() + 1.2D,
                player.getZ() + oz,
                ModSounds.WIND_SOFT.get(),
                SoundSource.WEATHER,
                volume,
                pitch,
                false);
        // nextInt(181) gives 0 to 180, so the cooldown is 140 to 320 ticks, or 7 to 16 seconds.
        softCooldown = 140 + RANDOM.nextInt(181);
    }

    public static void clear() {
        stopAll();
    }

    /**
     * Переводит долю силы ветра в ступень {@link WindIntensity}.
     */
    public static WindIntensity intensityFromFactor(double factor) {
        // The factor is rounded to a percent and checked against the same limits as bandFor, so
        // 0.62 gives 62, which is MEDIUM.
        int percent = (int) Math.round(factor * 100.0D);
        if (percent >= 80) {
            return WindIntensity.STRONG;
        }
        if (percent >= 50) {
            return WindIntensity.MEDIUM;
        }
        if (percent >= 20 && percent < 50) {
            return WindIntensity.WEAK;
        }
        return WindIntensity.NONE;
    }

    /**
     * Полоса звука по проценту силы ветра.
     */
    private static Band bandFor(int percent) {
        if (percent >= 80) {
            return Band.BLIZZARD;
        }
        if (percent >= 50) {
            return Band.SOFT_HIGH;
        }
        if (percent >= 20
                && percent < 50) {
            return Band.SOFT_LOW;
        }
        return Band.SILENT;
    }

    /**
     * Громкость одиночного звука ветра, плавно растущая внутри своей полосы.
     */
    private static float volumeFor(Band band, int percent) {
        // Volume rises linearly across each band's 30-point span and is clamped to that band's
        // range. SOFT_LOW goes from 0.28 at 20 to about 0.454 at 49. SOFT_HIGH is 0.68 at 50 and
        // 0.815 at 65.
        return switch (band) {
            case SILENT -> 0.0F;
            case SOFT_LOW -> Mth.clamp(0.28F + ((percent - 20) / 30.0F) * 0.18F, 0.28F, 0.46F);
            case SOFT_HIGH -> Mth.clamp(0.68F + ((percent - 50) / 30.0F) * 0.27F, 0.68F, 0.95F);
            case BLIZZARD -> 0.1F;
        };
    }

    private static void ensureBlizzard(float volume) {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // A new loop starts only when none is live; otherwise the existing one is only retargeted.
        if (blizzard == null || blizzard.isStopped()) {
            // Стартует с половины целевой громкости.
            blizzard = new WindAmbientSound(ModSounds.WIND_BLIZZARD.get(), volume * 0.5F);
            sounds.play(blizzard);
        }
        blizzard.setTargetVolume(volume);
    }

    private static void stopBlizzard() {
        // The first call only sets the target to 0. The reference is dropped on a later call, once
        // the sound reports stopped, so until then ensureBlizzard can reuse the fading loop.
        if (blizzard != null && !blizzard.isStopped()) {
            blizzard.setTargetVolume(0.0F);
        }
        if (blizzard != null && blizzard.isStopped()) {
            blizzard = null;
        }
    }

    private static void stopAll() {
        stopBlizzard();
        // Drops the reference even while the loop is still fading, so the next blizzard starts a
        // new loop.
        blizzard = null;
        softCooldown = 0;
        currentBand = Band.SILENT;
    }
}
