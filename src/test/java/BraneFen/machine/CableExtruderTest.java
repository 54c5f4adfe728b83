package BraneFen.machine;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;
import BraneFen.registry.ModFluids;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** A rubber bucket fills the extruder, and bare cable comes out insulated, 150 mB each. */
class CableExtruderTest {

    private static int rubber(MachineRig m) {
        return m.play.level.getCapability(Capabilities.Fluid.BLOCK, m.pos, Direction.NORTH).getAmountAsInt(0);
    }

    @Test
    void bareCableBecomesInsulatedWithRubberFromABucket() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "cable_extruder");
        m.processor("processor_micro");
        m.insert(0, "electrical_power:cable_copper", 3);
        p.tick(30);
        // no rubber yet: nothing comes out
        assertEquals("empty", m.slot(1));

        p.use(m.pos, Play.stack("electrical_power:rubber_bucket", 1));
        assertEquals("minecraft:bucket", p.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().toString());
        assertEquals(1000, rubber(m));

        p.tick(80);
        assertEquals("electrical_power:cable_copper_insulated x3", m.slot(1));
        assertEquals("empty", m.slot(0));
        assertEquals(1000 - 3 * 150, rubber(m));
    }

    /** A bucket goes in only whole: 16 fill the 16000 mB tank, the 17th stays in hand; a water bucket is no rubber. A bare solar cable becomes the insulated solar cable. */
    @Test
    void bucketsFillOnlyWholeAndSolarCableIsExtrudedToo() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "cable_extruder");
        p.use(m.pos, Play.stack("minecraft:water_bucket", 1));
        assertEquals(0, rubber(m));
        for (int i = 0; i < 17; i++) {
            p.use(m.pos, Play.stack("electrical_power:rubber_bucket", 1));
        }
        assertEquals(16000, rubber(m));
        assertEquals("electrical_power:rubber_bucket", p.player.getItemInHand(InteractionHand.MAIN_HAND).getItem().toString());

        m.processor("processor_micro");
        m.insert(0, "electrical_power:bare_solar_cable", 1);
        p.tick(30);
        assertEquals("electrical_power:insulated_solar_cable x1", m.slot(1));
        assertEquals(16000 - 150, rubber(m));
    }

    /** Rubber fed in every tick, as a pipe does, does not restart the extrusion. */
    @Test
    void rubberFedEveryTickDoesNotHoldTheExtrusionBack() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "cable_extruder");
        m.processor("processor_micro");
        m.insert(0, "electrical_power:cable_copper", 1);
        for (int i = 0; i < 40; i++) {
            try (Transaction tx = Transaction.openRoot()) {
                assertEquals(50, p.level.getCapability(Capabilities.Fluid.BLOCK, m.pos, Direction.NORTH).insert(FluidResource.of(ModFluids.RUBBER_STILL.get()), 50, tx));
                tx.commit();
            }
            p.tick(1);
        }
        assertEquals("electrical_power:cable_copper_insulated x1", m.slot(1));
    }
}
