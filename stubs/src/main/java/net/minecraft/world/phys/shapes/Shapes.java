// Stand-in for net.minecraft.world.phys.shapes.Shapes (outside code not served here): only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<AABB> out = new ArrayList<>(first.toAabbs());
        // Boxes are only concatenated, so overlapping boxes stay separate. Minecraft merges the
        // union into one voxel grid, and its toAabbs() gives merged boxes.
        for (VoxelShape s : others) out.addAll(s.toAabbs());
        return new VoxelShape(out);
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op == BooleanOp.OR) return or(a, b);
        if (op == BooleanOp.AND) {
            List<AABB> out = new ArrayList<>();
            for (AABB x : a.toAabbs()) {
                for (AABB y : b.toAabbs()) {
                    // Each overlapping pair adds its own box, so the results can overlap. They are
                    // not merged the way Minecraft's voxel join merges them.
                    if (x.intersects(y)) out.add(x.intersect(y));
                }
            }
            return new VoxelShape(out);
        }
        return grid(a, b, op);
    }

    /** General case: split space along every box face and keep the cells the operator accepts. */
    private static VoxelShape grid(VoxelShape a, VoxelShape b, BooleanOp op) {
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (VoxelShape s : List.of(a, b)) {
            for (AABB box : s.toAabbs()) {
                xs.addAll(Arrays.asList(box.minX, box.maxX));
                ys.addAll(Arrays.asList(box.minY, box.maxY));
                zs.addAll(Arrays.asList(box.minZ, box.maxZ));
            }
        }
        Double[] x = xs.toArray(Double[]::new), y = ys.toArray(Double[]::new), z = zs.toArray(Double[]::new);
        List<AABB> out = new ArrayList<>();
        for (int i = 0; i + 1 < x.length; i++) {
            for (int j = 0; j + 1 < y.length; j++) {
                for (int k = 0; k + 1 < z.length; k++) {
                    double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
                    if (op.apply(inside(a, cx, cy, cz), inside(b, cx, cy, cz))) {
                        out.add(new AABB(x[i], y[j], z[k], x[i + 1], y[j + 1], z[k + 1]));
                    }
                }
            }
        }
        return new VoxelShape(out);
    }

    private static boolean inside(VoxelShape s, double x, double y, double z) {
        for (AABB box : s.toAabbs()) {
            if (box.contains(x, y, z)) return true;
        }
        return false;
    }

    /** The shape as given faces north; the others turn it about the block's vertical centre line. */
    public static Map<Direction, VoxelShape> rotateHorizontal(VoxelShape north) {
        Map<Direction, VoxelShape> out = new EnumMap<>(Direction.class);
        VoxelShape shape = north;
        for (Direction dir : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            out.put(dir, shape);
            List<AABB> turned = new ArrayList<>();
            for (AABB b : shape.toAabbs()) turned.add(new AABB(1 - b.maxZ, b.minY, b.minX, 1 - b.minZ, b.maxY, b.maxX));
            shape = new VoxelShape(turned);
        }
        return out;
    }
}
