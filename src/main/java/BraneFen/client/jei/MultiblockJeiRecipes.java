/*
 * Builds the fixed list of multiblock preview entries shown in JEI: three steam machine entries
 * that share one layout, then laser drill tiers 1 to 4. The steam layout puts the alternator at
 * the origin, the turbine one block north, the boiler two blocks north, and a three-high brick
 * wall chimney three blocks north. Laser drill placements are copied from
 * LaserDrillMultiblock.requiredCells for each tier. The placement overloads turn a Direction and a
 * step count into x/z offsets at y = 0 through BlockPosOffset, and every returned list is an
 * unmodifiable copy.
 */
package BraneFen.client.jei;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.block.SteamMultiblockPartBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * All multiblock JEI entries (steam machines + laser drill tiers).
 */
public final class MultiblockJeiRecipes {
    private MultiblockJeiRecipes() {
    }

    /**
     * Returns seven entries in a fixed order: boiler, turbine, alternator, then laser drill tiers
     * 1, 2, 3 and 4.
     */
    public static List<MultiblockJeiRecipe> all() {
        List<MultiblockJeiRecipe> recipes = new ArrayList<>();
        recipes.add(steamPartLayout(
                "steam_boiler",
                "jei.electrical_power.multiblock.steam_boiler",
                ModBlocks.STEAM_BOILER.get()
        ));
        recipes.add(steamPartLayout(
                "steam_turbine",
                "jei.electrical_power.multiblock.steam_turbine",
                ModBlocks.STEAM_TURBINE.get()
        ));
        recipes.add(steamPartLayout(
                "alternator",
                "jei.electrical_power.multiblock.alternator",
                ModBlocks.ALTERNATOR.get()
        ));
        // The bounds are inclusive, so this produces ids laser_drill_t1 through laser_drill_t4.
        for (int tier = 1; tier <= 4; tier++) {
            recipes.add(laserDrill(tier));
        }
        // List.copyOf hands callers an unmodifiable list, so they cannot add to or reorder the
        // entries.
        return List.copyOf(recipes);
    }

    /**
     * The three steam entries differ only in id, title and catalyst item; each gets its own
     * freshly built copy of the same placements and the same two note lines.
     */
    private static MultiblockJeiRecipe steamPartLayout(String path, String titleKey, Block catalystBlock) {
        return new MultiblockJeiRecipe(
                id(path),
                Component.translatable(titleKey),
                new ItemStack(catalystBlock),
                steamMultiblockBlocks(),
                List.of(
                        Component.translatable("jei.electrical_power.steam_multiblock.layer_plan"),
                        Component.translatable("jei.electrical_power.steam_multiblock.assembled_note")
                )
        );
    }

    /**
     * Coordinates are relative to the alternator at (0, 0, 0); NORTH has stepZ = -1, so the
     * turbine lands at (0, 0, -1), the boiler at (0, 0, -2) and the chimney at (0, 0..2, -3).
     */
    private static List<MultiblockJeiRecipe.BlockPlacement> steamMultiblockBlocks() {
        Direction towardBoiler = Direction.NORTH;
        // The alternator and turbine get SOUTH as their facing while the boiler gets NORTH; the
        // steamPart calls below apply these values.
        Direction dynamoFacing = Direction.SOUTH;
        Direction boilerFacing = Direction.NORTH;

        List<MultiblockJeiRecipe.BlockPlacement> blocks = new ArrayList<>();
        blocks.add(placement(
                0,
                0,
                0,
                steamPart(ModBlocks.ALTERNATOR.get().defaultBlockState(), dynamoFacing)
        ));
        // The single-step overload places the turbine one block toward the boiler.
        blocks.add(placement(
                towardBoiler,
                steamPart(ModBlocks.STEAM_TURBINE.get().defaultBlockState(), dynamoFacing)
        ));
        blocks.add(placement(
                towardBoiler,
                2,
                steamPart(ModBlocks.STEAM_BOILER.get().defaultBlockState(), boilerFacing)
        ));

        // Chimney: three vanilla brick walls stacked three steps toward the boiler.
        BlockPosOffset chimney = BlockPosOffset.fromDirection(towardBoiler, 3);
        // The three walls share the same x/z and differ only in height, at y = 0, 1 and 2.
        blocks.add(placement(chimney.x, 0, chimney.z, Blocks.BRICK_WALL.defaultBlockState()));
        blocks.add(placement(chimney.x, 1, chimney.z, Blocks.BRICK_WALL.defaultBlockState()));
        blocks.add(placement(chimney.x, 2, chimney.z, Blocks.BRICK_WALL.defaultBlockState()));
        return List.copyOf(blocks);
    }

    /**
     * Each required cell keeps its offset as given and shows the default state of its required
     * block; the tier also goes into the id, the title key and the plan line as a translation
     * argument.
     */
    private static MultiblockJeiRecipe laserDrill(int tier) {
        List<MultiblockJeiRecipe.BlockPlacement> blocks = new ArrayList<>();
        for (LaserDrillMultiblock.StructureCell cell : LaserDrillMultiblock.requiredCells(tier)) {
            blocks.add(new MultiblockJeiRecipe.BlockPlacement(
                    cell.offset().getX(),
                    cell.offset().getY(),
                    cell.offset().getZ(),
                    cell.required().defaultBlockState()
            ));
        }
        return new MultiblockJeiRecipe(
                id("laser_drill_t" + tier),
                Component.translatable("jei.electrical_power.multiblock.laser_drill_t" + tier),
                new ItemStack(ModBlocks.LASER_DRILL_CONTROLLER.get()),
                List.copyOf(blocks),
                List.of(
                        Component.translatable("jei.electrical_power.laser_drill_multiblock.plan", tier),
                        Component.translatable("jei.electrical_power.laser_drill_multiblock.preview_tip")
                )
        );
    }

    /**
     * Sets FACING and FORMED = true so the preview shows the assembled look; the block must have
     * both properties, or setValue throws.
     */
    private static BlockState steamPart(BlockState state, Direction facing) {
        return state
                .setValue(SteamMultiblockPartBlock.FACING, facing)
                .setValue(SteamMultiblockPartBlock.FORMED, true);
    }

    /**
     * Shorthand for one step in the given direction.
     */
    private static MultiblockJeiRecipe.BlockPlacement placement(Direction direction, BlockState state) {
        return placement(direction, 1, state);
    }

    /**
     * Only horizontal offsets come out of here, because y is fixed at 0.
     */
    private static MultiblockJeiRecipe.BlockPlacement placement(Direction direction, int steps, BlockState state) {
        BlockPosOffset offset = BlockPosOffset.fromDirection(direction, steps);
        return placement(offset.x, 0, offset.z, state);
    }

    private static MultiblockJeiRecipe.BlockPlacement placement(int x, int y, int z, BlockState state) {
        return new MultiblockJeiRecipe.BlockPlacement(x, y, z, state);
    }

    /**
     * Example: id("laser_drill_t2") gives electrical_power:multiblock/laser_drill_t2.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("electrical_power", "multiblock/" + path);
    }

    /**
     * Horizontal offset only; for example, NORTH with 3 steps gives (0, -3), and UP or DOWN gives
     * (0, 0) because their x and z steps are zero.
     */
    private record BlockPosOffset(int x, int z) {
        static BlockPosOffset fromDirection(Direction direction, int steps) {
            return new BlockPosOffset(direction.getStepX() * steps, direction.getStepZ() * steps);
        }
    }
}
