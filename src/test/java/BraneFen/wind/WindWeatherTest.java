/*
 * Checks the wind weather manager on a server. A level load rolls the intensity from the weather,
 * saves it as electrical_power:wind_weather data and sends it to players, including one who joins
 * later. A new roll comes every 200 ticks, and only a changed intensity is sent. sentTo reads the
 * dispatch log for wind payloads sent to that exact player.
 */
package BraneFen.wind;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.network.WindWeatherPayload;
import BraneFen.world.wind.WindIntensity;
import BraneFen.world.wind.WindWeatherManager;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

class WindWeatherTest {
    static List<WindIntensity> sentTo(ServerPlayer player) {
        return PayloadDispatch.sent().stream()
                .filter(s -> s.receiver() == player && s.payload() instanceof WindWeatherPayload)
                .map(s -> ((WindWeatherPayload) s.payload()).intensity()).toList();
    }

    @Test
    void levelLoadRollsSavesAndSendsTheWind() {
        Play p = Play.server();
        PayloadDispatch.clearSent();
        p.level.setWeatherParameters(0, 100000, true, true);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(p.level));
        assertEquals(WindIntensity.STRONG, WindWeatherManager.getIntensity(p.level));
        assertEquals(List.of(WindIntensity.STRONG), sentTo(p.player));

        // Saving all, then clearing the cache, makes the next lookup read the stored data, which
        // must still give STRONG.
        p.level.getDataStorage().saveAll();
        p.level.getDataStorage().clearCache();
        assertNotNull(p.level.getDataStorage().getSaved(Identifier.fromNamespaceAndPath("electrical_power", "wind_weather")));
        assertEquals(WindIntensity.STRONG, WindWeatherManager.getIntensity(p.level));

        ServerPlayer second = p.run.join("second");
        assertEquals(List.of(WindIntensity.STRONG), sentTo(second));
    }

    @Test
    void windIsRolledEveryTenSecondsAndOnlyChangesAreSent() {
        Play p = Play.server();
        p.level.setWeatherParameters(0, 100000, true, true);
        // Ticks to one before the next multiple of 200, for example by 142 ticks from game time 57
        // to 199, so the single tick after the log is cleared lands on the roll.
        p.tick(199 - (int) (p.level.getGameTime() % 200));
        PayloadDispatch.clearSent();
        p.tick(1);
        assertEquals(List.of(WindIntensity.STRONG), sentTo(p.player), "a storm blows strong");
        // 400 more ticks are two more rolls under the same storm, and they add no payloads.
        p.tick(400);
        assertEquals(List.of(WindIntensity.STRONG), sentTo(p.player), "an unchanged roll sends nothing");

        p.level.setWeatherParameters(100000, 0, false, false);
        for (int i = 0; i < 10; i++) {
            p.tick(200);
            WindIntensity calm = WindWeatherManager.getIntensity(p.level);
            assertTrue(calm == WindIntensity.NONE || calm == WindIntensity.WEAK, "clear sky: " + calm);
        }
    }
}
