/*
 * Checks two behaviours of the tier 1 laser drill that LaserDrillTest's helpers build. First,
 * swapping the white focus for a light blue one raises how often mineralForBeam returns diamond
 * ore. Second, an ore that cannot fit a full output slot goes to the chest next to the controller,
 * but only while auto-output is on. The first test counts a thousand seeded samples under each
 * focus. The second fills the output slot with paper, ticks, then switches auto-output off through
 * a network payload and ticks again. Every position is an offset from the shared CONTROLLER.
 */
package BraneFen.multiblock;

import static BraneFen.multiblock.LaserDrillTest.CONTROLLER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.network.MachineIoConfigPayload;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** A coloured focus favours ores of its colour; minerals that do not fit the slot go beside the extractor. */
class LaserDrillFocusTest {
    /** The tier 1 focus sits in the beam column, one layer above the base. */
    static final BlockPos FOCUS = CONTROLLER.offset(0, -4, 0);

    /**
     * Reseeds the level random with 42 before each batch, so both batches draw the same sequence
     * and the counts repeat from run to run. It returns how many of the given rolls came out as
     * diamond ore.
     */
    static int diamondsIn(Play play, int rolls) {
        play.level.getRandom().setSeed(42);
        int n = 0;
        for (int i = 0; i < rolls; i++) {
            if (LaserDrillMultiblock.mineralForBeam(play.level, CONTROLLER, CONTROLLER, 1).is(Items.DIAMOND_ORE)) n++;
        }
        return n;
    }

    @Test
    void aLightBlueFocusFavoursDiamond() {
        Play play = Play.server();
        LaserDrillTest.buildTier1(play);
        // This first batch runs under the white focus that buildTier1 places in the FOCUS cell.
        int underWhite = diamondsIn(play, 1000);

        // The white focus is broken first, and the light blue one then goes into the same cell.
        play.player.gameMode.destroyBlock(FOCUS);
        play.place("laser_focus_light_blue", FOCUS);
        assertEquals(1, LaserDrillMultiblock.resolveTier(play.level, CONTROLLER), "any focus colour completes the drill");
        int underLightBlue = diamondsIn(play, 1000);

        // Overworld table at y 64: iron 8, diamond 2, spodumene 2; a light blue focus lifts diamond to 2 + 5.
        assertTrue(underWhite > 100 && underWhite < 250, "white focus: " + underWhite);
        // Worked from the weights in the comment above: white gives diamond 2 of 8 + 2 + 2 = 12,
        // about 167 per 1000, inside 100 to 250. Light blue gives 7 of 17, about 412 per 1000,
        // inside 330 to 500.
        assertTrue(underLightBlue > 330 && underLightBlue < 500, "light blue focus: " + underLightBlue);
    }

    @Test
    void aFullSlotSendsMineralsBesideTheExtractorOnlyWithAutoOutput() {
        Play play = Play.server();
        LaserDrillTest.buildTier1(play);
        // The creative generator two blocks east of the controller powers it.
        play.place("creative_generator", CONTROLLER.offset(2, 0, 0));
        BlockPos chestPos = CONTROLLER.offset(1, 1, 0);
        play.place("minecraft:chest", chestPos);
        LaserDrillTest.processorThroughMenu(play);
        play.player.closeContainer();
        var controller = (LaserDrillControllerBlockEntity) play.level.getBlockEntity(CONTROLLER);
        // Fills the output slot with 64 paper, which is not a drill ore, so no mined mineral can
        // stack there. The transaction must be committed or the insert is rolled back.
        try (Transaction tx = Transaction.openRoot()) {
            controller.getItemHandler().insert(LaserDrillControllerBlockEntity.OUTPUT_SLOT, ItemResource.of(new ItemStack(Items.PAPER)), 64, tx);
            tx.commit();
        }

        // 420 ticks is the same run that LaserDrillTest uses to see one ore mined.
        play.tick(420);
        var chest = ((ChestBlockEntity) play.level.getBlockEntity(chestPos)).items();
        assertTrue(LaserDrillOreRegistry.entries().stream().anyMatch(e -> chest.getResource(0).is(e.item())), "an ore in the chest");
        assertEquals(1, chest.getAmountAsInt(0));
        // The paper is still 64, so the ore went to the chest's first slot rather than the output
        // slot.
        assertEquals(64, controller.getItemHandler().getAmountAsInt(LaserDrillControllerBlockEntity.OUTPUT_SLOT));

        // Auto-output starts on in this test, so this toggle turns it off.
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.toggleAutoOutput(CONTROLLER));
        play.tick(420);
        // Both chest slots are summed so that an ore landing in a second slot would also fail the
        // check.
        assertEquals(1, chest.getAmountAsInt(0) + chest.getAmountAsInt(1), "no auto-output, nothing leaves for the chest");
        assertFalse(controller.isProcessing(), "no auto-output, the drill waits instead of mining ore that has nowhere to go");
    }
}
