/*
 * Exercises battery clusters through the block energy capability, as a neighbour would use it, and
 * through block-entity getters for master position, member count and validity. Each helper insert
 * or extract opens and commits its own root transaction, so every call takes effect at once. Tests
 * place batteries, tick a few times so clusters form, then insert, extract or break blocks and
 * check how energy and mastership are shared out afterwards.
 */
package BraneFen.logistics;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.blockentity.BatteryBlockEntity;
import BraneFen.world.menu.BatteryMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Battery clusters store and give FE, validity by member count, energy split on break, menu. */
class BatteryTest {
    /**
     * Origin for every layout; the other positions are offsets from it.
     */
    static final BlockPos A = new BlockPos(0, 64, 0);

    static EnergyHandler cap(Play p, BlockPos pos) {
        return p.level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP);
    }

    /**
     * Commits before returning, so the returned amount is what actually moved; closing the
     * transaction without a commit would roll the insert back.
     */
    static int insert(EnergyHandler h, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int n = h.insert(amount, tx);
            tx.commit();
            return n;
        }
    }

    static int extract(EnergyHandler h, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int n = h.extract(amount, tx);
            tx.commit();
            return n;
        }
    }

    static BatteryBlockEntity be(Play p, BlockPos pos) {
        return (BatteryBlockEntity) p.level.getBlockEntity(pos);
    }

    @Test
    void twoBatteriesFormAClusterThatStoresAndGivesEnergy() {
        Play p = Play.server();
        BlockPos b = A.east();
        p.place("battery_t1", A);
        p.place("battery_t1", b);
        p.place("creative_generator", A.west());
        // Ten ticks let the two batteries join and give the generator time to push FE into them.
        p.tick(10);

        assertEquals(A, be(p, b).getMasterPos());
        assertEquals(2, be(p, A).getMemberCount());
        EnergyHandler viaB = cap(p, b);
        // Read through the non-master member b, the capacity is that of the whole two-block
        // cluster, 200,000 FE.
        assertEquals(200_000L, viaB.getCapacityAsLong());
        long stored = viaB.getAmountAsLong();
        assertTrue(stored > 0, "the generator filled the cluster");

        // The generator is broken first so it cannot refill the cluster during the tick and upset
        // the stored - 500 check.
        p.player.gameMode.destroyBlock(A.west());
        p.tick(1);
        assertEquals(500, extract(viaB, 500), "any member gives the cluster's FE");
        assertEquals(stored - 500, cap(p, A).getAmountAsLong());

        assertTrue(p.use(b, ItemStack.EMPTY).consumesAction());
        BatteryMenu menu = assertInstanceOf(BatteryMenu.class, p.player.containerMenu);
        assertSame(be(p, A), menu.getBlockEntity(), "the menu opens on the master");
        // Moving the player 100 blocks east puts it far from every member; one tick later the
        // battery menu must be gone.
        p.player.setPos(100.5, 64, 0.5);
        p.tick(1);
        assertFalse(p.player.containerMenu instanceof BatteryMenu, "closes out of the cluster's reach");
    }

    @Test
    void memberCountRulesAndTiers() {
        Play p = Play.server();
        p.place("battery_t1", A);
        p.place("battery_t1", A.east());
        p.place("battery_t1", A.offset(2, 0, 0));
        p.place("battery_t2", A.offset(3, 0, 0));
        p.tick(3);
        BatteryBlockEntity master = be(p, A);
        // The T2 battery at x=3 touches the T1 at x=2 but stays out, so the T1 cluster has three
        // members.
        assertEquals(3, master.getMemberCount(), "a T2 battery does not join a T1 cluster");
        assertFalse(master.isStructureValid());
        EnergyHandler h = cap(p, A.east());
        // Three members is odd and above two, so the cluster is invalid and its capability moves
        // nothing in either direction.
        assertEquals(0, insert(h, 1000), "an odd cluster above two takes no FE");
        assertEquals(0, extract(h, 1000));

        p.place("battery_t1", A.south());
        p.tick(3);
        assertTrue(be(p, A).isStructureValid(), "four is even and valid");
        // Four members at 1000 FE/t each accept 4000 of the 10,000 offered. A second insert in the
        // same tick, through another member, gets 0 because the cluster-wide allowance is already
        // used up.
        assertEquals(4000, insert(cap(p, A.south()), 10_000), "input capped at 1000 FE/t per block");
        assertEquals(0, insert(cap(p, A), 1), "the cap holds for the rest of the tick");
    }

    @Test
    void joiningBatteriesAddsTheirEnergyAndAnInvalidClusterKeepsIt() {
        Play p = Play.server();
        p.place("battery_t1", A);
        p.place("battery_t1", A.offset(2, 0, 0));
        p.tick(3);
        // The two single batteries hold 700 and 500 on their own. Once A.east() bridges them, the
        // three-member cluster is invalid, yet it reports their sum, 1200.
        assertEquals(700, insert(cap(p, A), 700));
        assertEquals(500, insert(cap(p, A.offset(2, 0, 0)), 500));
        p.place("battery_t1", A.east());
        p.tick(3);
        assertFalse(be(p, A).isStructureValid());
        assertEquals(1200, cap(p, A.offset(2, 0, 0)).getAmountAsLong());
    }

    @Test
    void breakingTheMasterSplitsItsEnergyByBlockCount() {
        Play p = Play.server();
        // master A (lowest), a two-block arm east and a one-block arm above
        p.place("battery_t1", A);
        p.place("battery_t1", A.east());
        p.place("battery_t1", A.offset(2, 0, 0));
        p.place("battery_t1", A.above());
        p.tick(3);
        EnergyHandler h = cap(p, A.above());
        // 4000 is the per-tick cap of four blocks, so the 7000 total goes in over two ticks.
        assertEquals(4000, insert(h, 4000));
        p.tick(1);
        assertEquals(3000, insert(h, 3000));
        p.tick(1);

        p.player.gameMode.destroyBlock(A);
        p.tick(1);
        long twoArm = cap(p, A.offset(2, 0, 0)).getAmountAsLong();
        long oneArm = cap(p, A.above()).getAmountAsLong();
        assertEquals(7000, twoArm + oneArm, "no energy lost");
        // The 7000 is split by arm size: the two-block arm gets about 7000 × 2/3 ≈ 4666 and the
        // one-block arm about 7000 × 1/3 ≈ 2333. One FE of slack allows for rounding.
        assertTrue(Math.abs(twoArm - 4666) <= 1 && Math.abs(oneArm - 2333) <= 1, twoArm + "/" + oneArm);
        assertEquals(A.east(), be(p, A.offset(2, 0, 0)).getMasterPos());
        assertEquals(A.above(), be(p, A.above()).getMasterPos());

        // a broken non-master: the rest re-forms and keeps the master's energy
        p.player.gameMode.destroyBlock(A.offset(2, 0, 0));
        p.tick(1);
        assertEquals(1, be(p, A.east()).getMemberCount());
        // A.east() is now a single block, and it still holds everything its arm received in the
        // split.
        assertEquals(twoArm, cap(p, A.east()).getAmountAsLong());
    }

    @Test
    void breakingAMiddleBatterySplitsTheMastersEnergyOnce() {
        Play p = Play.server();
        for (int x = 0; x < 4; x++) p.place("battery_t1", A.offset(x, 0, 0));
        p.tick(3);
        assertEquals(4000, insert(cap(p, A), 4000));
        p.tick(1);
        // Breaking x=2 leaves x=0..1 and x=3 apart. Only the total is checked, so any split is
        // accepted as long as none of the 4000 is lost or duplicated.
        p.player.gameMode.destroyBlock(A.offset(2, 0, 0));
        p.tick(1);
        long left = cap(p, A).getAmountAsLong();
        long right = cap(p, A.offset(3, 0, 0)).getAmountAsLong();
        assertEquals(4000, left + right, left + "/" + right);
    }

    @Test
    void twoTiersPlacedTogetherEachFormACluster() {
        Play p = Play.server();
        p.place("battery_t1", A);
        p.place("battery_t1", A.east());
        p.place("battery_t2", A.south());
        p.place("battery_t2", A.south().east());
        p.tick(3);
        // Adjacent tiers form separate two-member clusters; the T2 pair's master is its west
        // block, A.south().
        assertEquals(2, be(p, A.east()).getMemberCount());
        assertEquals(A.south(), be(p, A.south().east()).getMasterPos());
        assertEquals(2, be(p, A.south().east()).getMemberCount());
    }
}
