/*
 * These tests place energy_monitor blocks and let neighbouring ones that face the same way group
 * into a wall with one master cell, then read each cell's block entity. A memory card holding
 * linked meters goes into the wall through its menu. The wall then adds meter flow to input or
 * output totals and samples a net history on refresh. Display settings arrive as
 * EnergyMonitorConfigPayload sent to one cell and are read back from another, so the wall shares
 * them.
 */
package BraneFen.energy;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.network.EnergyMonitorConfigPayload;
import BraneFen.network.EnergyRelayActionPayload;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

/** A wall of same-facing monitors forms, reports its card's meters, and takes its screen's settings. */
class EnergyMonitorTest {
    private static final BlockPos GEN = new BlockPos(0, 64, 0);
    private static final BlockPos METER = new BlockPos(3, 64, 0);
    /**
     * LEFT and RIGHT sit one block above the cables at x 1 and x 2, side by side along x.
     */
    private static final BlockPos LEFT = new BlockPos(1, 65, 0);
    private static final BlockPos RIGHT = new BlockPos(2, 65, 0);

    /** Generator, five copper cables with a meter on the third, a furnace; two monitors on the first two cables. */
    private static Play wall() {
        Play p = Play.server();
        p.place("creative_generator", GEN);
        p.place("furnace", GEN.offset(6, 0, 0));
        for (int x = 1; x <= 5; x++) {
            p.place("cable_copper", GEN.offset(x, 0, 0));
        }
        // The meter is on the cable at x 3, between the generator and the furnace at x 6.
        p.use(METER, Direction.UP, Play.stack("energy_meter", 1));
        p.place("energy_monitor", LEFT);
        p.place("energy_monitor", RIGHT);
        p.tick(3);
        return p;
    }

    private static EnergyMonitorBlockEntity monitor(Play p, BlockPos pos) {
        return (EnergyMonitorBlockEntity) p.level.getBlockEntity(pos);
    }

    /** Links the meter on a card and puts the card into the wall through its menu. */
    private static void insertLinkedCard(Play p) {
        ItemStack card = Play.stack("energy_memory_card", 1);
        // The card is linked to the meter first. It is put in slot 0 while slot 1 is selected, so
        // the hand is empty when it opens RIGHT's menu.
        p.use(METER, Direction.UP, card);
        p.player.getInventory().setItem(0, card);
        p.player.getInventory().setSelectedSlot(1);
        p.use(RIGHT, Direction.NORTH, ItemStack.EMPTY);
        // Shift-moves menu slot 1 into the wall; the card ends up in the master even though the
        // menu was opened on RIGHT.
        p.player.containerMenu.quickMoveStack(p.player, 1);
    }

    @Test
    void aTwoByOneWallReportsItsMetersAndTakesDisplaySettings() {
        Play p = wall();
        EnergyMonitorBlockEntity left = monitor(p, LEFT);
        EnergyMonitorBlockEntity right = monitor(p, RIGHT);
        assertEquals(LEFT, right.getMasterPos(), "the lowest-x cell is the wall's master");
        assertEquals(2, left.getMemberCount());
        assertEquals(2, left.getWallWidth());

        insertLinkedCard(p);
        assertTrue(left.hasMemoryCard(), "the card sits in the master");
        p.tick(40); // the wall's own buffer fills, so the whole 192 FE/t goes past the meter
        var meter = (EnergyRelayCableBlockEntity) p.level.getBlockEntity(METER);
        int flow = meter.getLastFlowPerTick();
        assertEquals(192, flow);
        assertEquals(0, right.getTotalInput());
        assertEquals(flow, right.getTotalOutput(), "a meter measuring OUT adds to the output");
        // Net is input minus output: 0 - 192 = -192.
        assertEquals(-flow, left.getHistoryNet().getLast());

        PayloadDispatch.sendToServer(p.player, new EnergyRelayActionPayload(METER, EnergyRelayActionPayload.ACTION_TOGGLE_MODE, ""));
        p.tick(6); // past one refresh (5 ticks), when the net history takes a sample
        assertEquals(flow, right.getTotalInput());
        assertEquals(0, right.getTotalOutput());
        assertEquals(flow, left.getHistoryNet().getLast(), "net is in minus out");

        PayloadDispatch.sendToServer(p.player, new EnergyMonitorConfigPayload(RIGHT, false, false, true, 2, 100, 0xFF00FF00));
        // Prefs are sent to RIGHT but read from LEFT, the master, so all cells share one set of
        // settings.
        assertEquals(30, left.getDisplayPrefs().fontScaleTenths, "font scale clamped to 30");
        assertTrue(left.getDisplayPrefs().useFePerSecond);
        assertEquals(0xFF00FF00, left.getDisplayPrefs().themeColor);
        PayloadDispatch.sendToServer(p.player, new EnergyMonitorConfigPayload(RIGHT, true, true, false, 0, 0, 0));
        // The second payload is read from RIGHT, so a member cell reports the same clamped prefs.
        assertEquals(5, right.getDisplayPrefs().fontScaleTenths, "font scale clamped to 5");
    }

    @Test
    void onlyARectangleOfOneFacingForms() {
        Play p = Play.server();
        BlockPos a = new BlockPos(0, 65, 5);
        BlockPos b = new BlockPos(1, 65, 5);
        BlockPos c = new BlockPos(0, 66, 5);
        p.place("energy_monitor", a);
        p.player.setRot(90f, 0f); // facing west: the next screen faces east
        // The player turns before placing b, so b faces a different way from a and the two cannot
        // join.
        p.place("energy_monitor", b);
        p.tick(3);
        assertEquals(b, monitor(p, b).getMasterPos(), "a screen facing another way stays alone");
        assertEquals(1, monitor(p, a).getMemberCount());

        p.player.setRot(0f, 0f);
        p.player.gameMode.destroyBlock(b);
        // b is placed again facing like a, and c goes above a, so a, b and c form an L shape.
        p.place("energy_monitor", b);
        p.place("energy_monitor", c);
        p.tick(3);
        for (BlockPos cell : new BlockPos[] {a, b, c}) {
            assertEquals(cell, monitor(p, cell).getMasterPos(), "an L of three is no rectangle: every cell is its own screen");
        }
        // Removing c leaves a and b as a 2 by 1 rectangle, and its lowest-x cell a becomes the
        // master.
        p.player.gameMode.destroyBlock(c);
        p.tick(3);
        assertEquals(a, monitor(p, b).getMasterPos(), "the two left form a wall");
        assertEquals(2, monitor(p, a).getMemberCount());
    }

    @Test
    void theWallRunsOnFeAndDropsItsCardWhenTheMasterBreaks() {
        Play p = wall();
        assertTrue(monitor(p, LEFT).isPowered());
        // Two cells at 8 FE each make 16 FE per tick.
        assertEquals(2 * 8, monitor(p, LEFT).energyConsumedThisTick(), "8 FE per cell each tick");
        insertLinkedCard(p);

        // This monitor is far from any cable or generator, so it receives no FE.
        BlockPos dark = new BlockPos(20, 65, 20);
        p.place("energy_monitor", dark);
        p.tick(3);
        assertFalse(monitor(p, dark).isPowered(), "no FE, no picture");

        p.player.gameMode.destroyBlock(LEFT);
        p.tick(3);
        // Counts card item entities within two blocks of LEFT; exactly one means the card dropped
        // once and was not lost or duplicated.
        assertEquals(1, p.level.getEntitiesOfClass(ItemEntity.class,
                new AABB(LEFT).inflate(2), e -> e.getItem().is(Play.item("energy_memory_card"))).size(),
                "the card drops where the master stood");
        assertEquals(RIGHT, monitor(p, RIGHT).getMasterPos(), "the cell left over is a screen of its own");
    }
}
