/*
 * These tests build a server-side line along +x (generator, three copper cables, furnace), turn
 * the middle cable into a meter with the meter item, and read the meter's
 * EnergyRelayCableBlockEntity counters. Screen actions arrive as EnergyRelayActionPayload
 * dispatched as if from the player, and the asserts read their effect right after each send.
 * Refused placements show as InteractionResult.FAIL together with a message key, and they leave
 * the cable in place.
 */
package BraneFen.energy;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.network.EnergyRelayActionPayload;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

/** The energy meter goes on a straight cable by its item, counts the FE through it, and takes its screen's actions. */
class EnergyMeterTest {
    private static final BlockPos GEN = new BlockPos(0, 64, 0);
    /**
     * The meter goes on the middle cable at x 2, which touches neither the generator nor the
     * furnace.
     */
    private static final BlockPos METER = new BlockPos(2, 64, 0);
    private static final BlockPos MACHINE = new BlockPos(4, 64, 0);

    private static Play line() {
        Play p = Play.server();
        p.place("creative_generator", GEN);
        p.place("furnace", MACHINE);
        for (int x = 1; x <= 3; x++) {
            p.place("cable_copper", GEN.offset(x, 0, 0));
        }
        p.tick(2);
        return p;
    }

    private static void act(Play p, int action, String name) {
        // The payload is sent as from this player, so the player's position decides whether the
        // action counts, as the last test shows.
        PayloadDispatch.sendToServer(p.player, new EnergyRelayActionPayload(METER, action, name));
    }

    @Test
    void countsTheFeThroughItAndTakesRenameResetToggle() {
        Play p = line();
        assertEquals(InteractionResult.CONSUME, p.use(METER, Direction.UP, Play.stack("energy_meter", 1)));
        var meter = (EnergyRelayCableBlockEntity) p.level.getBlockEntity(METER);
        p.tick(10);
        // The network's pass moves 192 FE/t (copper) past the meter each tick, and it adds them up.
        assertEquals(192, meter.getLastFlowPerTick());
        // Ten ticks at 192 FE each add up to 1920 FE.
        assertEquals(10L * 192, meter.getTotalTransferred());

        // The name is 60 x's with two spaces on each side: trimming leaves 60 characters, and
        // cutting keeps 48.
        act(p, EnergyRelayActionPayload.ACTION_RENAME, "  " + "x".repeat(60) + "  ");
        assertEquals("x".repeat(48), meter.getCustomName(), "trimmed and cut to 48 characters");
        act(p, EnergyRelayActionPayload.ACTION_RESET, "");
        assertEquals(0, meter.getTotalTransferred());
        // A reset leaves measure-as-input off, so the toggle that follows is seen to switch it on.
        assertFalse(meter.isMeasureAsInput());
        act(p, EnergyRelayActionPayload.ACTION_TOGGLE_MODE, "");
        assertTrue(meter.isMeasureAsInput());
    }

    private static String lastMessage(Play p) {
        return p.player.systemMessages.getLast().text();
    }

    @Test
    void refusedOffAStraightCableOnlyLine() {
        Play p = Play.server();
        BlockPos bend = new BlockPos(0, 64, 5);
        // West, centre and north cables make a corner at bend, so bend is not on a straight run.
        p.place("cable_copper", bend.west());
        p.place("cable_copper", bend);
        p.place("cable_copper", bend.north());
        assertEquals(InteractionResult.FAIL, p.use(bend, Direction.UP, Play.stack("energy_meter", 1)));
        assertEquals("message.electrical_power.energy_meter.straight_only", lastMessage(p));

        Play line = line();
        BlockPos besideMachine = GEN.offset(3, 0, 0);
        // The cable at x 3 touches the furnace at x 4, so it is refused with no_machine. GEN is
        // the generator and not a cable, so it gets place_on_straight.
        assertEquals(InteractionResult.FAIL, line.use(besideMachine, Direction.UP, Play.stack("energy_meter", 1)));
        assertEquals("message.electrical_power.energy_meter.no_machine", lastMessage(line));
        assertEquals(InteractionResult.FAIL, line.use(GEN, Direction.UP, Play.stack("energy_meter", 1)));
        assertEquals("message.electrical_power.energy_meter.place_on_straight", lastMessage(line));
        assertEquals(Play.item("cable_copper"), line.level.getBlockState(besideMachine).getBlock().asItem());
    }

    @Test
    void actionsFromAFarPlayerAreIgnored() {
        Play p = line();
        p.use(METER, Direction.UP, Play.stack("energy_meter", 1));
        var meter = (EnergyRelayCableBlockEntity) p.level.getBlockEntity(METER);
        // The player moves 20 blocks south of the meter, and both actions sent from there leave
        // the name empty and the mode off.
        p.player.setPos(METER.getX() + 0.5, 64, METER.getZ() + 20.5);
        act(p, EnergyRelayActionPayload.ACTION_RENAME, "far");
        act(p, EnergyRelayActionPayload.ACTION_TOGGLE_MODE, "");
        assertEquals("", meter.getCustomName());
        assertFalse(meter.isMeasureAsInput());
    }
}
