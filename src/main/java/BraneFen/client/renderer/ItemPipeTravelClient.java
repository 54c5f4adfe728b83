/*
 * Animates items travelling along pipe paths on the client. start turns a server payload into a
 * Travel, clientTick prunes travels that have finished or whose path no longer holds pipes, and
 * getSegmentsAt answers per-block queries from renderers with the travels whose current segment is
 * that block. Distance along the path is elapsed ticks times speed. Its integer part indexes the
 * path block and its fraction is progress through that block: straight runs go face to face, turns
 * pass through the block centre, and the last block carries on 0.45 past its out face toward the
 * container.
 */
package BraneFen.client.renderer;

import BraneFen.network.ItemPipeTravelPayload;
import BraneFen.world.block.V2ItemPipeBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side travel list; each received path is rendered as per-block segments.
 */
public final class ItemPipeTravelClient {

    /**
     * Raises the value to at least 4 and returns it unchanged up to 8. Larger values are divided
     * by 15 and clamped to 5..8, for example 2 gives 4, 6 gives 6, 60 gives 4 and then 5, and 300
     * gives 20 and then 8.
     */
    public static int visualTicksPerSegment(int serverTicksPerSegment) {
        int ticks = Math.max(4, serverTicksPerSegment);
        if (ticks <= 8) {
            return ticks;
        }
        return Math.min(8, Math.max(5, ticks / 15));
    }

    public record SegmentView(ItemStack stack, double localX, double localY, double localZ, float spin) {
    }

    private static final class Travel {
        ItemStack stack;
        List<BlockPos> path;
        Direction pull;
        Direction finalOut;
        BlockPos destination;
        /**
         * Game time at which motion begins; until then the distance stays clamped at 0.
         */
        long startTick;
        /**
         * Path blocks advanced per tick, the inverse of the visual ticks per segment, so 5 ticks
         * gives 0.2.
         */
        double speed;
        /**
         * Phase added to the spin angle, taken from the low 8 bits of the stack hash and scaled
         * into 0..2π.
         */
        float bobOffs;
    }

    /**
     * The channel centre line sits at 0.5 on x and z and 0.4375 above the block's bottom, and both
     * blockCenter and faceWorldPos place their points on it.
     */
    private static final float CHANNEL_XZ = 0.5f;
    private static final float CHANNEL_Y = 0.4375f;
    /** World distance past the pipe face to reach the chest/container center. */
    private static final double CONTAINER_OVERSHOOT = 0.45;
    /** Oldest travels are dropped once this many are active. */
    private static final int MAX_ACTIVE_TRAVELS = 64;

    /**
     * Travels are kept oldest first, since start appends and trims from the front. The scratch
     * list is cleared and refilled on every getSegmentsAt call.
     */
    private static final List<Travel> ACTIVE = new ArrayList<>();
    private static final List<SegmentView> SEGMENT_SCRATCH = new ArrayList<>();

    private ItemPipeTravelClient() {
    }

    public static void start(ItemPipeTravelPayload pkt) {
        if (pkt.stack().isEmpty() || pkt.path().isEmpty()) return;
        Travel travel = new Travel();
        // The stack is copied, but the path list is stored as received.
        travel.stack = pkt.stack().copy();
        travel.path = pkt.path();
        travel.pull = pkt.pull();
        travel.finalOut = pkt.finalOut();
        travel.destination = pkt.destination();
        travel.startTick = pkt.startGameTime();
        int ticksPerSegment = visualTicksPerSegment(pkt.ticksPerSegment());
        travel.speed = 1.0 / ticksPerSegment;
        travel.bobOffs = (travel.stack.hashCode() & 0xFF) / 255f * (float) (Math.PI * 2.0);
        ACTIVE.add(travel);
        // Drops from the front, so the oldest travels go first once more than 64 are active.
        while (ACTIVE.size() > MAX_ACTIVE_TRAVELS) {
            ACTIVE.removeFirst();
        }
    }

    public static void clientTick() {
        // Checked at partial tick 0, so a travel is removed once its distance reaches path size
        // plus 0.45, or once any path block or its destination changes.
        ACTIVE.removeIf(travel -> visualDistance(travel, 0f) >= maxVisualDistance(travel) || !isTravelStillValid(travel));
    }

    private static double maxVisualDistance(Travel travel) {
        return travel.path.size() + CONTAINER_OVERSHOOT;
    }

    public static void clearAll() {
        ACTIVE.clear();
    }

    @Nullable
    public static SegmentView getSegmentAt(BlockPos pipePos, float partialTick) {
        List<SegmentView> views = getSegmentsAt(pipePos, partialTick);
        return views.isEmpty() ? null : views.getFirst();
    }

    /**
     * Returns an immutable copy, so later calls that reuse the scratch list leave earlier results
     * intact.
     */
    public static List<SegmentView> getSegmentsAt(BlockPos pipePos, float partialTick) {
        SEGMENT_SCRATCH.clear();
        for (Travel travel : ACTIVE) {
            SegmentView view = segmentViewForTravel(travel, pipePos, partialTick);
            if (view != null) {
                SEGMENT_SCRATCH.add(view);
            }
        }
        SEGMENT_SCRATCH.sort(
                Comparator.comparingDouble(SegmentView::localX)
                        .thenComparingDouble(SegmentView::localY)
                        .thenComparingDouble(SegmentView::localZ));
        return List.copyOf(SEGMENT_SCRATCH);
    }

    @Nullable
    private static SegmentView segmentViewForTravel(Travel travel, BlockPos pipePos, float partialTick) {
        if (!isTravelStillValid(travel)) return null;
        double visualDistance = visualDistance(travel, partialTick);
        if (visualDistance < 0 || visualDistance >= maxVisualDistance(travel)) {
            return null;
        }
        int segment = segmentIndexForDistance(travel, visualDistance);
        // A travel is shown only by the pipe its current path index points at, so each travel
        // appears in at most one block at a time.
        if (!travel.path.get(segment).equals(pipePos)) {
            return null;
        }

        Vec3 pos = positionAlongPath(travel, visualDistance);
        if (pos == null) {
            return null;
        }

        return new SegmentView(
                travel.stack,
                pos.x - pipePos.getX(),
                pos.y - pipePos.getY(),
                pos.z - pipePos.getZ(),
                spinAngle(travel, partialTick));
    }

    private static boolean isTravelStillValid(Travel travel) {
        Level level = Minecraft.getInstance().level;
        if (level == null) return false;
        for (BlockPos p : travel.path) {
            if (!(level.getBlockState(p).getBlock() instanceof V2ItemPipeBlock)) return false;
        }
        return !level.getBlockState(travel.destination).isAir();
    }

    private static double visualDistance(Travel travel, float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return 0;
        // Example: start tick 100, game time 103, partial tick 0.5 and speed 0.2 give 3.5 × 0.2 =
        // 0.7, which is 70% through the first path block.
        double elapsed = (level.getGameTime() - travel.startTick) + partialTick;
        if (elapsed < 0) elapsed = 0;
        return elapsed * travel.speed;
    }

    private static float spinAngle(Travel travel, float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return travel.bobOffs;
        float t = (float) (level.getGameTime() - travel.startTick + partialTick);
        if (t < 0) t = 0;
        return t / 20f + travel.bobOffs;
    }

    @Nullable
    private static Vec3 positionAlongPath(Travel travel, double visualDistance) {
        if (visualDistance < 0) return null;
        int finalSegment = travel.path.size() - 1;
        int segment = segmentIndexForDistance(travel, visualDistance);
        BlockPos block = travel.path.get(segment);
        Direction in = segmentIn(travel, segment);
        Direction out = segmentOut(travel, segment);
        // Either direction can be null when the payload carried no pull or final-out face, and
        // then the item is not drawn.
        if (in == null || out == null) return null;

        double local = visualDistance - segment;
        if (segment == finalSegment) {
            return positionOnLastSegment(block, in, out, local);
        }

        float t = (float) local;
        Vec3 entry = faceWorldPos(block, in);
        Vec3 exit = faceWorldPos(block, out);
        // Opposite faces mean a straight run, lerped face to face. Otherwise the first half goes
        // entry to centre and the second half centre to exit, so t = 0.75 lands halfway from
        // centre to exit.
        if (in.getOpposite() == out) {
            return lerp(entry, exit, t);
        }
        Vec3 center = blockCenter(block);
        if (t <= 0.5f) {
            return lerp(entry, center, t * 2f);
        }
        return lerp(center, exit, (t - 0.5f) * 2f);
    }

    /** Final hop continues past the pipe into the chest opening. */
    @Nullable
    private static Vec3 positionOnLastSegment(BlockPos block, Direction in, Direction out, double local) {
        Vec3 entry = faceWorldPos(block, in);
        Vec3 exit = faceWorldPos(block, out);
        Vec3 chest = containerTarget(exit, out);

        if (in.getOpposite() == out) {
            if (local <= 1.0) return lerp(entry, exit, local);
            if (local > 1.0 + CONTAINER_OVERSHOOT) return null;
            return lerp(exit, chest, (local - 1.0) / CONTAINER_OVERSHOOT);
        }

        Vec3 center = blockCenter(block);
        double exitAt = 0.35;
        // On a turn the centre is reached at 0.35 and the remaining 1.1 units run centre to
        // container, so local 0.9 gives (0.9 − 0.35) / 1.1 = 0.5.
        double chestRange = 1.0 + CONTAINER_OVERSHOOT - exitAt;
        if (local <= exitAt) return lerp(entry, center, local / exitAt);
        double t = (local - exitAt) / chestRange;
        if (t > 1.0) return null;
        return lerp(center, chest, t);
    }

    private static Vec3 containerTarget(Vec3 pipeFacePos, Direction out) {
        return new Vec3(
                pipeFacePos.x + out.getStepX() * CONTAINER_OVERSHOOT,
                pipeFacePos.y + out.getStepY() * CONTAINER_OVERSHOOT,
                pipeFacePos.z + out.getStepZ() * CONTAINER_OVERSHOOT);
    }

    private static int segmentIndexForDistance(Travel travel, double visualDistance) {
        int segment = (int) Math.floor(visualDistance);
        // Clamps floor(distance) into 0..size−1, so the overshoot past the last block stays on the
        // last segment: 3.2 on a 3-block path gives index 2.
        if (segment >= travel.path.size()) return travel.path.size() - 1;
        return Math.max(segment, 0);
    }

    private static Vec3 blockCenter(BlockPos block) {
        return new Vec3(
                block.getX() + CHANNEL_XZ,
                block.getY() + CHANNEL_Y,
                block.getZ() + CHANNEL_XZ
        );
    }

    private static Vec3 faceWorldPos(BlockPos block, Direction face) {
        double x = block.getX();
        double y = block.getY();
        double z = block.getZ();
        double cx = x + CHANNEL_XZ;
        double cy = y + CHANNEL_Y;
        double cz = z + CHANNEL_XZ;
        // Vertical faces give points at the block's bottom or top with x and z centred, while
        // horizontal faces sit on the block edge at channel height.
        return switch (face) {
            case DOWN -> new Vec3(cx, y, cz);
            case UP -> new Vec3(cx, y + 1.0, cz);
            case NORTH -> new Vec3(cx, cy, z);
            case SOUTH -> new Vec3(cx, cy, z + 1.0);
            case WEST -> new Vec3(x, cy, cz);
            case EAST -> new Vec3(x + 1.0, cy, cz);
        };
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t);
    }

    /**
     * The first block enters from the payload's pull face; later blocks enter from the face
     * pointing back toward the previous path block.
     */
    private static Direction segmentIn(Travel travel, int segment) {
        if (segment == 0) return travel.pull;
        BlockPos prev = travel.path.get(segment - 1);
        BlockPos cur = travel.path.get(segment);
        return directionBetween(cur, prev); // face of cur pointing back toward prev
    }

    /** Direction from {@code cur} face toward {@code next}. */
    private static Direction segmentOut(Travel travel, int segment) {
        if (segment == travel.path.size() - 1) return travel.finalOut;
        BlockPos cur = travel.path.get(segment);
        BlockPos next = travel.path.get(segment + 1);
        return directionBetween(cur, next);
    }

    /**
     * Matches the offset against each direction's unit step; blocks that are not adjacent fall
     * back to NORTH.
     */
    private static Direction directionBetween(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX();
        int dy = to.getY() - from.getY();
        int dz = to.getZ() - from.getZ();
        for (Direction d : Direction.values()) {
            if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz) {
                return d;
            }
        }
        return Direction.NORTH;
    }
}
