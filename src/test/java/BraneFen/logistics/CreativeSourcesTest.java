/*
 * Checks the two creative blocks through their effect on neighbours. The generator's output is
 * read from batteries placed on both sides of it. The fluid tank is set and cleared with buckets,
 * then checked through its fluid capability and through a basic tank beside it that receives its
 * pushes.
 */
package BraneFen.logistics;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** The creative energy generator and the creative fluid tank. */
class CreativeSourcesTest {
    static final BlockPos A = new BlockPos(0, 64, 0);

    @Test
    void creativeGeneratorFeedsEveryNeighbour() {
        Play p = Play.server();
        p.place("creative_generator", A);
        p.place("battery_t1", A.east());
        p.place("battery_t1", A.west());
        p.tick(5);
        long east = p.level.getCapability(Capabilities.Energy.BLOCK, A.east(), Direction.UP).getAmountAsLong();
        long west = p.level.getCapability(Capabilities.Energy.BLOCK, A.west(), Direction.UP).getAmountAsLong();
        // east > 0 shows energy flowed; east == west shows both neighbours received the same
        // amount over the five ticks.
        assertTrue(east > 0 && east == west, east + " / " + west);
    }

    @Test
    void creativeFluidTankIsSetByABucketRefillsPushesAndIsCleared() {
        Play p = Play.server();
        p.place("creative_fluid_tank", A);
        p.place("basic_fluid_tank", A.east());
        p.tick(3);
        BasicFluidTankBlockEntity neighbour = (BasicFluidTankBlockEntity) p.level.getBlockEntity(A.east());
        assertTrue(neighbour.getStoredFluid().isEmpty(), "nothing selected, nothing pushed");

        assertTrue(p.use(A, new ItemStack(Items.WATER_BUCKET)).consumesAction());
        assertTrue(p.player.getMainHandItem().is(Items.BUCKET));
        // Four ticks at 250 mB per tick give the 1000 mB checked below.
        p.tick(4);
        assertEquals(Fluids.WATER, neighbour.getStoredFluid().getFluid());
        assertEquals(1000, neighbour.getStoredFluid().getAmount(), "250 mB a tick");

        ResourceHandler<FluidResource> creative = p.level.getCapability(Capabilities.Fluid.BLOCK, A, Direction.UP);
        // The refused insert and the 5000 mB extract share one committed transaction.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(0, creative.insert(FluidResource.of(Fluids.WATER), 1000, tx), "no outside fills");
            assertEquals(5000, creative.extract(FluidResource.of(Fluids.WATER), 5000, tx));
            tx.commit();
        }
        p.tick(1);
        // The extract does not last: the tank is back at 64,000 after the tick, and that tick's
        // 250 mB push leaves 63,750.
        assertEquals(64_000 - 250, creative.getAmountAsInt(0), "refilled, then 250 mB pushed");

        // An empty bucket clears the selected fluid, which drops the amount to 0.
        assertTrue(p.use(A, new ItemStack(Items.BUCKET)).consumesAction());
        assertEquals(0, creative.getAmountAsInt(0));
        // Read after the clear, so the three ticks that follow must add nothing to the neighbour.
        int held = neighbour.getStoredFluid().getAmount();
        p.tick(3);
        assertEquals(held, neighbour.getStoredFluid().getAmount(), "cleared: pushes nothing");
    }
}
