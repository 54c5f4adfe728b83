/*
 * Checks the client side game event handlers against a simulated server and client: caches cleared
 * on logout, the laser drill outline particles, the looping wind sound, and the mast right click
 * that places a cable. Tests log in through Minecraft.getInstance and advance the client with
 * clientTicks and the server with Play.tick. storm and turbineAndPlayer build the shared starting
 * states. The mast tests post a RightClickBlock event by hand and look for the place cable payload
 * in the log, which turbineAndPlayer clears first.
 */
package BraneFen.clientjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.client.BraneFenClientRecipeMap;
import BraneFen.client.WindAmbientSound;
import BraneFen.network.WindTurbinePlaceCablePayload;
import BraneFen.registry.ModBlocks;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.wind.WindIntensity;
import BraneFen.world.wind.WindWeatherClientState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.registration.PayloadDispatch;

import org.junit.jupiter.api.Test;

class ClientGameEventsTest {
    static final BlockPos BASE = new BlockPos(0, 64, 0);

    static void clientTicks(int n) {
        for (int i = 0; i < n; i++) {
            Minecraft.getInstance().tick();
        }
    }

    /** Thunder makes the server roll a strong wind at its next wind update, which it sends to the client. */
    static void storm(Play p) {
        // Clear time 0, weather time 100000, with rain and thunder on; 200 server ticks are long
        // enough to reach a wind update.
        p.level.setWeatherParameters(0, 100000, true, true);
        p.tick(200);
    }

    @Test
    void loggingOutClearsClientCaches() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        storm(p);
        assertNotNull(BraneFenClientRecipeMap.get());
        assertEquals(WindIntensity.STRONG, WindWeatherClientState.getIntensity());

        mc.logout();
        assertNull(BraneFenClientRecipeMap.get());
        assertEquals(WindIntensity.NONE, WindWeatherClientState.getIntensity());
    }

    @Test
    void laserDrillFormingNearThePlayerPlaysItsOutlineOnce() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        BlockPos controller = new BlockPos(4, 64, 4);
        // Places every block of the tier 1 structure by its item at the controller offset.
        for (LaserDrillMultiblock.StructureCell cell : LaserDrillMultiblock.requiredCells(1)) {
            p.place(BuiltInRegistries.ITEM.getKey(cell.required().asItem()).toString(), controller.offset(cell.offset()));
        }
        p.tick(2);
        // A hundred client ticks play the outline; each particle must lie within 3 blocks of the
        // controller centre on x and z, and between 6 below and 3 above it.
        clientTicks(100);
        List<ClientLevel.Particle> outline = mc.level.particles();
        assertFalse(outline.isEmpty());
        for (ClientLevel.Particle particle : outline) {
            assertTrue(Math.abs(particle.x() - controller.getX() - 0.5) < 3 && Math.abs(particle.z() - controller.getZ() - 0.5) < 3
                    && particle.y() < controller.getY() + 3 && particle.y() > controller.getY() - 6, particle.toString());
        }
        // A hundred more ticks add no particles, so a drill already outlined is not outlined
        // again.
        clientTicks(100);
        assertEquals(outline.size(), mc.level.particles().size(), "a known drill is not outlined again");
    }

    @Test
    void clientTickPlaysTheWindSound() {
        Play p = Play.client();
        Minecraft mc = Minecraft.getInstance();
        mc.login(p.player);
        storm(p);
        mc.tick();
        assertEquals(1, stormLoops(mc));
        clientTicks(20);
        assertEquals(1, stormLoops(mc), "one loop plays on while the storm lasts");

        mc.logout();
        // Ten client ticks after logout give the loop time to fade out.
        clientTicks(10);
        assertEquals(0, stormLoops(mc), "the loop fades out once the player has left");
    }

    static long stormLoops(Minecraft mc) {
        return mc.getSoundManager().playing().stream().filter(s -> s instanceof WindAmbientSound).count();
    }

    /** A stone floor, a 35-high mast with a nacelle; the player logs in two blocks north of the mast, looking at it. */
    static Minecraft turbineAndPlayer(Play p) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                p.level.setBlock(BASE.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        for (int i = 0; i < 35; i++) {
            p.place("wind_turbine_mast", BASE.above(i));
        }
        p.place("wind_turbine_nacelle_basic", BASE.above(35));
        p.tick(2);
        Minecraft mc = Minecraft.getInstance();
        // The player stands at the mast column's x centre, 2.5 blocks north of its z centre, on
        // the mast's north side.
        p.player.setPos(0.5, 64, -2.5);
        mc.login(p.player);
        // Yaw 0 faces +z toward the mast and pitch 20 tilts the view slightly down.
        mc.player.setRot(0f, 20f);
        PayloadDispatch.clearSent();
        return mc;
    }

    /** The client's right-click on the mast base, holding the stack (the client posts this event before anything else). */
    static PlayerInteractEvent.RightClickBlock clickMast(Play p, Minecraft mc, String held) {
        // Both the client player and the server player hold four of the item.
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack(held, 4));
        p.player.setItemInHand(InteractionHand.MAIN_HAND, Play.stack(held, 4));
        // The hit lands on the north face of the mast's base block.
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 64.5, -0.2), Direction.NORTH, BASE, false);
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(mc.player, InteractionHand.MAIN_HAND, BASE, hit);
        NeoForge.EVENT_BUS.post(click);
        return click;
    }

    static boolean placeCableSent() {
        return PayloadDispatch.sent().stream().anyMatch(s -> s.payload() instanceof WindTurbinePlaceCablePayload);
    }

    @Test
    void rightClickOnAMastWithACableSendsThePlaceCablePayload() {
        Play p = Play.client();
        Minecraft mc = turbineAndPlayer(p);
        PlayerInteractEvent.RightClickBlock click = clickMast(p, mc, "cable_copper");
        assertTrue(click.isCanceled());
        assertTrue(placeCableSent());
        // The cable is placed two blocks north of the base, on the player's side.
        assertTrue(p.level.getBlockState(BASE.relative(Direction.NORTH, 2)).is(ModBlocks.ENERGY_CABLE_COPPER.get()));
    }

    @Test
    void sneakingOrAnotherBlockLeavesTheClickAlone() {
        Play p = Play.client();
        Minecraft mc = turbineAndPlayer(p);
        // A client tick after changing the sneak state comes before the click, in both the
        // sneaking and the released case.
        p.player.setShiftKeyDown(true);
        mc.tick();
        assertFalse(clickMast(p, mc, "cable_copper").isCanceled());
        assertFalse(placeCableSent(), "sneaking leaves cable placing to the game");
        p.player.setShiftKeyDown(false);
        mc.tick();
        clickMast(p, mc, "furnace");
        assertFalse(placeCableSent(), "only energy cables are placed on a mast");
    }
}
