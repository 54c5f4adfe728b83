package BraneFen.machine;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.machine.ProcessorTier;
import BraneFen.world.energy.EnergyConsumerReporter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

import org.junit.jupiter.api.Test;

/** Job 13, once for every tiered machine (here on the electric furnace): the processor gates work and sets speed and FE/t. */
class ProcessorTierTest {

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
}
