/*
 * Runs a powered tree extractor against vanilla logs to check the resin side. An oak column gives
 * resin mode: 1000 mB of resin, the lowest log broken into the item slot, and a bucket filled from
 * the tank. With a birch log and a rubber log both beside it, rubber mode wins and each cycle's
 * fluid is pushed into a tank placed above. Each test powers the extractor at MACHINE with a
 * creative generator below it.
 */
package BraneFen.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.registry.ModFluids;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;
import BraneFen.world.blockentity.TreeExtractorBlockEntity.ExtractionMode;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** Resin side: vanilla logs (electrical_power:resin_logs) give resin, and the extractor pushes its fluid out. */
class TreeExtractorResinTest {
    static final BlockPos MACHINE = new BlockPos(0, 64, 0);

    static TreeExtractorBlockEntity extractor(Play play) {
        return (TreeExtractorBlockEntity) play.level.getBlockEntity(MACHINE);
    }

    @Test
    void oakLogColumnGivesResinAndTakesTheSpentLog() {
        Play play = Play.server();
        play.place("tree_extractor", MACHINE);
        play.place("creative_generator", MACHINE.below());
        play.place("minecraft:oak_log", MACHINE.south());
        play.place("minecraft:oak_log", MACHINE.south().above());

        // 1000 ticks is long enough for a full 1000 mB from the log beside the machine.
        play.tick(1000);
        TreeExtractorBlockEntity be = extractor(play);
        assertEquals(ExtractionMode.RESIN, be.getActiveMode());
        assertEquals(ModFluids.RESIN_STILL.get(), be.getFluidTank().getResource(0).getFluid());
        assertEquals(1000, be.getFluidTank().getAmountAsInt(0));
        assertTrue(play.level.getBlockState(MACHINE.south()).isAir(), "the spent lowest log is broken");
        // Item slot 0 holds the broken oak log.
        assertEquals(Play.item("minecraft:oak_log"), be.getItemHandler().getResource(0).getItem());

        // With 1000 mB in the tank, using an empty bucket on the extractor gives a resin bucket
        // back in hand.
        play.use(MACHINE, Play.stack("minecraft:bucket", 1));
        assertEquals(Play.item("resin_bucket"), play.player.getMainHandItem().getItem());
    }

    @Test
    void rubberWinsOverResinAndFluidIsPushedIntoANeighbouringTank() {
        Play play = Play.server();
        play.place("tree_extractor", MACHINE);
        play.place("creative_generator", MACHINE.below());
        play.place("minecraft:birch_log", MACHINE.north());
        play.place("electrical_power_base:rubber_log", MACHINE.west());
        BlockPos tank = MACHINE.above();
        play.place("basic_fluid_tank", tank);

        // 250 ticks covers two 100 mB cycles.
        play.tick(250);
        TreeExtractorBlockEntity be = extractor(play);
        assertEquals(ExtractionMode.RUBBER, be.getActiveMode(), "rubber columns are scanned before resin ones");
        var stored = ((BasicFluidTankBlockEntity) play.level.getBlockEntity(tank)).getStoredFluid();
        assertEquals(ModFluids.RUBBER_STILL.get(), stored.getFluid());
        // 200 mB in the tank and none left in the extractor show each cycle's fluid leaves right
        // away rather than building up.
        assertEquals(200, stored.getAmount(), "each 100 mB cycle leaves for the tank");
        assertEquals(0, be.getFluidTank().getAmountAsInt(0));
        // The birch log stays, since rubber is taken from the west log.
        assertEquals(Play.item("minecraft:birch_log"), play.level.getBlockState(MACHINE.north()).getBlock().asItem());
    }
}
