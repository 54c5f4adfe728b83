package BraneFen.energy;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

/** Energy cables connect on placement, carry FE each tick capped by the weakest cable, bare ones shock. */
class EnergyCableTest {
    private static final BlockPos GEN = new BlockPos(0, 64, 0);
    private static final BlockPos MACHINE = new BlockPos(4, 64, 0);

    /** Generator at GEN, furnace at MACHINE, the three given cables between them (placed last). */
    private static Play line(String c1, String c2, String c3) {
        Play p = Play.server();
        p.place("creative_generator", GEN);
        p.place("furnace", MACHINE);
        p.place(c1, GEN.offset(1, 0, 0));
        p.place(c2, GEN.offset(2, 0, 0));
        p.place(c3, GEN.offset(3, 0, 0));
        p.tick(3);
        return p;
    }

    private static long stored(Play p) {
        return p.level.getCapability(Capabilities.Energy.BLOCK, MACHINE, Direction.WEST).getAmountAsLong();
    }

    /** FE the machine receives over five ticks. */
    private static long gainOverFiveTicks(Play p) {
        long before = stored(p);
        p.tick(5);
        return stored(p) - before;
    }

    @Test
    void feMovesEachTickCappedByTheWeakestCable() {
        Play copper = line("cable_copper", "cable_copper", "cable_copper");
        var first = copper.level.getBlockState(GEN.offset(1, 0, 0));
        assertTrue(first.getValue(BlockStateProperties.WEST) && first.getValue(BlockStateProperties.EAST),
                "a placed cable joins the generator and the next cable");
        // Three transfers feed the machine each tick (the generator's push, the network's pass, the
        // machine's pull), each capped by the weakest cable: copper 192 FE/t, nickel 64 FE/t.
        assertEquals(5 * 3 * 192, gainOverFiveTicks(copper));
        Play nickel = line("cable_copper", "cable_nickel", "cable_copper");
        assertEquals(5 * 3 * 64, gainOverFiveTicks(nickel));
    }

    @Test
    void bareCableShocksASurvivalLivingEntityOnly() {
        Play p = Play.server();
        BlockPos bare = new BlockPos(5, 64, 5);
        BlockPos insulated = new BlockPos(-5, 64, 5);
        p.place("cable_copper", bare);
        p.place("cable_copper_insulated", insulated);
        float full = p.player.getHealth();

        p.player.setPos(insulated.getX() + 0.5, insulated.getY(), insulated.getZ() + 0.5);
        p.tick(1);
        assertEquals(full, p.player.getHealth(), "an insulated cable does not shock");

        p.player.setPos(bare.getX() + 0.5, bare.getY(), bare.getZ() + 0.5);
        p.tick(1);
        assertEquals(full - 1.0f, p.player.getHealth(), 1e-4, "a bare cable hurts whoever stands in it");

        p.player.setCreative(true);
        p.tick(1);
        assertEquals(full - 1.0f, p.player.getHealth(), 1e-4, "creative players are spared");
    }

    @Test
    void breakingTheLineStopsTheFlow() {
        Play p = line("cable_copper", "cable_copper", "cable_copper");
        p.player.gameMode.destroyBlock(GEN.offset(2, 0, 0));
        p.tick(2);
        assertEquals(0, gainOverFiveTicks(p), "a broken line carries nothing");
        p.place("cable_copper", GEN.offset(2, 0, 0));
        p.tick(2);
        assertEquals(5 * 3 * 192, gainOverFiveTicks(p), "a mended line carries again");
    }
}
