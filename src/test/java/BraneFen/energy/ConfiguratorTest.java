/*
 * These tests lay out a server-side line along +x (generator, three copper cables, furnace) and
 * use a configurator on a single cable face. After each use they read the cable block entity's
 * side mode, the face's connection property in the block state, the player's last system message
 * key and the furnace's energy gain. Each use moves the face one step along its cycle, so the
 * tests depend on the order and count of uses. A third test turns a cable into a meter and then
 * uses the configurator to get the cable back.
 */
package BraneFen.energy;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.blockentity.ConduitSideMode;
import BraneFen.world.blockentity.V2EnergyCableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

/** The configurator cycles a cable face AUTO, PULL, PUSH, locked, AUTO; on a meter it gives the cable back. */
class ConfiguratorTest {
    private static final BlockPos GEN = new BlockPos(0, 64, 0);
    /**
     * LAST at x 3 is the cable next to the furnace at x 4, so its EAST face is the machine face.
     */
    private static final BlockPos LAST = new BlockPos(3, 64, 0);
    private static final BlockPos MACHINE = new BlockPos(4, 64, 0);

    /** Generator, three copper cables, furnace, in a row along +x. */
    private static Play line() {
        Play p = Play.server();
        p.place("creative_generator", GEN);
        p.place("furnace", MACHINE);
        for (int x = 1; x <= 3; x++) {
            p.place("cable_copper", GEN.offset(x, 0, 0));
        }
        p.tick(3);
        return p;
    }

    private static void configure(Play p, BlockPos pos, Direction face) {
        // Each use gets a new configurator stack, so every mode is kept by the cable and none by
        // the item.
        p.use(pos, face, Play.stack("configurator", 1));
    }

    private static String lastMessage(Play p) {
        // The last system message's text() is a translation key, and the asserts compare against
        // those keys.
        return p.player.systemMessages.getLast().text();
    }

    private static long machineGain(Play p) {
        // The handler on the furnace's west side, which faces LAST, is fetched once. It is read
        // before and after three ticks, so the result is FE gained over those ticks, and zero
        // means no flow.
        var h = p.level.getCapability(Capabilities.Energy.BLOCK, MACHINE, Direction.WEST);
        long before = h.getAmountAsLong();
        p.tick(3);
        return h.getAmountAsLong() - before;
    }

    private static int count(Play p, String id) {
        int n = 0;
        // Counts are summed over every inventory slot, so items split across several stacks are
        // all counted.
        for (int i = 0; i < p.player.getInventory().getContainerSize(); i++) {
            var stack = p.player.getInventory().getItem(i);
            if (stack.is(Play.item(id))) {
                n += stack.getCount();
            }
        }
        return n;
    }

    @Test
    void cyclesAMachineFaceAutoPullPushLockedAuto() {
        Play p = line();
        var cable = (V2EnergyCableBlockEntity) p.level.getBlockEntity(LAST);
        assertEquals(ConduitSideMode.AUTO, cable.getSideMode(Direction.EAST));

        configure(p, LAST, Direction.EAST);
        assertEquals(ConduitSideMode.PULL, cable.getSideMode(Direction.EAST));
        assertEquals("message.electrical_power.conduit_side_mode.pull", lastMessage(p));
        configure(p, LAST, Direction.EAST);
        assertEquals(ConduitSideMode.PUSH, cable.getSideMode(Direction.EAST));
        assertEquals("message.electrical_power.conduit_side_mode.push", lastMessage(p));
        configure(p, LAST, Direction.EAST);
        // In the locked step the test checks only the EAST connection property, not the side mode.
        assertFalse(p.level.getBlockState(LAST).getValue(BlockStateProperties.EAST), "the face is locked off");
        configure(p, LAST, Direction.EAST);
        assertTrue(p.level.getBlockState(LAST).getValue(BlockStateProperties.EAST), "unlocked and joined again");
        assertEquals(ConduitSideMode.AUTO, cable.getSideMode(Direction.EAST));
        assertEquals("message.electrical_power.conduit_side_mode.auto", lastMessage(p));
    }

    @Test
    void faceModesAndLocksGateTheFlow() {
        Play p = line();
        assertTrue(machineGain(p) > 0);
        configure(p, LAST, Direction.EAST); // PULL: the cable only takes from the machine
        // One tick passes after the mode change before machineGain reads its baseline, so the
        // measured window starts after the change.
        p.tick(1);
        assertEquals(0, machineGain(p), "a PULL face feeds nothing to the machine");
        configure(p, LAST, Direction.EAST); // PUSH
        p.tick(1);
        assertTrue(machineGain(p) > 0, "a PUSH face feeds the machine");

        // Toward another cable the configurator toggles the link lock instead.
        BlockPos mid = GEN.offset(2, 0, 0);
        // Facing another cable, the lock appears on both ends of the link: mid's EAST and LAST's
        // WEST both turn false.
        configure(p, mid, Direction.EAST);
        assertFalse(p.level.getBlockState(mid).getValue(BlockStateProperties.EAST));
        assertFalse(p.level.getBlockState(LAST).getValue(BlockStateProperties.WEST));
        p.tick(1);
        // Even though LAST's machine face is still PUSH, the lock cuts LAST and the furnace off
        // from the generator, so nothing arrives.
        assertEquals(0, machineGain(p), "a locked link splits the network");
        configure(p, mid, Direction.EAST);
        assertTrue(p.level.getBlockState(mid).getValue(BlockStateProperties.EAST));
        p.tick(1);
        assertTrue(machineGain(p) > 0, "an unlocked link joins it again");
    }

    @Test
    void onAMeterGivesBackTheCableItReplaced() {
        Play p = Play.server();
        BlockPos meterPos = new BlockPos(1, 64, 0);
        p.place("cable_nickel", meterPos.west());
        p.place("cable_nickel", meterPos);
        p.place("cable_nickel", meterPos.east());
        // Using the meter item on the middle of three nickel cables turns that cable block into
        // the meter block.
        p.use(meterPos, Direction.UP, Play.stack("energy_meter", 1));
        assertEquals(Play.item("energy_meter"), p.level.getBlockState(meterPos).getBlock().asItem());

        configure(p, meterPos, Direction.UP);
        assertSame(Play.item("cable_nickel"), p.level.getBlockState(meterPos).getBlock().asItem(),
                "the nickel cable the meter sat on comes back");
        // The test placed exactly one meter, so after removal the player holds exactly one meter
        // item.
        assertEquals(1, count(p, "energy_meter"), "the meter goes back to the player");
    }
}
