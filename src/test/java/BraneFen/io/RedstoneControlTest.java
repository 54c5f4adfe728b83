/*
 * Drives a tiered furnace through its redstone modes and uses the ingot count in its output slot
 * to show whether it worked. Each test sets a mode by sending the payload the machine screen
 * sends, places or removes a redstone block beside the furnace, ticks the world and reads the
 * count. The mode is sent before any ticking, so the first tick already runs under that mode.
 */
package BraneFen.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import BraneFen.Play;
import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineRedstoneMode;
import BraneFen.network.MachineRedstoneControlPayload;
import BraneFen.world.blockentity.TieredMachineBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.PayloadDispatch;
import org.junit.jupiter.api.Test;

/** The redstone mode sent from the machine screen gates the machine's work. */
class RedstoneControlTest {
    static final BlockPos FURNACE = MachineIoTest.FURNACE;
    /**
     * The signal source sits directly west of the furnace, so placing or removing a block here
     * flips the furnace's redstone input.
     */
    static final BlockPos POWER = FURNACE.west();

    /**
     * Slot 1 of the furnace's item handler is read as the output; each finished raw iron adds one
     * ingot there.
     */
    static int ingots(Play play) {
        return ((TieredMachineBlockEntity) play.level.getBlockEntity(FURNACE)).getItemHandler().getAmountAsInt(1);
    }

    static void power(Play play, boolean on) {
        // Flag 3 both updates neighbours and sends the change to clients, so the furnace sees the
        // new signal on its next check.
        if (on) play.level.setBlock(POWER, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        else play.level.removeBlock(POWER, false);
    }

    static void mode(Play play, MachineRedstoneMode mode) {
        PayloadDispatch.sendToServer(play.player, MachineRedstoneControlPayload.set(FURNACE, mode));
    }

    @Test
    void lowModeStopsWorkWhilePowered() {
        Play play = MachineIoTest.poweredFurnace();
        MachineIoTest.insert(MachineIoTest.items(play, FURNACE, Direction.UP), "minecraft:raw_iron", 1);
        mode(play, MachineRedstoneMode.LOW);
        power(play, true);
        // 250 ticks is longer than the 200-tick cycle, so a LOW furnace that ran at all while
        // powered would already show an ingot.
        play.tick(250);
        assertEquals(0, ingots(play));
        power(play, false);
        play.tick(200);
        assertEquals(1, ingots(play));
    }

    @Test
    void highRunsOnlyWhilePoweredPauseKeepsProgressAndBadOrdinalIsIgnored() {
        Play play = MachineIoTest.poweredFurnace();
        MachineIoTest.insert(MachineIoTest.items(play, FURNACE, Direction.UP), "minecraft:raw_iron", 2);
        mode(play, MachineRedstoneMode.HIGH);
        play.tick(250);
        assertEquals(0, ingots(play), "HIGH without a signal");

        power(play, true);
        // 150 powered ticks stop short of the 200-tick cycle, so no ingot exists yet.
        play.tick(150);
        // A stop keeps progress: 60 more powered ticks finish the 200-tick cycle.
        power(play, false);
        // If progress advanced while paused, these 100 unpowered ticks would finish the cycle; the
        // zero after them shows it did not.
        play.tick(100);
        assertEquals(0, ingots(play));
        power(play, true);
        play.tick(60);
        assertEquals(1, ingots(play));

        // An out-of-range mode falls back to IGNORED, which works unpowered.
        PayloadDispatch.sendToServer(play.player, new MachineRedstoneControlPayload(FURNACE, 99));
        // No tick separates the send from this check, so the payload must be applied as soon as it
        // is sent.
        assertEquals(MachineRedstoneMode.IGNORED, ((MachineIoConfigurable) play.level.getBlockEntity(FURNACE)).redstoneMode());
        power(play, false);
        play.tick(200);
        // Under IGNORED and with no signal, the second raw iron finishes within 200 ticks, taking
        // the count from 1 to 2.
        assertEquals(2, ingots(play));
    }
}
