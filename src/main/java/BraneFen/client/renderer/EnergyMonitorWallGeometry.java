/*
 * Finds the filled rectangle of monitor blocks that a given block belongs to, for drawing it as
 * one wall. resolve first tries the corners stored on the master block entity, and accepts them
 * only if the live world still holds a full plane of monitors with the same facing there.
 * Otherwise it gathers the connected cluster, takes its bounding box and returns that box if the
 * cluster fills it. If it does not, resolve returns a single-cell wall at the start position. Wall
 * carries the origin, facing, width and height.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.EnergyMonitorBlock;
import BraneFen.world.block.EnergyMonitorMultiblock;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Resolves filled rectangular monitor walls from one cell or a known master origin. */
public final class EnergyMonitorWallGeometry {
    /**
     * The origin is the min corner of the rectangle, except in the single-cell fallback, where it
     * is the queried start position.
     */
    public record Wall(BlockPos origin, Direction facing, int width, int height) {
        public boolean isOrigin(BlockPos pos) {
            return origin.equals(pos);
        }
    }

    private EnergyMonitorWallGeometry() {
    }

    @Nullable
    public static Wall resolve(Level level, BlockPos start) {
        BlockState state = level.getBlockState(start);
        if (!(state.getBlock() instanceof EnergyMonitorBlock)) {
            return null;
        }
        Direction facing = state.getValue(EnergyMonitorBlock.FACING);

        // When resolveMaster gives null, this block entity acts as its own master, so a lone block
        // can still use its own stored corners.
        if (level.getBlockEntity(start) instanceof EnergyMonitorBlockEntity be) {
            EnergyMonitorBlockEntity master = be.resolveMaster();
            if (master == null) {
                master = be;
            }
            BlockPos min = master.getMinCorner();
            BlockPos max = master.getMaxCorner();
            // Stored corners are used only when both are set and at least one member is recorded;
            // otherwise control falls to the cluster scan below.
            if (min != null && max != null && master.getMemberCount() >= 1) {
                int[] size = EnergyMonitorMultiblock.wallSize(facing, min, max);
                // The stored shape is checked again against the live world, so a wall that has
                // lost or turned a block is rebuilt from the cluster instead.
                if (size[0] >= 1 && size[1] >= 1 && isWorldRectangleIntact(level, facing, min, max, size[0], size[1])) {
                    return new Wall(min.immutable(), facing, size[0], size[1]);
                }
            }
        }

        // A fresh visited set is made on each call, so no scan state carries between resolves.
        Set<BlockPos> visited = new HashSet<>();
        List<BlockPos> members = EnergyMonitorMultiblock.collectCluster(level, start, facing, visited);
        if (members.isEmpty()) {
            return null;
        }

        // The sentinels are always replaced, because members is non-empty here.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos p : members) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        BlockPos min = new BlockPos(minX, minY, minZ);
        BlockPos max = new BlockPos(maxX, maxY, maxZ);
        // An L of three cells has a 2x2 box with four positions but only three members, so it is
        // not filled and yields a 1x1 wall at start.
        if (!EnergyMonitorMultiblock.isFilledRectangle(facing, min, max, members)) {
            return new Wall(start.immutable(), facing, 1, 1);
        }
        int[] size = EnergyMonitorMultiblock.wallSize(facing, min, max);
        return new Wall(min.immutable(), facing, size[0], size[1]);
    }

    /**
     * Lists every position of the plane between min and max and requires each one to be a monitor
     * facing the same way, then runs the same fill test the cluster path uses.
     */
    private static boolean isWorldRectangleIntact(Level level, Direction facing, BlockPos min, BlockPos max, int width, int height) {
        List<BlockPos> expected = new ArrayList<>(width * height);
        switch (facing) {
            case NORTH, SOUTH -> {
                // A north- or south-facing wall lies at one Z, so corners at different Z cannot
                // bound a flat wall.
                if (min.getZ() != max.getZ()) {
                    return false;
                }
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int x = min.getX(); x <= max.getX(); x++) {
                        expected.add(new BlockPos(x, y, min.getZ()));
                    }
                }
            }
            case EAST, WEST -> {
                if (min.getX() != max.getX()) {
                    return false;
                }
                for (int y = min.getY(); y <= max.getY(); y++) {
                    for (int z = min.getZ(); z <= max.getZ(); z++) {
                        expected.add(new BlockPos(min.getX(), y, z));
                    }
                }
            }
            // UP and DOWN facings never form a wall here.
            default -> {
                return false;
            }
        }
        // This catches a size from wallSize that disagrees with the corners: for example, width 3
        // and height 2 must match exactly 6 listed positions.
        if (expected.size() != width * height) {
            return false;
        }
        for (BlockPos p : expected) {
            BlockState ns = level.getBlockState(p);
            if (!(ns.getBlock() instanceof EnergyMonitorBlock) || ns.getValue(EnergyMonitorBlock.FACING) != facing) {
                return false;
            }
        }
        return EnergyMonitorMultiblock.isFilledRectangle(facing, min, max, expected);
    }
}
