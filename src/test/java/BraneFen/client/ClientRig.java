package BraneFen.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import BraneFen.Play;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;

/** Structures the client tests build as a player does: through the blocks' items. */
final class ClientRig {
    private ClientRig() {
    }

    /** A tier 1 laser drill over bedrock, the controller placed last, a creative generator beside it; the player stands by. */
    static BlockPos laserDrill(Play play, BlockPos controller) {
        play.level.setBlock(controller.offset(0, -6, 0), Blocks.BEDROCK.defaultBlockState(), 3);
        List<LaserDrillMultiblock.StructureCell> cells = new ArrayList<>(LaserDrillMultiblock.requiredCells(LaserDrillMultiblock.TIER1));
        cells.sort(Comparator.comparingInt((LaserDrillMultiblock.StructureCell c) -> c.offset().getY())
                .thenComparing(c -> c.required().asItem() == Play.item("laser_drill_controller")));
        for (LaserDrillMultiblock.StructureCell cell : cells) {
            play.place(BuiltInRegistries.ITEM.getKey(cell.required().asItem()).toString(), controller.offset(cell.offset()));
        }
        play.place("creative_generator", controller.offset(2, 0, 0));
        play.player.setPos(controller.getX() + 0.5, controller.getY(), controller.getZ() - 3.5);
        return controller;
    }

    /** Three copper cables in a row; the energy meter item turns the middle one into a meter. */
    static BlockPos meter(Play play, BlockPos pos) {
        play.place("cable_copper", pos.west());
        play.place("cable_copper", pos);
        play.place("cable_copper", pos.east());
        play.use(pos, Direction.NORTH, Play.stack("energy_meter", 1));
        assertTrue(play.level.getBlockEntity(pos) instanceof EnergyRelayCableBlockEntity, "the meter replaced the straight cable");
        return pos;
    }
}
