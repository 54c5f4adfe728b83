/*
 * Client-side checks of the wind map item. Used on the server level it opens nothing, and used on
 * the client level it opens the wind map screen. A storm ticked on the server changes the colour
 * of that screen's wind line. Both tests log the client in as the Play player before using the
 * map.
 */
package BraneFen.wind;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.client.screen.WindMapScreen;
import BraneFen.world.wind.WindIntensity;
import BraneFen.world.wind.WindWeatherClientState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Client dist: the wind map opens its screen, and the wind the server rolls reaches it. */
class WindMapClientTest {
    /** Colour of the map's wind line (it tells the wind's strength), from one drawn frame. */
    static int windColor(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        screen.extractFrame(g, 0, 0, 0f);
        // Draws one frame into a recorder and takes the first text drawn as the wind line, matched
        // by translation key or by the literal "Wind: " prefix; if there is none, it fails listing
        // every text drawn.
        return g.drawn("text").stream()
                .filter(d -> d.subject().equals("gui.electrical_power.wind_map.wind") || ((String) d.subject()).startsWith("Wind: "))
                .findFirst().orElseThrow(() -> new AssertionError("no wind line in " + g.texts())).color();
    }

    static Screen openMap(Minecraft mc) {
        ItemStack map = Play.stack("wind_map", 1);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, map);
        map.getItem().use(mc.level, mc.player, InteractionHand.MAIN_HAND);
        return mc.gui.screen();
    }

    @Test
    void windMapOpensItsScreenOnTheClient() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        ItemStack map = Play.stack("wind_map", 1);
        p.player.setItemInHand(InteractionHand.MAIN_HAND, map);
        map.getItem().use(p.level, p.player, InteractionHand.MAIN_HAND);
        assertNull(mc.gui.screen(), "the server side opens nothing");

        WindMapScreen screen = assertInstanceOf(WindMapScreen.class, openMap(mc));
        windColor(screen);
    }

    @Test
    void stormTheServerRollsReachesTheClientMap() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        // Clear sky for 100000 ticks, then 200 ticks for the server to roll and send the wind
        // before the map is opened.
        p.level.setWeatherParameters(100000, 0, false, false);
        p.tick(200);
        int calm = windColor(openMap(mc));
        // Closing the screen means that the next openMap returns a newly opened screen.
        mc.gui.setScreen(null);

        p.level.setWeatherParameters(0, 100000, true, true);
        p.tick(200);
        assertEquals(WindIntensity.STRONG, WindWeatherClientState.getIntensity());
        int storm = windColor(openMap(mc));
        assertNotEquals(calm, storm, "the map shows the storm");
    }
}
