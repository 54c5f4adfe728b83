/*
 * Chooses a wind intensity for each server level, stores it in WindWeatherSavedData, and sends it
 * to clients as WindWeatherPayload. A new value is rolled when a level loads and every
 * UPDATE_INTERVAL game ticks. A changed value is saved and broadcast to every player in that
 * dimension, while login and dimension changes send the current value to that one player.
 * getIntensity reads the saved data on the server and WindWeatherClientState on the client.
 */
package BraneFen.world.wind;

import BraneFen.network.WindWeatherPayload;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class WindWeatherManager {
    /**
     * 200 ticks is ten seconds at the standard 20 ticks per second.
     */
    private static final int UPDATE_INTERVAL = 200;

    private WindWeatherManager() {}

    public static double windFactor(Level level) {
        return getIntensity(level).factor();
    }

    public static WindIntensity getIntensity(Level level) {
        if (level.isClientSide()) {
            return WindWeatherClientState.getIntensity();
        }
        if (level instanceof ServerLevel serverLevel) {
            return WindWeatherSavedData.get(serverLevel).getIntensity();
        }
        return WindIntensity.NONE;
    }

    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            rollWind(level);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Rolls run only when game time is a multiple of 200, for example at ticks 200 and 400.
        if (level.getGameTime() % UPDATE_INTERVAL != 0L) {
            return;
        }
        rollWind(level);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            syncToPlayer(level, player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The new dimension may hold a different wind, so its current value is sent directly.
        if (event.getEntity() instanceof ServerPlayer player && player.level() instanceof ServerLevel level) {
            syncToPlayer(level, player);
        }
    }

    public static void rollWind(ServerLevel level) {
        WindWeatherSavedData data = WindWeatherSavedData.get(level);
        WindIntensity next = rollIntensity(level, level.getRandom());
        // An unchanged roll returns early, so no data is dirtied and no packet is sent.
        if (next == data.getIntensity()) {
            return;
        }
        data.setIntensity(next);
        broadcast(level);
    }

    static WindIntensity rollIntensity(Level level, net.minecraft.util.RandomSource random) {
        // Thunder is checked before rain and always gives STRONG. In rain, 30% of rolls give NONE
        // and the rest split 55/45 by a fresh draw, so overall MEDIUM is 38.5% and STRONG is
        // 31.5%. Clear weather gives WEAK 10% of the time.
        if (level.isThundering()) {
            return WindIntensity.STRONG;
        }
        if (level.isRaining()) {
            if (random.nextFloat() >= 0.70F) {
                return WindIntensity.NONE;
            }
            return random.nextFloat() < 0.55F ? WindIntensity.MEDIUM : WindIntensity.STRONG;
        }
        if (random.nextFloat() < 0.10F) {
            return WindIntensity.WEAK;
        }
        return WindIntensity.NONE;
    }

    private static void broadcast(ServerLevel level) {
        WindIntensity intensity = WindWeatherSavedData.get(level).getIntensity();
        PacketDistributor.sendToPlayersInDimension(level, new WindWeatherPayload(intensity));
    }

    private static void syncToPlayer(ServerLevel level, ServerPlayer player) {
        player.connection.send(new WindWeatherPayload(WindWeatherSavedData.get(level).getIntensity()));
    }
}
