/*
 * Checks the rubber side of a tree extractor at (0,64,0) with rubber logs beside it. Powered by a
 * creative generator below, it fills 1000 mB and breaks the lowest log into item slot 0, leaving
 * the log above. A bucket fills only from a full 1000 mB. Without power it makes nothing, and it
 * finds a log above leaves in the column. Its progress toward taking the log also survives a save
 * and reload of the block entity.
 */
package BraneFen.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

/** A tree extractor beside a rubber log column makes rubber, fills a bucket and takes the spent log. */
class TreeExtractorTest {
    private static final String LOG = "electrical_power_base:rubber_log";

    private static TreeExtractorBlockEntity extractor(Play play, BlockPos pos) {
        return (TreeExtractorBlockEntity) play.level.getBlockEntity(pos);
    }

    @Test
    void extractsRubberFillsBucketAndTakesSpentLog() {
        Play play = Play.server();
        BlockPos machine = new BlockPos(0, 64, 0);
        play.place("tree_extractor", machine);
        play.place("creative_generator", machine.below());
        play.place(LOG, machine.east());
        play.place(LOG, machine.east().above());

        play.tick(1000);
        TreeExtractorBlockEntity be = extractor(play, machine);
        // After 1000 ticks the tank holds a full 1000 mB.
        assertEquals(1000, be.getFluidTank().getAmountAsInt(0));
        assertTrue(play.level.getBlockState(machine.east()).isAir(), "the spent lowest log is broken");
        assertEquals(Play.item(LOG), be.getItemHandler().getResource(0).getItem());
        // Exactly one log is in the item slot, from the one broken block.
        assertEquals(1, be.getItemHandler().getAmountAsInt(0));
        assertEquals(Play.item(LOG), play.level.getBlockState(machine.east().above()).getBlock().asItem(), "the log above stays");

        play.use(machine, Play.stack("minecraft:bucket", 1));
        assertEquals(Play.item("rubber_bucket"), play.player.getMainHandItem().getItem());
        // Filling the bucket drains the whole 1000 mB.
        assertEquals(0, be.getFluidTank().getAmountAsInt(0));
    }

    @Test
    void needsPowerAndAFullBucketWorthAndScansPastLeaves() {
        Play play = Play.server();
        BlockPos machine = new BlockPos(0, 64, 0);
        play.place("tree_extractor", machine);
        // The column starts with leaves at the machine's level; the log above them is still found.
        play.place("electrical_power_base:rubber_leaves", machine.north());
        play.place(LOG, machine.north().above());

        // There is no generator yet, so 200 ticks produce nothing.
        play.tick(200);
        TreeExtractorBlockEntity be = extractor(play, machine);
        assertEquals(0, be.getFluidTank().getAmountAsInt(0), "no FE, no rubber");

        play.place("creative_generator", machine.below());
        play.tick(500);
        assertEquals(TreeExtractorBlockEntity.ExtractionMode.RUBBER, be.getActiveMode());
        int made = be.getFluidTank().getAmountAsInt(0);
        // 500 powered ticks make some rubber but less than 1000 mB.
        assertTrue(made > 0 && made < 1000, "made " + made);

        play.use(machine, Play.stack("minecraft:bucket", 1));
        assertEquals(Play.item("minecraft:bucket"), play.player.getMainHandItem().getItem(), "under 1000 mB the bucket stays empty");
        // The tank amount is unchanged, so a partial amount is never drawn into the bucket.
        assertEquals(made, be.getFluidTank().getAmountAsInt(0));
    }

    @Test
    void aSaveHalfwayKeepsTheDrainedAmountTowardTheLog() {
        Play play = Play.server();
        BlockPos machine = new BlockPos(0, 64, 0);
        play.place("tree_extractor", machine);
        play.place("creative_generator", machine.below());
        play.place(LOG, machine.east());

        play.tick(500);
        TreeExtractorBlockEntity placed = extractor(play, machine);
        // Saves the entity with full metadata and builds a fresh one from the tag with loadStatic,
        // replacing the live entity. Only what the tag holds carries over.
        CompoundTag saved = placed.saveWithFullMetadata(play.level.registryAccess());
        play.level.setBlockEntity(BlockEntity.loadStatic(machine, placed.getBlockState(), saved, play.level.registryAccess()));
        // 500 ticks before and 600 after the reload add up to the 1000 mB needed to take the log.
        play.tick(600);
        assertTrue(play.level.getBlockState(machine.east()).isAir(), "the log is taken 1000 mB after attaching, across the reload");
    }
}
