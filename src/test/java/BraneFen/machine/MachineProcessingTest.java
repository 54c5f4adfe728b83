/*
 * Each test builds a MachineRig, which places the machine with a creative generator above it
 * unless told otherwise, clicks a processor into the menu, inserts items through the item
 * capability, ticks, and reads slots back as "id xN" strings. Tick counts are set just past the
 * expected processing time for the processor tier, so changing a recipe's duration or a tier's
 * speed can break them. Single-input machines (furnace, crusher) put their output in slot 1. The
 * rolling machine, press and chamber take a second input in slot 1 and put their output in slot 2.
 * The crusher's slot 2 holds its secondary output.
 */
package BraneFen.machine;

import static org.junit.jupiter.api.Assertions.*;

import BraneFen.Play;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Each processing machine runs its recipe from the player's side. */
class MachineProcessingTest {

    @Test
    void electricFurnaceSmeltsRawIron() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "furnace");
        m.processor("processor_micro");
        // insert returns how much the capability accepted, so 2 shows the whole stack went in.
        assertEquals(2, m.insert(0, "minecraft:raw_iron", 2));
        // Two smelts of 200 ticks each at micro speed, with 20 ticks to spare.
        p.tick(420);
        assertEquals("minecraft:iron_ingot x2", m.slot(1));
        assertEquals("empty", m.slot(0));
    }

    /** smelting_processor_requirements.json puts raw gold at tier 3: a mini processor (tier 2) never starts it, a standard one does. */
    @Test
    void furnaceRecipeAboveTheProcessorTierDoesNotRun() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "furnace");
        m.processor("processor_mini");
        m.insert(0, "minecraft:raw_gold", 1);
        p.tick(300);
        assertEquals("empty", m.slot(1));
        assertEquals("minecraft:raw_gold x1", m.slot(0));

        // The raw gold never left slot 0, so swapping in a higher tier lets the same input start
        // without being inserted again.
        m.processor("processor_standard");
        p.tick(100);
        assertEquals("minecraft:gold_ingot x1", m.slot(1));
    }

    @Test
    void crusherGivesRecipeResultAndSometimesItsSecondary() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "crusher");
        m.processor("processor_extreme");
        m.insert(0, "minecraft:coal", 32);
        // Thirty-two crushes at 45 ticks each at extreme speed, plus 20 ticks to spare.
        p.tick(32 * 45 + 20);
        assertEquals("empty", m.slot(0));
        assertEquals("electrical_power_base:graphite_dust x32", m.slot(1));
        // secondary_chance 0.5 × 50 % (tier V) = 25 % a crush
        String bonus = m.slot(2);
        assertTrue(bonus.startsWith("minecraft:redstone x"), bonus);
        // Parses the count after the first 'x'. This works only because "minecraft:redstone"
        // contains no 'x'.
        int n = Integer.parseInt(bonus.substring(bonus.indexOf('x') + 1));
        // At 25 % over 32 crushes the expected bonus is 8. The bounds exclude 0 and 32, so the
        // secondary must appear on some crushes but not on every one.
        assertTrue(n > 0 && n < 32, bonus);
    }

    /** Without a crusher recipe the c-tags decide: a gem ore gives 2 gems, a tagged ore 2 dusts, an ingot 1 dust. */
    @Test
    void crusherFallsBackToCommonTags() {
        Play p = Play.server();
        // The three rigs sit 3 blocks apart on x, each with its own generator above, and all are
        // processed in the same ticks.
        MachineRig gem = new MachineRig(p, "crusher", new BlockPos(0, 64, 0), true);
        MachineRig ore = new MachineRig(p, "crusher", new BlockPos(3, 64, 0), true);
        MachineRig ingot = new MachineRig(p, "crusher", new BlockPos(-3, 64, 0), true);
        for (MachineRig m : new MachineRig[] {gem, ore, ingot}) {
            m.processor("processor_micro");
        }
        gem.insert(0, "minecraft:diamond_ore", 1);
        ore.insert(0, "electrical_power_base:spodumene_ore", 1);
        ingot.insert(0, "electrical_power_base:lithium_ingot", 1);
        // 170 ticks is enough for one micro-tier crush on each rig.
        p.tick(170);
        assertEquals("minecraft:diamond x2", gem.slot(1));
        assertEquals("electrical_power_base:lithium_dust x2", ore.slot(1));
        assertEquals("electrical_power_base:lithium_dust x1", ingot.slot(1));
        // Slot 0 empty confirms the single ingot was used up for one dust.
        assertEquals("empty", ingot.slot(0));
    }

    @Test
    void rollingMachineRollsCopperAndKeepsTheTemplate() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "rolling_machine");
        m.processor("processor_micro");
        m.insert(0, "minecraft:copper_ingot", 2);
        m.insert(1, "electrical_power:cable_shape", 1);
        p.tick(210);
        // Two ingots give four cables, two per ingot. The template in slot 1 is checked next,
        // because it is not consumed.
        assertEquals("electrical_power:cable_copper x4", m.slot(2));
        assertEquals("empty", m.slot(0));
        assertEquals("electrical_power:cable_shape x1", m.slot(1));
    }

    @Test
    void hydraulicPressPressesFourPaperWithTheResinBucketKept() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "hydraulic_press");
        m.processor("processor_micro");
        m.insert(0, "minecraft:paper", 7);
        m.insert(1, "electrical_power:resin_bucket", 1);
        // 79 ticks is one short of the recipe's 80 at micro speed, so the output must still be
        // empty here and appear on the next tick.
        p.tick(79);
        // the recipe's 80 ticks at 20 FE/t, not the press's defaults
        assertEquals("empty", m.slot(2));
        // The press reports its draw through EnergyConsumerReporter; 20 is the recipe's FE per
        // tick rather than a machine default.
        assertEquals(20, ((BraneFen.world.energy.EnergyConsumerReporter) m.be()).energyConsumedLastTick());
        p.tick(1);
        assertEquals("electrical_power:resin_impregnated_paper x1", m.slot(2));
        // one press of 4; the 3 left are too few for another
        p.tick(100);
        assertEquals("electrical_power:resin_impregnated_paper x1", m.slot(2));
        assertEquals("minecraft:paper x3", m.slot(0));
        assertEquals("electrical_power:resin_bucket x1", m.slot(1));
    }

    @Test
    void chemicalTreatmentChamberMakesAWaferFromPlateAndRedstone() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "chemical_treatment_chamber");
        m.processor("processor_mini");
        m.insert(0, "electrical_power_base:silicon_plate", 1);
        m.insert(1, "minecraft:redstone", 3);
        // One wafer uses the plate and 2 of the 3 redstone, leaving 1.
        p.tick(60);
        assertEquals("electrical_power:n_type_wafer x1", m.slot(2));
        assertEquals("empty", m.slot(0));
        assertEquals("minecraft:redstone x1", m.slot(1));
    }

    /** An item no recipe takes sits in the input: nothing is made, nothing consumed. */
    @Test
    void machinesRefuseItemsNoRecipeTakes() {
        Play p = Play.server();
        String[] machines = {"furnace", "crusher", "rolling_machine", "hydraulic_press", "chemical_treatment_chamber"};
        MachineRig[] rigs = new MachineRig[machines.length];
        for (int i = 0; i < machines.length; i++) {
            // x = 3i - 6 spreads the five rigs at -6, -3, 0, 3 and 6, so each has its own
            // generator above it.
            rigs[i] = new MachineRig(p, machines[i], new BlockPos(3 * i - 6, 64, 0), true);
            rigs[i].processor("processor_extreme");
            rigs[i].insert(0, "minecraft:barrier", 4);
        }
        // Second inputs that real recipes use are filled, so the barrier in slot 0 is the only
        // thing that keeps each machine idle.
        rigs[2].insert(1, "electrical_power:cable_shape", 1);
        rigs[3].insert(1, "electrical_power:resin_bucket", 1);
        rigs[4].insert(1, "minecraft:redstone", 2);
        p.tick(250);
        for (int i = 0; i < machines.length; i++) {
            assertEquals("minecraft:barrier x4", rigs[i].slot(0), machines[i]);
            // Picks each machine's output slot: 1 for the single-input machines, 2 for the others.
            int out = machines[i].equals("furnace") || machines[i].equals("crusher") ? 1 : 2;
            assertEquals("empty", rigs[i].slot(out), machines[i]);
        }
    }

    /** A recipe's minimum_processor_tier (the chamber's wafer asks for 2) keeps a lower processor from running it. */
    @Test
    void recipeMinimumProcessorTierGatesTheRecipe() {
        Play p = Play.server();
        MachineRig m = new MachineRig(p, "chemical_treatment_chamber");
        m.processor("processor_micro");
        m.insert(0, "electrical_power_base:silicon_plate", 1);
        m.insert(1, "minecraft:redstone", 2);
        // 150 ticks at micro tier leave both inputs untouched. The same rig is then switched to
        // mini, and 40 ticks finish the wafer.
        p.tick(150);
        assertEquals("empty", m.slot(2));
        assertEquals("minecraft:redstone x2", m.slot(1));

        m.processor("processor_mini");
        p.tick(40);
        assertEquals("electrical_power:n_type_wafer x1", m.slot(2));
    }
}
