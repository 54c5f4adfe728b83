/*
 * Exercises the resin cauldron the way play does. Each test places a vanilla cauldron and fills it
 * with a resin bucket, a fluid insert or a pipe. It then feeds paper as dropped item entities or
 * through the item capability, and advances the server with tick. The helpers read back the LEVEL
 * block state, the resin amount, the player's items and nearby drops. move wraps each capability
 * call in a root transaction, so tests can compare committed and rolled-back transfers.
 */
package BraneFen.cauldron;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.registry.ModBlocks;
import BraneFen.registry.ModFluids;
import BraneFen.world.block.ResinCauldronBlock;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

class ResinCauldronTest {
    /**
     * Play puts the player at (0.5, 64, -3.5), three blocks north of this cauldron.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    /** A cauldron placed by the player and filled with one resin bucket. */
    static Play filled() {
        // One resin bucket turns the cauldron into a resin cauldron at LEVEL 10, which the later
        // tests read as 1000 mB.
        Play p = Play.server();
        p.place("minecraft:cauldron", POS);
        p.use(POS, Play.stack("resin_bucket", 1));
        return p;
    }

    static void drop(Play p, ItemStack stack) {
        // Spawning at y + 0.25 puts the paper inside the cauldron's block space.
        p.level.addFreshEntity(new ItemEntity(p.level, POS.getX() + 0.5, POS.getY() + 0.25, POS.getZ() + 0.5, stack));
    }

    static int count(Play p, String id) {
        int n = 0;
        // Sums the counts of every stack of the item across all of the inventory's slots.
        for (int i = 0; i < p.player.getInventory().getContainerSize(); i++)
            if (p.player.getInventory().getItem(i).is(Play.item(id))) n += p.player.getInventory().getItem(i).getCount();
        return n;
    }

    static Map<String, Integer> drops(Play p) {
        Map<String, Integer> out = new HashMap<>();
        // Item entities within two blocks of POS, with counts merged per registry id.
        for (ItemEntity e : p.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2)))
            out.merge(BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).toString(), e.getItem().getCount(), Integer::sum);
        return out;
    }

    @Test
    void resinBucketAndPaperMakeImpregnatedPaper() {
        Play p = filled();
        assertTrue(p.level.getBlockState(POS).is(ModBlocks.RESIN_CAULDRON.get()));
        assertEquals(10, p.level.getBlockState(POS).getValue(ResinCauldronBlock.LEVEL));
        assertTrue(p.player.getMainHandItem().is(Items.BUCKET));

        drop(p, new ItemStack(Items.PAPER, 2));
        // The tests wait 1201 ticks or more for a soak to finish; the empty-hand use then hands
        // out the finished sheets.
        p.tick(1202);
        p.use(POS, ItemStack.EMPTY);
        assertEquals(2, count(p, "resin_impregnated_paper"));
        // Two sheets cost 200 mB at 100 mB each, so LEVEL drops from 10 to 8.
        assertEquals(8, p.level.getBlockState(POS).getValue(ResinCauldronBlock.LEVEL));
    }

    static int resin(Play p) {
        // Resin amount of index 0, read through the top face.
        return p.level.getCapability(Capabilities.Fluid.BLOCK, POS, Direction.UP).getAmountAsInt(0);
    }

    /**
     * Closing the transaction without commit rolls every change back; the moved amount is returned
     * either way.
     */
    static int move(Play p, boolean commit, java.util.function.ToIntFunction<Transaction> transfer) {
        try (Transaction tx = Transaction.openRoot()) {
            int moved = transfer.applyAsInt(tx);
            if (commit) tx.commit();
            return moved;
        }
    }

    @Test
    void pipesFeedPaperAndResinAndTakeFinishedPaper() {
        Play p = Play.server();
        p.place("minecraft:cauldron", POS);
        var items = p.level.getCapability(Capabilities.Item.BLOCK, POS, Direction.UP);
        // A plain cauldron with no resin accepts no paper.
        assertEquals(0, move(p, true, tx -> items.insert(ItemResource.of(Items.PAPER), 1, tx)), "no resin, no soaking");

        var fluid = p.level.getCapability(Capabilities.Fluid.BLOCK, POS, Direction.UP);
        FluidResource resin = FluidResource.of(ModFluids.RESIN_STILL.get());
        assertEquals(350, move(p, true, tx -> fluid.insert(resin, 350, tx)));
        assertTrue(p.level.getBlockState(POS).is(ModBlocks.RESIN_CAULDRON.get()));
        var resinItems = p.level.getCapability(Capabilities.Item.BLOCK, POS, Direction.UP);
        // Of 5 sheets offered, only 3 fit: 350 mB covers three at 100 mB each, leaving 50 mB.
        assertEquals(3, move(p, true, tx -> resinItems.insert(ItemResource.of(Items.PAPER), 5, tx)), "100 mB a sheet");
        assertEquals(50, resin(p));
        assertEquals(50, move(p, true, tx -> fluid.extract(resin, 1000, tx)));

        // After the soak, the bottom face exposes the finished sheets for extraction.
        p.tick(1201);
        var done = p.level.getCapability(Capabilities.Item.BLOCK, POS, Direction.DOWN);
        assertEquals(3, done.getAmountAsInt(0));
        assertEquals(3, move(p, true, tx -> done.extract(ItemResource.of(Play.item("resin_impregnated_paper")), 64, tx)));
        p.tick(1);
        // Once its last resin and paper are gone, the cauldron reverts to a vanilla cauldron on
        // the next tick.
        assertTrue(p.level.getBlockState(POS).is(Blocks.CAULDRON), "an emptied resin cauldron turns back");
    }

    @Test
    void uncommittedTransfersLeaveTheCauldronAsItWas() {
        Play p = filled();
        drop(p, new ItemStack(Items.PAPER, 1));
        p.tick(1201);
        var items = p.level.getCapability(Capabilities.Item.BLOCK, POS, Direction.UP);
        var fluid = p.level.getCapability(Capabilities.Fluid.BLOCK, POS, Direction.UP);
        var before = p.level.getBlockState(POS);

        // These three transfers report amounts but are never committed. The checks below show that
        // resin, the finished sheet and the block state are unchanged.
        assertEquals(2, move(p, false, tx -> items.insert(ItemResource.of(Items.PAPER), 2, tx)));
        assertEquals(1, move(p, false, tx -> items.extract(ItemResource.EMPTY, 64, tx)));
        assertEquals(900, move(p, false, tx -> fluid.extract(FluidResource.EMPTY, 1000, tx)));
        assertEquals(900, resin(p));
        assertEquals(1, items.getAmountAsInt(0));
        assertEquals(before, p.level.getBlockState(POS));
        p.tick(1201);
        // Had the rolled-back insert left paper soaking, a second finished sheet would appear
        // after this wait.
        assertEquals(1, items.getAmountAsInt(0), "no sheet was left soaking");
    }

    @Test
    void handRulesAndBreakingDropTheContents() {
        Play p = filled();
        // At LEVEL 10 the cauldron refuses another bucket, and the full bucket stays in hand.
        assertFalse(p.use(POS, Play.stack("resin_bucket", 1)).consumesAction(), "a full cauldron takes no bucket");
        assertTrue(p.player.getMainHandItem().is(Play.item("resin_bucket")));

        drop(p, new ItemStack(Items.PAPER, 1));
        p.tick(1201);
        drop(p, new ItemStack(Items.PAPER, 2));
        p.tick(2);
        p.use(POS, ItemStack.EMPTY);
        // The empty-hand use gives finished paper before soaking paper.
        assertTrue(p.player.getMainHandItem().is(Play.item("resin_impregnated_paper")), "finished paper comes first");
        p.use(POS, ItemStack.EMPTY);
        assertTrue(p.player.getMainHandItem().is(Items.PAPER), "then a soaking sheet comes back with its resin");
        // Resin went 1000 minus 100 for the first sheet and 200 for the next two, giving 700; the
        // returned soaking sheet gives back 100, making 800.
        assertEquals(800, resin(p));

        p.player.gameMode.destroyBlock(POS);
        Map<String, Integer> drops = drops(p);
        // No bucket drops because 800 mB is short of 1000, but the one sheet still soaking drops
        // as paper.
        assertNull(drops.get("electrical_power:resin_bucket"), "800 mB is less than a whole bucket");
        assertEquals(1, drops.get("minecraft:paper"));
    }

    @Test
    void itemPipeFromAChestSoaksEachSheetOnce() {
        Play p = filled();
        // Chest two blocks south, with the item pipe between it and the cauldron.
        BlockPos chest = POS.south().south();
        p.place("minecraft:chest", chest);
        p.place("item_pipe_copper", POS.south());
        var chestItems = p.level.getCapability(Capabilities.Item.BLOCK, chest, Direction.NORTH);
        move(p, true, tx -> chestItems.insert(ItemResource.of(Items.PAPER), 3, tx));
        p.tick(100);
        assertEquals(0, chestItems.getAmountAsInt(0));
        assertEquals(3, ResinCauldronStorage.get(p.level).get(POS).soakingCount(), "the pipe's probe insert soaks nothing");
        // Three sheets at 100 mB each take 1000 down to 700.
        assertEquals(700, resin(p));
    }

    @Test
    void aFluidPipeFromAResinTankFillsACauldron() {
        Play p = Play.server();
        BlockPos tank = POS.east().east(), pipe = POS.east();
        p.place("minecraft:cauldron", POS);
        p.place("basic_fluid_tank", tank);
        p.tick(2);
        p.use(tank, Play.stack("resin_bucket", 1));
        // The stone gives the pipe item a top face to be placed on, putting the pipe at the
        // position between tank and cauldron.
        p.level.setBlock(pipe.below(), Blocks.STONE.defaultBlockState(), 3);
        p.use(pipe.below(), Direction.UP, Play.stack("fluid_pipe_silver", 1));
        p.use(pipe, Direction.EAST, Play.stack("configurator", 1)); // PULL from the tank
        p.tick(40);
        assertTrue(p.level.getBlockState(POS).is(ModBlocks.RESIN_CAULDRON.get()));
        assertEquals(10, p.level.getBlockState(POS).getValue(ResinCauldronBlock.LEVEL));
        // The whole bucket's 1000 mB moves through the pipe, bringing the cauldron to LEVEL 10.
        assertEquals(1000, resin(p));
    }
}
