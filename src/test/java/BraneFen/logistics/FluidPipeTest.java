/*
 * Tests fluid pipes placed between basic tanks. tanks() places and fills the tanks by bucket
 * clicks, and pipes are placed with onGround, a player click on stone, instead of being set
 * directly. A configurator click on a pipe face makes it pull from that side. Results are read
 * from tank contents, the fluid each pipe entity records, and the connection booleans in each
 * pipe's block state.
 */
package BraneFen.logistics;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.blockentity.FluidPipeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Fluid pipes move fluid between tanks, keep one fluid per network, extend by clicking a pipe with a pipe. */
class FluidPipeTest {
    static final BlockPos SRC = new BlockPos(0, 64, 0);

    static BasicFluidTankBlockEntity tank(Play p, BlockPos pos) {
        return (BasicFluidTankBlockEntity) p.level.getBlockEntity(pos);
    }

    /**
     * Returns the fluid the pipe entity has recorded as its network's fluid.
     */
    static Fluid pipeFluid(Play p, BlockPos pos) {
        return ((FluidPipeBlockEntity) p.level.getBlockEntity(pos)).getStoredPipeFluid().getFluid();
    }

    static boolean connected(Play p, BlockPos pos, Direction d) {
        // Connections are observed only through this block-state boolean for the given side.
        return p.level.getBlockState(pos).getValue(SimpleNetworkConduitBlock.connectionProperty(d));
    }

    /** Places a pipe as a player does in a built world: by clicking the top of a stone block under pos. */
    static InteractionResult onGround(Play p, BlockPos pos) {
        // The stone below gives the click a top face to target; pos itself stays empty until the
        // pipe is placed there.
        p.level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        return p.use(pos.below(), Direction.UP, Play.stack("fluid_pipe_silver", 1));
    }

    static Play tanks(BlockPos a, ItemStack bucketA, BlockPos b, ItemStack bucketB) {
        Play p = Play.server();
        p.place("basic_fluid_tank", a);
        p.place("basic_fluid_tank", b);
        // Ticking before the bucket clicks lets the tanks settle, so the clicks reach ready tanks;
        // passing ItemStack.EMPTY leaves that tank unfilled.
        p.tick(2);
        p.use(a, bucketA);
        p.use(b, bucketB);
        return p;
    }

    @Test
    void pipeMovesWaterFromOneTankToAnother() {
        BlockPos pipe = SRC.east(), dst = pipe.east();
        Play p = tanks(SRC, new ItemStack(Items.WATER_BUCKET), dst, ItemStack.EMPTY);
        // One bucket from tanks() plus three more gives 4000 mB in SRC, all of which must end in
        // dst.
        for (int i = 0; i < 3; i++) p.use(SRC, new ItemStack(Items.WATER_BUCKET));
        onGround(p, pipe);
        p.use(pipe, Direction.WEST, Play.stack("configurator", 1)); // PULL from the source tank
        p.tick(40);
        assertEquals(Fluids.WATER, tank(p, dst).getStoredFluid().getFluid());
        assertEquals(4000, tank(p, dst).getStoredFluid().getAmount());
        assertTrue(tank(p, SRC).getStoredFluid().isEmpty());
        assertEquals(Fluids.WATER, pipeFluid(p, pipe));
    }

    @Test
    void anInsertWhoseTransactionIsAbortedLeavesTheBoostAlone() {
        BlockPos pipe = SRC.east(), dst = pipe.east();
        Play p = tanks(SRC, ItemStack.EMPTY, dst, ItemStack.EMPTY);
        onGround(p, pipe);
        p.tick(2);
        FluidPipeBlockEntity entity = (FluidPipeBlockEntity) p.level.getBlockEntity(pipe);
        int boost = entity.transferBoost();
        try (Transaction tx = Transaction.openRoot()) {
            // The try block closes without a commit, so the insert is rolled back; the boost read
            // before it must be unchanged and nothing may reach dst.
            assertTrue(p.level.getCapability(Capabilities.Fluid.BLOCK, pipe, Direction.WEST).insert(FluidResource.of(Fluids.WATER), 1000, tx) > 0);
        }
        p.tick(5);
        assertEquals(boost, entity.transferBoost());
        assertTrue(tank(p, dst).getStoredFluid().isEmpty());
    }

    @Test
    void aWaterPipeDoesNotJoinALavaPipe() {
        // The gap position stays empty until the extension is clicked in below, so at first the
        // water and lava pipes do not touch.
        BlockPos water = SRC.east(), gap = water.east(), lava = gap.east(), lavaTank = lava.east();
        Play p = tanks(SRC, new ItemStack(Items.WATER_BUCKET), lavaTank, new ItemStack(Items.LAVA_BUCKET));
        onGround(p, water);
        onGround(p, lava);
        p.tick(5);
        assertEquals(Fluids.WATER, pipeFluid(p, water));
        assertEquals(Fluids.LAVA, pipeFluid(p, lava));

        // a pipe added to the water pipe, right against the lava pipe
        assertTrue(p.use(water, Direction.EAST, Play.stack("fluid_pipe_silver", 1)).consumesAction());
        assertEquals(Fluids.WATER, pipeFluid(p, gap));
        // The extension links only westward: its east face and the lava pipe's west face stay
        // unconnected, so the two fluids stay on separate networks.
        assertTrue(connected(p, gap, Direction.WEST));
        assertFalse(connected(p, gap, Direction.EAST));
        assertFalse(connected(p, lava, Direction.WEST));
        p.tick(40);
        assertEquals(Fluids.LAVA, pipeFluid(p, lava));
        // Both tanks end as they began, 1000 mB each, with lava still in the lava tank, so no
        // fluid crossed between the networks.
        assertEquals(1000, tank(p, SRC).getStoredFluid().getAmount());
        assertEquals(Fluids.LAVA, tank(p, lavaTank).getStoredFluid().getFluid());
        assertEquals(1000, tank(p, lavaTank).getStoredFluid().getAmount());
    }

    @Test
    void clickingABlockedFaceOfAPipeWithAPipePlacesTheExtensionOnAFreeSide() {
        BlockPos pipe = SRC.east(), dst = pipe.east();
        Play p = tanks(SRC, new ItemStack(Items.WATER_BUCKET), dst, ItemStack.EMPTY);
        onGround(p, pipe);
        p.tick(5);
        // the west face leads into the tank, the east one too: the extension goes to the first free side
        assertTrue(p.use(pipe, Direction.WEST, Play.stack("fluid_pipe_silver", 1)).consumesAction());
        // (below is the stone the pipe stands on)
        BlockPos placed = pipe.above();
        // pipe.above() is expected because below is the stone and both west and east lead into
        // tanks.
        assertInstanceOf(FluidPipeBlockEntity.class, p.level.getBlockEntity(placed));
        assertTrue(connected(p, pipe, Direction.UP));
        assertEquals(Fluids.WATER, pipeFluid(p, placed), "the extension takes the network's fluid");
    }
}
