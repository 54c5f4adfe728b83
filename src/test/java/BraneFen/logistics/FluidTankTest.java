/*
 * Checks fluid tank clusters filled and drained by bucket clicks on any member, with amounts read
 * from the block entities. Tests place tanks, tick so clusters form, then click with buckets, open
 * the menu or break blocks. They check where the fluid ends up and which block becomes master.
 */
package BraneFen.logistics;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.blockentity.BasicFluidTankBlockEntity;
import BraneFen.world.menu.FluidTankMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

/** Fluid tank clusters fill and drain by bucket, split their fluid on break, open a menu. */
class FluidTankTest {
    static final BlockPos A = new BlockPos(0, 64, 0);

    static BasicFluidTankBlockEntity be(Play p, BlockPos pos) {
        return (BasicFluidTankBlockEntity) p.level.getBlockEntity(pos);
    }

    @Test
    void bucketsFillAndDrainACluster() {
        Play p = Play.server();
        BlockPos b = A.east();
        p.place("basic_fluid_tank", A);
        p.place("basic_fluid_tank", b);
        p.tick(3);

        assertTrue(p.use(b, new ItemStack(Items.WATER_BUCKET)).consumesAction());
        assertTrue(p.player.getMainHandItem().is(Items.BUCKET), "the bucket comes back empty");
        p.use(A, new ItemStack(Items.WATER_BUCKET));
        // Two buckets clicked into different members land in one shared store, so master A reads
        // 2000 mB; two basic tanks together hold 16,000.
        assertEquals(2000, be(p, A).getStoredFluid().getAmount());
        assertEquals(Fluids.WATER, be(p, A).getStoredFluid().getFluid());
        assertEquals(16_000, be(p, A).capacityMb());

        assertTrue(p.use(b, new ItemStack(Items.BUCKET)).consumesAction());
        assertTrue(p.player.getMainHandItem().is(Items.WATER_BUCKET));
        // Draining through b takes one bucket, leaving 2000 − 1000 = 1000.
        assertEquals(1000, be(p, A).getStoredFluid().getAmount());

        p.use(b, ItemStack.EMPTY);
        FluidTankMenu menu = assertInstanceOf(FluidTankMenu.class, p.player.containerMenu);
        // The menu opened by clicking b is bound to master A.
        assertSame(be(p, A), menu.getBlockEntity());
    }

    @Test
    void bucketRefusals() {
        Play p = Play.server();
        p.place("basic_fluid_tank", A);
        p.tick(3);
        p.use(A, new ItemStack(Items.BUCKET));
        assertTrue(p.player.getMainHandItem().is(Items.BUCKET), "nothing to drain from an empty tank");
        p.use(A, new ItemStack(Items.WATER_BUCKET));
        p.use(A, new ItemStack(Items.LAVA_BUCKET));
        assertTrue(p.player.getMainHandItem().is(Items.LAVA_BUCKET), "another fluid is refused");
        assertEquals(1000, be(p, A).getStoredFluid().getAmount());
        for (int i = 0; i < 8; i++) p.use(A, new ItemStack(Items.WATER_BUCKET));
        // One bucket plus eight more tries ends at 8000 mB: seven are taken and the eighth is
        // refused, because a single tank holds 8000.
        assertEquals(8000, be(p, A).getStoredFluid().getAmount());
        assertTrue(p.player.getMainHandItem().is(Items.WATER_BUCKET), "a full tank refuses");

        p.place("basic_fluid_tank", A.east());
        p.place("basic_fluid_tank", A.east().east());
        p.tick(3);
        assertFalse(be(p, A).isStructureValid(), "three tanks are invalid");
        p.use(A, new ItemStack(Items.BUCKET));
        assertTrue(p.player.getMainHandItem().is(Items.BUCKET), "an invalid cluster gives nothing");
        // Three members make the cluster invalid; the drain is refused and the 8000 mB stays.
        assertEquals(8000, be(p, A).getStoredFluid().getAmount());
    }

    @Test
    void breakingTheMasterSplitsTheFluid() {
        Play p = Play.server();
        p.place("basic_fluid_tank", A);
        p.place("basic_fluid_tank", A.east());
        p.place("basic_fluid_tank", A.east().east());
        p.place("basic_fluid_tank", A.above());
        p.tick(3);
        for (int i = 0; i < 3; i++) p.use(A.above(), new ItemStack(Items.WATER_BUCKET));
        // Three buckets poured through A.above() appear at master A.
        assertEquals(3000, be(p, A).getStoredFluid().getAmount());

        p.player.gameMode.destroyBlock(A);
        p.tick(1);
        // The 3000 mB is split by arm size: the two-block east arm gets 2000 and the one-block arm
        // above gets 1000. A.east() becomes master of its arm.
        assertEquals(2000, be(p, A.east()).getStoredFluid().getAmount());
        assertEquals(1000, be(p, A.above()).getStoredFluid().getAmount());
        assertEquals(A.east(), be(p, A.east().east()).getMasterPos());
    }

    @Test
    void breakingAMiddleTankSplitsTheMastersFluidOnce() {
        Play p = Play.server();
        for (int x = 0; x < 4; x++) p.place("basic_fluid_tank", A.offset(x, 0, 0));
        p.tick(3);
        for (int i = 0; i < 3; i++) p.use(A, new ItemStack(Items.WATER_BUCKET));
        p.player.gameMode.destroyBlock(A.offset(2, 0, 0));
        p.tick(1);
        int left = be(p, A).getStoredFluid().getAmount();
        int right = be(p, A.offset(3, 0, 0)).getStoredFluid().getAmount();
        // Only the total is checked: the master's fluid must be split once, not copied into each
        // side.
        assertEquals(3000, left + right, left + "/" + right);
    }

    @Test
    void twoTiersPlacedTogetherEachFormACluster() {
        Play p = Play.server();
        p.place("basic_fluid_tank", A);
        p.place("basic_fluid_tank", A.east());
        p.place("advanced_fluid_tank", A.south());
        p.place("advanced_fluid_tank", A.south().east());
        p.tick(3);
        // Adjacent tiers form separate two-member clusters, and the advanced pair's master is
        // A.south().
        assertEquals(2, be(p, A.east()).getMemberCount());
        assertEquals(A.south(), be(p, A.south().east()).getMasterPos());
        assertEquals(2, be(p, A.south().east()).getMemberCount());
    }
}
