/*
 * Tests place the generator as a player would, which also places five extension blocks. They load
 * it the way a player or a pipe does: the processor through its menu, water from a bucket, and
 * coal through the item capability on a chosen side. After ticking, they inspect the block entity,
 * the LIT block state and a battery placed beside it. Breaking either the master block or an
 * extension is checked to clear the whole structure. Drops are counted by summing the matching
 * item entities in the level.
 */
package BraneFen.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.world.block.CoalSteamGeneratorBlock;
import BraneFen.world.blockentity.BatteryBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** The coal steam generator burns coal with water into FE and pushes it; its extensions come and go with it. */
class CoalSteamGeneratorTest {
    /**
     * The generator's position; EXTENSIONS and every capability query are relative to it.
     */
    static final BlockPos GEN = new BlockPos(0, 64, 0);
    /** Placed by a player standing to the north: the generator faces north, its extensions run north-south, two high. */
    static final List<BlockPos> EXTENSIONS = List.of(GEN.above(), GEN.north(), GEN.north().above(), GEN.south(), GEN.south().above());

    static Block block(String id) {
        // Looks the block up in the block registry under the electrical_power namespace.
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse("electrical_power:" + id));
    }

    static void processorThroughMenu(Play play, BlockPos pos) {
        // Using the generator with a processor in hand opens its menu.
        play.use(pos, Play.stack("processor_micro", 1));
        AbstractContainerMenu menu = play.player.containerMenu;
        // Scans every menu slot for a processor_micro stack and shift-clicks it so it moves across
        // into the machine.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(Play.item("processor_micro"))) {
                menu.quickMoveStack(play.player, i);
            }
        }
    }

    static int insertCoal(Play play, Direction side, int count) {
        try (Transaction tx = Transaction.openRoot()) {
            // Which side is queried matters: on NORTH the capability lookup gives null, so callers
            // pass EAST or WEST.
            int moved = play.level.getCapability(Capabilities.Item.BLOCK, GEN, side).insert(ItemResource.of(Play.stack("minecraft:coal", 1)), count, tx);
            tx.commit();
            return moved;
        }
    }

    @Test
    void burnsCoalWithWaterAndPushesFeIntoNeighbour() {
        Play play = Play.server();
        play.place("coal_generator", GEN);
        for (BlockPos ext : EXTENSIONS) {
            assertTrue(play.level.getBlockState(ext).is(block("coal_generator_extension")), ext.toString());
        }
        play.place("battery_t1", GEN.east());
        processorThroughMenu(play, GEN);
        play.use(GEN, Play.stack("minecraft:water_bucket", 1));
        assertEquals(Play.item("minecraft:bucket"), play.player.getMainHandItem().getItem());
        // One coal accepted from the west side, which lies across the generator's north-south
        // line.
        assertEquals(1, insertCoal(play, Direction.WEST, 1));

        play.tick(20);
        var gen = (CoalSteamGeneratorBlockEntity) play.level.getBlockEntity(GEN);
        var sink = (BatteryBlockEntity) play.level.getBlockEntity(GEN.east());
        assertTrue(sink.getEnergyStorage().getAmountAsInt() > 0, "FE pushed into the battery");
        assertTrue(gen.isActivelyGenerating());
        assertTrue(play.level.getBlockState(GEN).getValue(CoalSteamGeneratorBlock.LIT));
        int before = sink.getEnergyStorage().getAmountAsInt();
        play.tick(1);
        // Compares the battery's gain over one tick with what the generator reports supplying in
        // that same tick.
        assertEquals(sink.getEnergyStorage().getAmountAsInt() - before, gen.energySuppliedThisTick(), "what is supplied reaches the battery, none goes back into the generator");

        play.player.gameMode.destroyBlock(GEN);
        for (BlockPos ext : EXTENSIONS) {
            assertTrue(play.level.getBlockState(ext).isAir(), ext.toString());
        }
        // dropped sums stack counts over all item entities, so exactly 1 means the processor
        // dropped once and not twice.
        assertEquals(1, dropped(play, "processor_micro"), "a player's break drops the contents once");
    }

    static int dropped(Play play, String id) {
        // Walks every entity in the level and keeps the item entities whose stack matches the id.
        return play.level.getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Play.item(id)))
                .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
    }

    @Test
    void noProcessorNoBurnNoWaterPausesSideOnlyFuelAndExtensionBreakTakesMaster() {
        Play play = Play.server();
        play.place("coal_generator", GEN);
        // Fuel goes in only on the two sides across the generator's line.
        assertNull(play.level.getCapability(Capabilities.Item.BLOCK, GEN, Direction.NORTH));
        assertEquals(2, insertCoal(play, Direction.EAST, 2));
        var gen = (CoalSteamGeneratorBlockEntity) play.level.getBlockEntity(GEN);

        play.tick(10);
        // Coal and time are present, but without a processor the burn counter never starts.
        assertEquals(0, gen.getBurnTicksRemaining(), "no processor: the coal is not lit");

        processorThroughMenu(play, GEN);
        play.tick(10);
        int burn = gen.getBurnTicksRemaining();
        assertTrue(burn > 0, "coal lit");
        play.tick(10);
        // Without water the remaining burn time stays frozen over 10 ticks, and no FE is stored.
        assertEquals(burn, gen.getBurnTicksRemaining(), "no water: the burn waits");
        assertEquals(0, gen.getEnergyStorage().getAmountAsInt());

        // Breaking one extension takes the generator and the other extensions down; the generator and its contents drop.
        play.player.gameMode.destroyBlock(GEN.south().above());
        // The extension broken was the upper south one, yet the master block at GEN is gone too.
        assertTrue(play.level.getBlockState(GEN).isAir());
        for (BlockPos ext : EXTENSIONS) {
            assertTrue(play.level.getBlockState(ext).isAir(), ext.toString());
        }
        assertEquals(1, dropped(play, "coal_generator"));
        assertEquals(1, dropped(play, "processor_micro"));
        // Of the 2 coal inserted, 1 was lit and burning, so 2 - 1 = 1 coal drops.
        assertEquals(1, dropped(play, "minecraft:coal"));
    }
}
