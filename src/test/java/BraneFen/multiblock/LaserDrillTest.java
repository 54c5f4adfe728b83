/*
 * Builds a tier 1 laser drill cell by cell through item placement, over bedrock. It checks that
 * the drill forms and that, once powered and given a processor, it mines a registered ore into its
 * output slot. It also checks that an incomplete drill answers a click with a message instead of a
 * menu, and that a solid block in the beam column stops mining. buildTier1, processorThroughMenu
 * and mined are shared with LaserDrillFocusTest. A test builds the drill, places a creative
 * generator, inserts the processor and then ticks.
 */
package BraneFen.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.machine.LaserDrillOreRegistry;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A tier 1 laser drill forms, and its powered controller with a processor mines an ore into its slot. */
class LaserDrillTest {
    /**
     * Every structure cell, the focus and the generator are placed as offsets from this position.
     */
    static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);

    /** Builds every cell of the tier 1 layout through the blocks' items, bottom up, over bedrock. */
    static void buildTier1(Play play) {
        // Bedrock goes six blocks below the controller, set directly with flag 3 so neighbours and
        // clients are updated.
        play.level.setBlock(CONTROLLER.offset(0, -6, 0), Blocks.BEDROCK.defaultBlockState(), 3);
        // The cells are copied into an ArrayList so they can be sorted in place.
        var cells = new java.util.ArrayList<>(LaserDrillMultiblock.requiredCells(LaserDrillMultiblock.TIER1));
        // Lowest Y offset first, so a cell at -5 is placed before one at -4 and each block goes
        // onto one already built.
        cells.sort(java.util.Comparator.comparingInt(c -> c.offset().getY()));
        for (LaserDrillMultiblock.StructureCell cell : cells) {
            Item item = cell.required().asItem();
            // Each cell is placed by the registry id of its required block's item, as a player
            // would place it.
            play.place(BuiltInRegistries.ITEM.getKey(item).toString(), CONTROLLER.offset(cell.offset()));
        }
    }

    /** The drill's menu opens to an empty hand; the processor goes in from the inventory. */
    static void processorThroughMenu(Play play) {
        // Slot 9 is the first main-inventory slot after the 0–8 hotbar, so the main hand stays
        // empty when the controller is used.
        play.player.getInventory().setItem(9, Play.stack("processor_micro", 1));
        play.use(CONTROLLER, ItemStack.EMPTY);
        AbstractContainerMenu menu = play.player.containerMenu;
        // Every menu slot holding the processor is shift-clicked, and quickMoveStack decides where
        // it lands in the drill.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Play.item("processor_micro"))) {
                menu.quickMoveStack(play.player, i);
            }
        }
    }

    /**
     * True only if the output slot holds an item listed in LaserDrillOreRegistry; an empty slot or
     * paper gives false.
     */
    static boolean mined(LaserDrillControllerBlockEntity controller) {
        var out = controller.getItemHandler().getResource(LaserDrillControllerBlockEntity.OUTPUT_SLOT);
        return LaserDrillOreRegistry.entries().stream().anyMatch(e -> out.is(e.item()));
    }

    @Test
    void tier1FormsAndMinesAnOreIntoItsSlot() {
        Play play = Play.server();
        buildTier1(play);
        assertEquals(1, LaserDrillMultiblock.resolveTier(play.level, CONTROLLER));
        play.place("creative_generator", CONTROLLER.offset(2, 0, 0));

        processorThroughMenu(play);
        play.tick(420);
        var controller = (LaserDrillControllerBlockEntity) play.level.getBlockEntity(CONTROLLER);
        assertTrue(mined(controller));
    }

    @Test
    void incompleteDrillSaysSoAndABlockedBeamMinesNothing() {
        Play play = Play.server();
        buildTier1(play);
        play.place("creative_generator", CONTROLLER.offset(2, 0, 0));
        // Removing the conduit at this offset is enough to drop resolveTier from 1 to 0.
        BlockPos conduit = CONTROLLER.offset(1, -2, 1);
        play.player.gameMode.destroyBlock(conduit);
        assertEquals(0, LaserDrillMultiblock.resolveTier(play.level, CONTROLLER));

        play.use(CONTROLLER, ItemStack.EMPTY);
        // A null container menu shows the click on an incomplete drill opened nothing.
        assertNull(play.player.containerMenu);
        assertEquals(Component.translatable("message.electrical_power.laser_drill.incomplete").getString(),
                play.player.systemMessages.getLast().getString());

        play.place("energy_conduit", conduit);
        processorThroughMenu(play);
        // Any solid block in the beam column stops the beam, though the structure stays whole.
        play.level.setBlock(CONTROLLER.offset(0, -2, 0), Blocks.STONE.defaultBlockState(), 3);
        play.tick(420);
        var controller = (LaserDrillControllerBlockEntity) play.level.getBlockEntity(CONTROLLER);
        // The tier stays 1 with stone in the beam column, so that cell is not a structure cell.
        // The empty slot comes from the blocked beam alone.
        assertEquals(1, LaserDrillMultiblock.resolveTier(play.level, CONTROLLER));
        assertFalse(mined(controller));
    }

    @Test
    void aPartBelowALoneControllerSaysTheDrillIsIncomplete() {
        Play play = Play.server();
        // Only the controller and one stabilizer under it are placed, far short of a tier 1
        // layout.
        play.place("laser_drill_controller", CONTROLLER);
        play.place("energy_stabilizer", CONTROLLER.below());

        // The click is on the stabilizer, not the controller. Comparing the whole list shows
        // exactly one message, the incomplete one, was sent.
        play.use(CONTROLLER.below(), ItemStack.EMPTY);
        assertEquals(java.util.List.of(Component.translatable("message.electrical_power.laser_drill.incomplete").getString()),
                play.player.systemMessages.stream().map(Component::getString).toList());
    }
}
