// Stand-in for net.minecraft.world.phys.shapes.VoxelShape (outside code not served here): a shape is a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        List<AABB> kept = new ArrayList<>();
        for (AABB box : boxes) {
            if (box.maxX > box.minX && box.maxY > box.minY && box.maxZ > box.minZ) kept.add(box);
        }
        this.boxes = List.copyOf(kept);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        // Returns the stored unmodifiable list, so adding to it throws. Minecraft builds a new
        // ArrayList on each call.
        return boxes;
    }

    public AABB bounds() {
        // Minecraft throws UnsupportedOperationException here, not IllegalStateException.
        if (boxes.isEmpty()) throw new IllegalStateException("No bounds for empty shape");
        AABB out = boxes.getFirst();
        for (AABB box : boxes) out = out.minmax(box);
        return out;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> out = new ArrayList<>();
        for (AABB box : boxes) out.add(box.move(dx, dy, dz));
        return new VoxelShape(out);
    }

    /** Nearest hit of the segment on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos);
            var hit = box.clip(from, to);
            if (hit.isEmpty()) continue;
            Vec3 at = hit.get();
            double d = at.distanceToSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = new BlockHitResult(at, faceOf(box, at, from), pos, box.contains(from));
            }
        }
        return best;
    }

    private static Direction faceOf(AABB box, Vec3 at, Vec3 from) {
        double eps = 1.0E-7;
        if (Math.abs(at.x - box.minX) < eps && from.x <= box.minX) return Direction.WEST;
        if (Math.abs(at.x - box.maxX) < eps && from.x >= box.maxX) return Direction.EAST;
        if (Math.abs(at.y - box.minY) < eps && from.y <= box.minY) return Direction.DOWN;
        if (Math.abs(at.y - box.maxY) < eps && from.y >= box.maxY) return Direction.UP;
        if (Math.abs(at.z - box.minZ) < eps && from.z <= box.minZ) return Direction.NORTH;
        if (Math.abs(at.z - box.maxZ) < eps && from.z >= box.maxZ) return Direction.SOUTH;
        Vec3 d = at.subtract(from);
        return Direction.getApproximateNearest(-d.x, -d.y, -d.z);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
