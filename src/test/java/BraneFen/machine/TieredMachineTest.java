package BraneFen.machine;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.energy.EnergyConsumerReporter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/**
 * The rules every tiered machine shares, once (on the electric furnace): the processor gates work and sets
 * speed and FE/t; FE comes only through the energy capability.
 */
class TieredMachineTest {

    private static int drawnLastTick(MachineRig m) {
        return ((EnergyConsumerReporter) m.be()).energyConsumedLastTick();
    }

    @Test
    void higherProcessorTierFinishesSoonerAndCostsMore() {
        Play p = Play.server();
        MachineRig micro = new MachineRig(p, "furnace", new BlockPos(0, 64, 0), true);
        MachineRig extreme = new MachineRig(p, "furnace", new BlockPos(4, 64, 0), true);
        micro.processor("processor_micro");
        extreme.processor("processor_extreme");
        micro.insert(0, "minecraft:raw_iron", 1);
        extreme.insert(0, "minecraft:raw_iron", 1);
        p.tick(10);
        assertEquals(40, drawnLastTick(micro));        // 40 FE/t × 1
        assertEquals(144, drawnLastTick(extreme));     // 40 FE/t × 3.6
        p.tick(50);                                    // 200 ticks / 3.6 = 56
        assertEquals("minecraft:iron_ingot x1", extreme.slot(1));
        assertEquals("empty", micro.slot(1));
        p.tick(145);
        assertEquals("minecraft:iron_ingot x1", micro.slot(1));
    }

    /** Without a processor nothing runs or draws FE, and the menu shows the empty processor slot the banner warns of. */
    @Test
    void noProcessorNoWorkAndTheMenuShowsIt() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "furnace");
        m.insert(0, "minecraft:raw_iron", 1);
        AbstractContainerMenu menu = m.open();
        int procSlot = m.processorMenuSlot(menu);
        p.tick(250);
        assertEquals("empty", m.slot(1));
        assertEquals(0, drawnLastTick(m));
        assertEquals(0, menu.getData(0));
        assertFalse(ProcessorTier.isProcessorStack(p.player.clientMenu.getSlot(procSlot).getItem()));

        // shift-click a processor from the player's inventory: it goes to the processor slot
        p.player.getInventory().add(Play.stack("processor_micro", 1));
        int invSlot = -1;
        for (int i = procSlot + 1; i < menu.slots.size(); i++) {
            if (ProcessorTier.isProcessorStack(menu.getSlot(i).getItem())) {
                invSlot = i;
            }
        }
        menu.clicked(invSlot, 0, ContainerInput.QUICK_MOVE, p.player);
        p.tick(20);
        assertTrue(ProcessorTier.isProcessorStack(p.player.clientMenu.getSlot(procSlot).getItem()));
        assertEquals(20, menu.getData(0));

        // taking it out mid-smelt drops the progress
        m.processor(null);
        p.tick(1);
        assertEquals(0, m.open().getData(0));
    }

    /** FE comes only from outside: unpowered, nothing runs; FE put into the energy capability (8000 a call at most) runs it. */
    @Test
    void worksOnlyOnFeFromItsEnergyCapability() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "furnace", new BlockPos(0, 64, 0), false);
        m.processor("processor_micro");
        m.insert(0, "minecraft:raw_iron", 1);
        p.tick(250);
        assertEquals("empty", m.slot(1));

        EnergyHandler energy = p.level.getCapability(Capabilities.Energy.BLOCK, m.pos, Direction.NORTH);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(8000, energy.insert(20000, tx));
            tx.commit();
        }
        p.tick(205);
        assertEquals("minecraft:iron_ingot x1", m.slot(1));
        assertEquals(8000 - 200 * 40, energy.getAmountAsInt());
    }
}
