/*
 * Lays an alternator, turbine, boiler and brick wall eastward in one row, then checks when the row
 * turns into a coal steam generator and what breaking it returns. With one block of chimney the
 * parts stay separate. A second chimney block forms the generator: the boiler becomes a
 * coal_generator block entity and the other cells become extension blocks. Water and a processor
 * put into the unformed alternator move into the generator's entity. The dropped helper sums item
 * entities to compare a survival break, which returns parts and contents, with a creative break,
 * which returns contents only.
 */
package BraneFen.multiblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;

/** Alternator, turbine, boiler and a brick chimney in a line form a coal steam generator; breaking it gives the parts back. */
class SteamMultiblockTest {
    /**
     * The alternator anchors the row, and the turbine, boiler and chimney each step one block
     * east.
     */
    static final BlockPos ALTERNATOR = new BlockPos(0, 64, 0);
    static final BlockPos TURBINE = ALTERNATOR.east(), BOILER = TURBINE.east(), CHIMNEY = BOILER.east();

    static Block block(String id) {
        // Resolves a block of the mod's namespace by path, such as "coal_generator".
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse("electrical_power:" + id));
    }

    static int dropped(Play play, String id) {
        // Adds up stack counts across all matching item entities, so a drop split into several
        // entities is still counted in full.
        return play.level.getAllEntities().stream()
                .filter(e -> e instanceof ItemEntity item && item.getItem().is(Play.item(id)))
                .mapToInt(e -> ((ItemEntity) e).getItem().getCount()).sum();
    }

    /** Built by one player from one side, as the guide's hint says: all parts share that facing. */
    static void buildLine(Play play) {
        play.place("alternator", ALTERNATOR);
        play.place("steam_turbine", TURBINE);
        play.place("steam_boiler", BOILER);
        play.place("minecraft:brick_wall", CHIMNEY);
    }

    @Test
    void lineFormsGeneratorAndBreakingGivesPartsBack() {
        Play play = Play.server();
        buildLine(play);
        // A bricks block on the wall makes the chimney two high, which is what forms the
        // generator.
        play.place("minecraft:bricks", CHIMNEY.above());

        assertTrue(play.level.getBlockState(BOILER).is(block("coal_generator")));
        assertTrue(((CoalSteamGeneratorBlockEntity) play.level.getBlockEntity(BOILER)).isSteamMultiblockAssembly());
        assertTrue(play.level.getBlockState(ALTERNATOR).is(block("coal_generator_extension")), "the alternator cell becomes the energy port");
        // The cell two above the wall becomes an extension although nothing was placed there, so
        // the formed generator claims space above the placed bricks.
        assertTrue(play.level.getBlockState(CHIMNEY.above(2)).is(block("coal_generator_extension")), "the chimney column is kept as volume");

        CoalSteamGeneratorTest.processorThroughMenu(play, BOILER);
        // One coal is inserted into the boiler cell through its item capability from the north
        // side, then committed.
        try (Transaction tx = Transaction.openRoot()) {
            play.level.getCapability(Capabilities.Item.BLOCK, BOILER, Direction.NORTH).insert(ItemResource.of(Items.COAL), 1, tx);
            tx.commit();
        }

        // Breaking a chimney cell dismantles the generator: the parts and its contents come back.
        play.player.gameMode.destroyBlock(CHIMNEY);
        // BOILER.above() is listed too, so the formed generator had also filled the cell over the
        // boiler. Every one of these cells must be air after the break.
        for (BlockPos pos : new BlockPos[]{ALTERNATOR, TURBINE, BOILER, CHIMNEY, CHIMNEY.above(), CHIMNEY.above(2), BOILER.above()}) {
            assertTrue(play.level.getBlockState(pos).isAir(), pos.toString());
        }
        assertEquals(1, dropped(play, "steam_boiler"));
        assertEquals(1, dropped(play, "steam_turbine"));
        assertEquals(1, dropped(play, "alternator"));
        // Two brick walls come back although one wall and one bricks block were placed.
        assertEquals(2, dropped(play, "minecraft:brick_wall"));
        // The processor and the coal are returned as the generator's contents.
        assertEquals(1, dropped(play, "processor_micro"));
        assertEquals(1, dropped(play, "minecraft:coal"));
    }

    @Test
    void shortChimneyWaitsClickOpensMenuContentsCarryOverAndCreativeBreakGivesNoParts() {
        Play play = Play.server();
        buildLine(play);
        var alternator = (BraneFen.world.blockentity.AlternatorBlockEntity) play.level.getBlockEntity(ALTERNATOR);
        // With only the wall as chimney, the boiler stays a steam_boiler block and the alternator
        // reports an invalid structure.
        assertTrue(play.level.getBlockState(BOILER).is(block("steam_boiler")), "a one-high chimney does not form");
        assertTrue(!alternator.isStructureValid());
        CoalSteamGeneratorTest.processorThroughMenu(play, ALTERNATOR);
        assertTrue(alternator.hasProcessorInserted(), "a click with a processor opens the alternator's menu");

        // Water poured into the unformed alternator carries over into the generator.
        play.use(ALTERNATOR, Play.stack("minecraft:water_bucket", 1));
        // One water bucket adds 1000 mB to the unformed alternator's tank.
        assertEquals(1000, alternator.getFluidTank().getAmountAsInt(0));
        // Completing the chimney forms the generator, so the tank and processor are read
        // afterwards from the boiler's new block entity.
        play.place("minecraft:bricks", CHIMNEY.above());
        var generator = (CoalSteamGeneratorBlockEntity) play.level.getBlockEntity(BOILER);
        assertEquals(1000, generator.getFluidTank().getAmountAsInt(0));
        assertTrue(generator.hasProcessorInserted(), "the processor carries over too");

        play.player.setCreative(true);
        play.player.gameMode.destroyBlock(BOILER);
        assertTrue(play.level.getBlockState(BOILER).isAir());
        // Exactly one item entity exists after the creative break, and the next line shows it is
        // the processor.
        assertEquals(1, play.level.getAllEntities().stream().filter(e -> e instanceof ItemEntity).count());
        assertEquals(1, dropped(play, "processor_micro"), "no parts, only the contents");
    }
}
