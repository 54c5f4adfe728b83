package BraneFen.machine;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

/** Water from a bucket, a mask and a substrate, FE and a processor of the recipe's tier make the result. */
class LithographyTest {

    private static int water(MachineRig m) {
        return m.play.level.getCapability(Capabilities.Fluid.BLOCK, m.pos, Direction.NORTH).getAmountAsInt(0);
    }

    private static MachineRig loaded(Play p, BlockPos pos, String processor) {
        MachineRig m = new MachineRig(p, "lithography_machine", pos, true);
        p.use(pos, Play.stack("minecraft:water_bucket", 1));
        assertEquals("minecraft:bucket", p.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().toString());
        assertEquals(1000, water(m));
        m.processor(processor);
        m.insert(0, "electrical_power:mask_mini", 1);
        m.insert(1, "electrical_power:empty_pcb", 1);
        return m;
    }

    @Test
    void maskSubstrateWaterAndFeMakeTheRecipeResult() {
        Play p = Play.server();
        MachineRig m = loaded(p, new BlockPos(0, 64, 0), "processor_mini");
        p.tick(70); // 100 ticks / 1.55
        assertEquals("electrical_power:basic_pcb x1", m.slot(2));
        assertEquals("empty", m.slot(0));
        assertEquals("empty", m.slot(1));
        assertEquals(1000 - 65 * 2, water(m));
    }

    /** The recipe asks for lithography tier 2: a micro processor (tier 1) never starts it, nor does an empty slot. */
    @Test
    void aTierBelowTheRecipeMinimumDoesNotRun() {
        Play p = Play.server();
        MachineRig micro = loaded(p, new BlockPos(0, 64, 0), "processor_micro");
        MachineRig none = loaded(p, new BlockPos(4, 64, 0), null);
        p.tick(200);
        for (MachineRig m : new MachineRig[] {micro, none}) {
            assertEquals("empty", m.slot(2));
            assertEquals("electrical_power:mask_mini x1", m.slot(0));
            assertEquals(1000, water(m));
        }
    }

    /** A substrate goes in only after the mask, and never a mask in its slot; without water nothing runs. */
    @Test
    void slotRulesAndWater() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "lithography_machine", new BlockPos(0, 64, 0), true);
        m.processor("processor_mini");
        assertEquals(0, m.insert(1, "electrical_power:empty_pcb", 1));
        assertEquals(0, m.insert(0, "electrical_power:empty_pcb", 1));
        assertEquals(1, m.insert(0, "electrical_power:mask_mini", 1));
        assertEquals(0, m.insert(1, "electrical_power:mask_mini", 1));
        assertEquals(1, m.insert(1, "electrical_power:empty_pcb", 1));
        // The substrate left behind when the mask is taken out survives a save and reload.
        AbstractContainerMenu menu = m.open();
        menu.clicked(0, 0, ContainerInput.PICKUP, p.player);
        LithographyMachineBlockEntity machine = m.be();
        var loaded = (LithographyMachineBlockEntity) BlockEntity.loadStatic(m.pos, machine.getBlockState(),
                machine.saveWithFullMetadata(p.level.registryAccess()), p.level.registryAccess());
        assertTrue(loaded.getItemHandler().getResource(1).is(Play.item("empty_pcb")));
        menu.clicked(0, 0, ContainerInput.PICKUP, p.player);
        p.tick(100);
        assertEquals("empty", m.slot(2));

        p.use(m.pos, Play.stack("minecraft:water_bucket", 1));
        p.tick(70);
        assertEquals("electrical_power:basic_pcb x1", m.slot(2));
    }
}
