/*
 * These tests build a powered electric furnace with a processor installed, set its per-face modes
 * with MachineIoConfigPayload sent as from the player, and read item handlers through the level's
 * capability lookup. insert wraps each insertion in a root transaction that it commits, and count
 * adds up one item across all slots. The furnace's menu from poweredFurnace stays open for the
 * whole test, and a closed face shows up as a null handler.
 */
package BraneFen.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import BraneFen.Play;
import BraneFen.machine.io.MachineIoFaceMode;
import BraneFen.network.MachineIoConfigPayload;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Per-face I/O modes of a machine, set by the payload its screen sends, gate its item faces and push output. */
class MachineIoTest {
    static final BlockPos FURNACE = new BlockPos(0, 64, 0);
    /** Electric furnace channels: 0 is the input slot, 1 the output slot. */
    static final int INPUT = 0, OUTPUT = 1;

    /** A powered electric furnace with a processor put in through its menu, which stays open. */
    static Play poweredFurnace() {
        Play play = Play.server();
        play.place("furnace", FURNACE);
        // The creative generator sits directly below the furnace and powers it through its bottom
        // face.
        play.place("creative_generator", FURNACE.below());
        play.use(FURNACE, Play.stack("processor_micro", 1));
        AbstractContainerMenu menu = play.player.containerMenu;
        // Using the processor opened the furnace menu. Every slot holding a processor is then
        // shift-moved, which installs it in the machine.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Play.item("processor_micro"))) {
                menu.quickMoveStack(play.player, i);
            }
        }
        return play;
    }

    static int insert(ResourceHandler<ItemResource> handler, String id, int count) {
        // A root transaction that is not committed rolls back when it closes, so commit makes the
        // insertion stick.
        try (Transaction tx = Transaction.openRoot()) {
            // The resource is built from a one-item stack, and the amount to insert is passed
            // separately as count.
            int moved = handler.insert(ItemResource.of(Play.stack(id, 1)), count, tx);
            tx.commit();
            return moved;
        }
    }

    static ResourceHandler<ItemResource> items(Play play, BlockPos pos, Direction side) {
        // Returns null for a face that exposes no item handler, which the first test relies on for
        // the closed west face.
        return play.level.getCapability(Capabilities.Item.BLOCK, pos, side);
    }

    static int count(ResourceHandler<ItemResource> handler, String id) {
        int n = 0;
        for (int i = 0; i < handler.size(); i++) {
            if (handler.getResource(i).is(Play.item(id))) n += handler.getAmountAsInt(i);
        }
        return n;
    }

    @Test
    void outputFacePushesIntoChestAndClosedFaceHasNoHandler() {
        Play play = poweredFurnace();
        BlockPos chest = FURNACE.east();
        play.place("minecraft:chest", chest);
        // East's output channel pushes into the chest. West has both channels set to NONE, which
        // removes its handler, while north keeps the defaults.
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(FURNACE, Direction.EAST, OUTPUT, MachineIoFaceMode.OUTPUT));
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(FURNACE, Direction.WEST, INPUT, MachineIoFaceMode.NONE));
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(FURNACE, Direction.WEST, OUTPUT, MachineIoFaceMode.NONE));

        // The raw iron goes in through the untouched top face.
        assertEquals(1, insert(items(play, FURNACE, Direction.UP), "minecraft:raw_iron", 1));
        play.tick(202);
        assertEquals(1, count(items(play, chest, Direction.WEST), "minecraft:iron_ingot"));
        assertNull(items(play, FURNACE, Direction.WEST));
        assertNotNull(items(play, FURNACE, Direction.NORTH));
    }

    @Test
    void inputFacePullsOutputFaceRefusesInsertAndTogglesAndReachRule() {
        Play play = poweredFurnace();
        BlockPos chest = FURNACE.north();
        play.place("minecraft:chest", chest);
        insert(items(play, chest, Direction.SOUTH), "minecraft:raw_iron", 3);
        // The screen's cycle click moves a face from AUTO to INPUT; an INPUT face pulls one item per tick.
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.cycle(FURNACE, Direction.NORTH, INPUT));
        play.tick(1);
        // One tick moves one item, so the chest's 3 raw iron drop to 2.
        assertEquals(2, count(items(play, chest, Direction.SOUTH), "minecraft:raw_iron"));

        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.toggleAutoInput(FURNACE));
        play.tick(5);
        // With auto input off, five more ticks leave the chest at 2.
        assertEquals(2, count(items(play, chest, Direction.SOUTH), "minecraft:raw_iron"), "auto input off");

        // A face with an OUTPUT channel takes nothing in.
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(FURNACE, Direction.EAST, OUTPUT, MachineIoFaceMode.OUTPUT));
        assertEquals(0, insert(items(play, FURNACE, Direction.EAST), "minecraft:raw_iron", 1));

        // A request from more than 64 blocks away changes nothing.
        play.player.setPos(0.5, 64, 100.5);
        // Setting both south channels to NONE would remove the handler, so a handler that is still
        // there shows the far requests were ignored.
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(FURNACE, Direction.SOUTH, INPUT, MachineIoFaceMode.NONE));
        PayloadDispatch.sendToServer(play.player, MachineIoConfigPayload.set(FURNACE, Direction.SOUTH, OUTPUT, MachineIoFaceMode.NONE));
        assertNotNull(items(play, FURNACE, Direction.SOUTH));
    }
}
