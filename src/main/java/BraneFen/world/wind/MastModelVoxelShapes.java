/*
 * Builds every mast shape once, when the class loads, for each section and each of the eight taper
 * stages, and keeps them in arrays indexed by section ordinal and taper. The visual shape comes
 * from a per-section, per-taper model path. The collision shape comes from a cylinder whose radius
 * depends only on the taper, so all sections share the same collision geometry at a given stage.
 * That cylinder is split into a map of block-cell offsets, and the cell at BlockPos.ZERO serves as
 * the single-block collision shape. The getters clamp taper into range, but section must be
 * non-null because its ordinal is read.
 */
package BraneFen.world.wind;

import java.util.Collections;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Mast shapes for three sections × eight taper stages: model outlines and per-cell collision cylinders. */
public final class MastModelVoxelShapes {

    /**
     * Taper indices run 0..7; index 7 is also passed as taperMax, so stage 7 gets the full tip
     * radius.
     */
    private static final int TAPER_LEVELS = 8;
    /**
     * Added to the half-width that halfPixelsAt returns, so collision is slightly wider than the
     * tapered profile.
     */
    private static final double COLLISION_MARGIN = 1.0;
    /**
     * The cylinder spans from -2 to 18 instead of 0 to 16, so stacked sections overlap vertically.
     */
    private static final double COLLISION_Y_OVERLAP = 2.0;

    /** Shapes read from the mast models. */
    private static final VoxelShape[][] VISUAL = new VoxelShape[MastSection.values().length][TAPER_LEVELS];

    /**
     * Holds only the origin cell of each split cylinder; the neighbouring cells live in
     * COLLISION_CELLS.
     */
    private static final VoxelShape[][] COLLISION = new VoxelShape[MastSection.values().length][TAPER_LEVELS];
    /**
     * Generic arrays cannot be created directly, so this uses a raw Map array cast to the typed
     * form; each entry is stored as an unmodifiable view.
     */
    private static final Map<BlockPos, VoxelShape>[][] COLLISION_CELLS =
            (Map<BlockPos, VoxelShape>[][]) new Map[MastSection.values().length][TAPER_LEVELS];

    static {
        for (MastSection section : MastSection.values()) {
            for (int taper = 0; taper < TAPER_LEVELS; taper++) {
                // For example, MIDDLE at taper 3 reads "block/wind/mast_middle_3".
                String path = "block/wind/mast_" + section.getSerializedName() + "_" + taper;
                VISUAL[section.ordinal()][taper] = BlockbenchModelVoxelShapes.fromModel(path);
                VoxelShape full = solidCollisionCylinder(taper);
                Map<BlockPos, VoxelShape> cells = BlockbenchModelVoxelShapes.splitByBlockCell(full);
                COLLISION_CELLS[section.ordinal()][taper] =
                        java.util.Collections.unmodifiableMap(cells);
                // A split that has no origin cell yields an empty shape here rather than null.
                COLLISION[section.ordinal()][taper] =
                        cells.getOrDefault(BlockPos.ZERO, Shapes.empty());
            }
        }
    }

    private MastModelVoxelShapes() {
    }

    /** Vertical column with slightly larger radius and Y overlap between sections. */
    private static VoxelShape solidCollisionCylinder(int taper) {
        // Worked values: taper 0 gives 24 + 1 = 25, taper 7 gives 12 + 1 = 13, and taper 3 gives
        // 24 - 12·3/7 ≈ 18.86 + 1 = 19.86.
        double radius = MastTaperProfile.TAPER_3_15.halfPixelsAt(taper, TAPER_LEVELS - 1) + COLLISION_MARGIN;
        return CylinderVoxelShapes.cylinder(radius, -COLLISION_Y_OVERLAP, 16.0 + COLLISION_Y_OVERLAP);
    }

    public static VoxelShape shape(MastSection section, int taper) {
        // Out-of-range stages snap to the ends, so -2 reads stage 0 and 12 reads stage 7.
        int index = Math.clamp(taper, 0, TAPER_LEVELS - 1);
        return VISUAL[section.ordinal()][index];
    }

    public static VoxelShape collisionShape(MastSection section, int taper) {
        int index = Math.clamp(taper, 0, TAPER_LEVELS - 1);
        return COLLISION[section.ordinal()][index];
    }

    public static java.util.Map<BlockPos, VoxelShape> collisionCells(MastSection section, int taper) {
        int index = Math.clamp(taper, 0, TAPER_LEVELS - 1);
        return COLLISION_CELLS[section.ordinal()][index];
    }

    /**
     * Offsets outside the split cylinder return an empty shape, never null.
     */
    public static VoxelShape collisionCell(MastSection section, int taper, BlockPos offset) {
        return collisionCells(section, taper).getOrDefault(offset, Shapes.empty());
    }
}
