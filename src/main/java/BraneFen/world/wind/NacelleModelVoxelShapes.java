/*
 * Loads the nacelle model once as its north-facing shape and derives a rotated shape for each
 * horizontal facing. The static block then splits each rotated shape into a map of block-cell
 * offsets. Static initializers run in textual order, so both maps are filled before the loop reads
 * them. Lookups for facings without an entry, such as UP or DOWN, fall back to the north data.
 */
package BraneFen.world.wind;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collision shapes for the wind turbine nacelle from {@code nacelle_basic.json}.
 */
public final class NacelleModelVoxelShapes {

    private static final String MODEL = "block/wind/nacelle_basic";

    private static final VoxelShape SHAPE_NORTH = BlockbenchModelVoxelShapes.fromModel(MODEL);

    private static final Map<Direction, VoxelShape> SHAPE_BY_FACING =
            Shapes.rotateHorizontal(SHAPE_NORTH);

    private static final Map<Direction, Map<BlockPos, VoxelShape>> CELLS_BY_FACING =
            new EnumMap<>(Direction.class);

    static {
        // Only the four horizontal facings get cell maps, which is why cells() needs a north
        // fallback.
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            VoxelShape shape = SHAPE_BY_FACING.getOrDefault(facing, SHAPE_NORTH);
            CELLS_BY_FACING.put(facing, BlockbenchModelVoxelShapes.splitByBlockCell(shape));
        }
    }

    private NacelleModelVoxelShapes() {
    }

    public static VoxelShape shape(Direction facing) {
        return SHAPE_BY_FACING.getOrDefault(facing, SHAPE_NORTH);
    }

    public static Map<BlockPos, VoxelShape> cells(Direction facing) {
        // The fallback map is always present because NORTH is one of the horizontal facings filled
        // above.
        return CELLS_BY_FACING.getOrDefault(facing, CELLS_BY_FACING.get(Direction.NORTH));
    }

    public static VoxelShape cell(Direction facing, BlockPos offset) {
        // Offsets outside the nacelle return an empty shape.
        return cells(facing).getOrDefault(offset, Shapes.empty());
    }
}
