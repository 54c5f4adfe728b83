/*
 * Turns a pipe's fluid state into textured boxes for the custom-geometry pass. submit resolves the
 * sprite, the tint and the connection mask once, then queues a callback that runs drawFluid.
 * drawFluid picks the arms to fill and, while the pipe is partly filled or draining, a wet box
 * from wetRegion. renderChannel builds boxes for the arms, the junction body and the vertical
 * columns, and drawPart clips each one to the wet box before MeshBuilder emits its visible faces.
 * Directions travel as bit masks with bit 1 << ordinal, and all geometry is in 0..1 block space,
 * with the channel spanning P1 to P3.
 */
package BraneFen.client.renderer;

import BraneFen.client.BraneFenClientSetup;
import BraneFen.registry.ModFluids;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Renders the fluid inside a pipe as axis-aligned boxes along the connected arms,
 * clipped to the wet part of the flow path while the pipe is filling or draining.
 */
public final class FluidPipeRendering {

    /**
     * The fluid channel spans P1 to P3 on each axis, so PIPE_W equals P3 - P1 and is the full fill
     * height above P1.
     */
    private static final float PIPE_W = 3 / 8f;
    private static final float P0 = 0f;
    private static final float P1 = 5 / 16f;
    private static final float P2 = 0.5f;
    private static final float P3 = 11 / 16f;
    private static final float P4 = 1f;

    /**
     * Boxes are pulled in by EPS from the channel edges, and any box thinner than EPS on an axis
     * is dropped.
     */
    private static final float EPS = 0.001f;
    // Bottom of the vertical column when the pipe has no connection below.
    private static final float CAP_BOTTOM = 0.34375f;
    // Full-bright light for all fluid vertices.
    public static final int FULL_LIGHT = 0xF000F0;

    // Direction bit masks (bit = 1 << Direction.ordinal())
    private static final int DOWN = 1, UP = 2, NORTH = 4, SOUTH = 8, WEST = 16, EAST = 32;

    /**
     * Static helpers only; never instantiated.
     */
    private FluidPipeRendering() {}

    /**
     * Queues one custom-geometry draw for a pipe. fill sets the fluid height and the column width,
     * and clipFill is the progress used to clip to the wet region. flowIn and flowOut give the
     * path, and fillAllArms fills every connected arm at full length regardless of progress.
     */
    public static void submit(
            FluidStack fluid,
            float clipFill,
            float fill,
            Direction flowIn,
            Direction flowOut,
            boolean draining,
            boolean fillAllArms,
            ConduitPortsSnapshot connections,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector) {
        // Nothing is queued for an empty stack, a near-zero fill, or a fluid whose sprite lookup
        // returns null.
        if (fluid.isEmpty() || fill < 1e-5f) return;
        TextureAtlasSprite sprite = stillSprite(fluid);
        if (sprite == null) return;

        int connMask = connectionMask(connections);
        // With no connections at all, the pipe is treated as open to the north, so a flow path
        // touching north, or fillAllArms, still yields a box.
        if (connMask == 0) connMask = NORTH;
        final int conn = connMask;

        // Hoisted out of the per-vertex lambda — these are constant for this pipe this frame.
        int argb = tintColor(fluid, null, null);
        // Only RGB is unpacked; the tint's alpha byte is ignored because every vertex is written
        // with alpha 1.
        final float r = ((argb >> 16) & 0xff) / 255f;
        final float g = ((argb >> 8) & 0xff) / 255f;
        final float b = (argb & 0xff) / 255f;

        // The callback receives the pose and consumer from the collector and captures only values
        // computed here, not the FluidStack.
        submitNodeCollector.submitCustomGeometry(
                poseStack,
                RenderTypes.translucentMovingBlock(),
                (pose, consumer) -> drawFluid(
                        pose,
                        consumer,
                        sprite,
                        r,
                        g,
                        b,
                        conn,
                        clipFill,
                        fill,
                        flowIn,
                        flowOut,
                        draining,
                        fillAllArms));
    }

    private static void drawFluid(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            TextureAtlasSprite sprite,
            float r,
            float g,
            float b,
            int conn,
            float clipFill,
            float fill,
            Direction flowIn,
            Direction flowOut,
            boolean draining,
            boolean fillAllArms) {
        // fill is clamped to [1/16, 1] so even a trace of fluid shows a thin layer, and fluidTop
        // sits that fraction of PIPE_W above P1, minus EPS. For example, fill 0.5 gives 0.3125 +
        // 0.1875 - 0.001 = 0.499, and fill 1 gives 0.6865.
        float crossFill = Math.max(1 / 16f, Math.min(1f, fill));
        float fluidTop = P1 + crossFill * PIPE_W - EPS;
        // A partly filled or draining pipe is clipped to the wet region of the flow path.
        boolean fullLength = fillAllArms || (!draining && clipFill >= 0.999f);
        // wet stays null on the full-length path; drawPart reads it only when fullLength is false.
        Box wet = fullLength ? null : wetRegion(flowIn, flowOut, clipFill, draining);

        MeshBuilder mesh = new MeshBuilder(pose, consumer, sprite, r, g, b);
        // If flowIn equals flowOut, the mask has a single bit.
        int flowDirs = flowMask(flowIn, flowOut);
        // Only arms on the flow path get fluid, unless all connected arms are filled.
        int arms = fillAllArms ? conn : (conn & flowDirs);
        // renderChannel does the geometry; drawFluid only supplies the surface height, the arm set
        // and the clip box.
        renderChannel(mesh, conn, arms, fillAllArms, fluidTop, fullLength, wet);
    }

    private static int flowMask(Direction flowIn, Direction flowOut) {
        return directionBit(flowIn) | directionBit(flowOut);
    }

    /**
     * Maps a Direction to its mask bit, matching 1 << ordinal; the switch covers all six
     * constants.
     */
    private static int directionBit(Direction d) {
        return switch (d) {
            case DOWN ->
                DOWN;
            case UP ->
                UP;
            case NORTH ->
                NORTH;
            case SOUTH ->
                SOUTH;
            case WEST ->
                WEST;
            case EAST ->
                EAST;
        };
    }

    private static void renderChannel(
            MeshBuilder mesh, int conn, int arms, boolean fillAllArms, float fluidTop, boolean fullLength, Box wet) {
        // lo and hi are the channel edges inset by EPS, and the horizontal arms and the center box
        // use them for their cross-section and floor.
        float lo = P1 + EPS, hi = P3 - EPS;
        // Vertical columns are square, with a half-width derived from the fill height, so they
        // narrow as the pipe empties.
        float crossHalf = crossFillHalf(fluidTop);
        // With no arm on the flow path and fillAllArms false, nothing is drawn, not even the
        // center box.
        if (arms == 0) return;

        // Horizontal arms: the face toward the center is always skipped, the outer face when connected.
        if (has(arms, NORTH)) {
            // Each arm box runs from its block face to the nearest channel edge, with its floor at
            // lo and its top at fluidTop; for example, north spans z 0..lo and south spans z
            // hi..1.
            int ex = SOUTH;
            if (has(conn, NORTH)) ex |= NORTH;
            drawPart(mesh, new Box(lo, lo, 0f, hi, fluidTop, lo), fullLength, wet, ex);
        }
        if (has(arms, SOUTH)) {
            int ex = NORTH;
            if (has(conn, SOUTH)) ex |= SOUTH;
            drawPart(mesh, new Box(lo, lo, hi, hi, fluidTop, 1f), fullLength, wet, ex);
        }
        if (has(arms, WEST)) {
            int ex = EAST;
            if (has(conn, WEST)) ex |= WEST;
            drawPart(mesh, new Box(0f, lo, lo, lo, fluidTop, hi), fullLength, wet, ex);
        }
        if (has(arms, EAST)) {
            int ex = WEST;
            if (has(conn, EAST)) ex |= EAST;
            drawPart(mesh, new Box(hi, lo, lo, 1f, fluidTop, hi), fullLength, wet, ex);
        }

        // arms == 3 means the arm bits are exactly DOWN (1) and UP (2), with no horizontal arm.
        if (arms == 3) {
            // Straight vertical run: one column through the whole block.
            int ex = 0;
            if (has(conn, DOWN)) ex |= DOWN;
            if (has(conn, UP)) ex |= UP;
            drawPart(
                    mesh,
                    new Box(P2 - crossHalf, 0f, P2 - crossHalf, P2 + crossHalf, 1f, P2 + crossHalf),
                    fullLength,
                    wet,
                    ex);
            // Returning here keeps the turn and junction logic below from adding a second column.
            return;
        }

        // ---- Turn / junction body ----
        // Center box joining the horizontal arms; faces toward connected sides are skipped.
        int horizMask = conn & (NORTH | SOUTH | WEST | EAST);
        // Outside fillAllArms, the center box needs at least two arm bits. It ignores the wet
        // region and is drawn whenever this holds, even at low progress.
        if (horizMask != 0 && (fillAllArms || Integer.bitCount(arms) >= 2)) {
            drawPart(mesh, new Box(lo, lo, lo, hi, fluidTop, hi), true, null, horizMask);
        }

        if (has(arms, UP)) {
            // capDown is true when nothing connects below, so the column needs a visible floor.
            boolean capDown = !has(conn, DOWN);
            if (capDown && horizMask == 0) {
                // Nothing below or beside: full-width column from the bottom cap up.
                int ex = 0;
                if (has(conn, UP)) ex |= UP;
                drawPart(mesh, new Box(lo, CAP_BOTTOM, lo, hi, 1f, hi), fullLength, wet, ex);
            } else {
                // Narrow column up to the top, starting at the fluid surface when horizontal arms exist.
                float y0 = horizMask != 0 ? fluidTop : 0f;
                int ex = 0;
                // The bottom face would sit on the center box's surface, so it is skipped.
                if (horizMask != 0) ex |= DOWN;
                if (has(conn, UP)) ex |= UP;
                if (has(conn, DOWN)) ex |= DOWN;
                drawPart(mesh, new Box(P2 - crossHalf, y0, P2 - crossHalf, P2 + crossHalf, 1f, P2 + crossHalf), fullLength, wet, ex);
            }
        }

        if (has(arms, DOWN)) {
            // Narrow column from the bottom, up to the fluid surface or the upper channel edge.
            boolean capUp = !has(conn, UP);
            float y0, y1;
            // The box always starts at y=0. Its top is the fluid surface when a horizontal
            // connection exists or nothing connects above; only with an upward connection and no
            // horizontal one does the column reach P3.
            if (capUp && horizMask == 0) {
                y0 = 0f;
                y1 = fluidTop;
            } else if (horizMask != 0) {
                y0 = 0f;
                y1 = fluidTop;
            } else {
                y0 = 0f;
                y1 = P3;
            }
            // Net effect: the top face is skipped whenever UP is connected, and the bottom face
            // whenever DOWN is connected.
            int ex = 0;
            if (!capUp && horizMask != 0) ex |= UP;
            if (has(conn, DOWN)) ex |= DOWN;
            if (has(conn, UP)) ex |= UP;
            drawPart(mesh, new Box(P2 - crossHalf, 0f, P2 - crossHalf, P2 + crossHalf, y1, P2 + crossHalf), fullLength, wet, ex);
        }
    }

    /** Half-width of the vertical column, derived from the fluid level. */
    private static float crossFillHalf(float fluidTop) {
        // Example: fill 1 gives filled 0.374 and a half-width of 0.187, just under the 3/16 cap,
        // while fill 0.5 gives 0.1865 and 0.09325. The EPS floor keeps the column from collapsing
        // to zero width.
        float filled = fluidTop - P1;
        return Math.max(EPS, Math.min(3 / 16f, filled * 0.5f));
    }

    /** Emit one part, clipped to the wet region unless it is drawn at full length. */
    private static void drawPart(MeshBuilder mesh, Box arm, boolean fullLength, Box wet, int excludeMask) {
        // Intersecting disjoint boxes leaves a negative extent, which isValid rejects, so an arm
        // outside the wet region is skipped.
        Box draw = fullLength ? arm : arm.intersect(wet);
        if (draw.isValid()) {
            mesh.drawCubeExcluding(draw, excludeMask);
        }
    }

    // ---- Wet region (progress -> filled interior) ----

    private static Box wetRegion(Direction flowIn, Direction flowOut, float clipFill, boolean draining) {
        // Only opposite horizontal faces take the stepped straight path; vertical straight runs
        // and turns use the continuous path below.
        if (flowIn.getOpposite() == flowOut && flowIn.getAxis().isHorizontal()) {
            return straightHorizontalWet(flowIn, flowOut, clipFill, draining);
        }
        Vec3 entry = faceCenter(flowIn);
        Vec3 exit = faceCenter(flowOut);
        // Filling wets from the entry to the point at clipFill, and draining wets from the point
        // at 1 - clipFill to the exit, so clipFill is the wet fraction of the path either way.
        // Example, a NORTH to EAST turn filling at 0.25: the point is (0.5, 0.5, 0.25), and the
        // box spans z 0..0.25 with x and y widened to P1..P3.
        Vec3 limit = pathPoint(flowIn, flowOut, draining ? 1f - clipFill : clipFill);
        return expandToChannel(draining ? limit : entry, draining ? exit : limit);
    }

    /** Wet box for a straight horizontal run, advanced in steps along the flow axis. */
    private static Box straightHorizontalWet(Direction flowIn, Direction flowOut, float clipFill, boolean draining) {
        // entry and exit are the face planes along the flow axis, each 0 or 1.
        float entry = faceCoord(flowIn);
        float exit = faceCoord(flowOut);
        float progress = draining ? 1f - clipFill : clipFill;
        float boundary = straightAxisPosition(flowIn, progress);
        float wetLo, wetHi;
        // Draining keeps the stretch between the boundary and the exit, and filling keeps the
        // stretch between the entry and the boundary; min and max order the ends for either flow
        // direction.
        if (draining) {
            wetLo = Math.min(boundary, exit);
            wetHi = Math.max(boundary, exit);
        } else {
            wetLo = Math.min(entry, boundary);
            wetHi = Math.max(entry, boundary);
        }
        // The cross-section is the full channel inset by EPS; intersecting with an arm box then
        // trims the top down to fluidTop.
        float lo = P1 + EPS, hi = P3 - EPS;
        return switch (flowIn.getAxis()) {
            case X -> new Box(wetLo, lo, lo, wetHi, hi, hi);
            case Z -> new Box(lo, lo, wetLo, hi, hi, wetHi);
            // wetRegion calls this only with a horizontal flowIn.
            default -> throw new IllegalStateException("horizontal axis expected");
        };
    }

    /** Position of the wet boundary along the flow axis, stepped by quarter of progress. */
    private static float straightAxisPosition(Direction flowIn, float progress) {
        // Progress at or below EPS leaves the boundary on the entry face; progress at or above 1 -
        // EPS puts it on the far face.
        if (progress <= EPS) return faceCoord(flowIn);
        if (progress >= 1f - EPS) return faceCoord(flowIn.getOpposite());
        // quarter is 1..4, because progress above EPS keeps progress*4 - 1e-5 positive, and
        // subtracting 1e-5 keeps exact quarter marks in the lower step. Example: 0.25 gives
        // ceil(0.99999) = 1 and the boundary P1; 0.3 gives ceil(1.19999) = 2 and P3 when moving
        // toward +axis.
        int quarter = Math.min(4, (int) Math.ceil(progress * 4f - 1e-5f));
        // forward means the flow moves toward increasing coordinate; the backward table mirrors
        // the forward one as 1 - value (P3, P1, 5/32, 0).
        boolean forward = faceCoord(flowIn.getOpposite()) > faceCoord(flowIn);
        return forward
                ? switch (quarter) {
                    case 1 -> P1;
                    case 2 -> P3;
                    case 3 -> 27 / 32f;
                    default -> 1f;
                }
                : switch (quarter) {
                    case 1 -> P3;
                    case 2 -> P1;
                    case 3 -> 5 / 32f;
                    default -> 0f;
                };
    }

    /**
     * Coordinate of the face plane along its own axis.
     */
    private static float faceCoord(Direction face) {
        return switch (face) {
            case DOWN, NORTH, WEST -> 0f;
            case UP, SOUTH, EAST -> 1f;
        };
    }

    /** Axis-aligned box spanning the channel between two path points (min thickness = channel width). */
    private static Box expandToChannel(Vec3 a, Vec3 b) {
        // Only axes where the two points coincide, with an extent below EPS, are widened to the
        // channel P1..P3. A non-degenerate axis keeps its span even if it is thinner than the
        // channel. If both points are equal, every axis is widened, giving the central channel
        // cube.
        float x0 = (float) Math.min(a.x, b.x), x1 = (float) Math.max(a.x, b.x);
        float y0 = (float) Math.min(a.y, b.y), y1 = (float) Math.max(a.y, b.y);
        float z0 = (float) Math.min(a.z, b.z), z1 = (float) Math.max(a.z, b.z);
        if (x1 - x0 < EPS) {
            x0 = P1;
            x1 = P3;
        }
        if (y1 - y0 < EPS) {
            y0 = P1;
            y1 = P3;
        }
        if (z1 - z0 < EPS) {
            z0 = P1;
            z1 = P3;
        }
        return new Box(x0, y0, z0, x1, y1, z1);
    }

    private static Vec3 pathPoint(Direction flowIn, Direction flowOut, float t) {
        // t is clamped to 0..1. A straight run interpolates face to face, while a turn spends the
        // first half of t on the entry-to-center leg and the second half on center-to-exit.
        // Example: t 0.75 from NORTH to EAST gives lerp(center, (1, 0.5, 0.5), 0.5) = (0.75, 0.5,
        // 0.5).
        t = Math.max(0f, Math.min(1f, t));
        Vec3 entry = faceCenter(flowIn);
        Vec3 exit = faceCenter(flowOut);
        if (flowIn.getOpposite() == flowOut) return lerp(entry, exit, t);
        Vec3 center = new Vec3(P2, P2, P2);
        if (t <= 0.5f) return lerp(entry, center, t * 2f);
        return lerp(center, exit, (t - 0.5f) * 2f);
    }

    /**
     * Center of the given block face in 0..1 space.
     */
    private static Vec3 faceCenter(Direction face) {
        float mid = 0.5f;
        return switch (face) {
            case DOWN -> new Vec3(mid, 0f, mid);
            case UP -> new Vec3(mid, 1f, mid);
            case NORTH -> new Vec3(mid, mid, 0f);
            case SOUTH -> new Vec3(mid, mid, 1f);
            case WEST -> new Vec3(0f, mid, mid);
            case EAST -> new Vec3(1f, mid, mid);
        };
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, float t) {
        return new Vec3(
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t);
    }

    // ---- Mesh builder ----

    private static final class MeshBuilder {
        /**
         * Per-draw state: the pose and consumer from the collector, plus the sprite and RGB tint
         * shared by every vertex of this pipe.
         */
        private final PoseStack.Pose pose;
        private final VertexConsumer consumer;
        private final TextureAtlasSprite sprite;
        private final float r, g, b;

        MeshBuilder(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite, float r, float g, float b) {
            this.pose = pose;
            this.consumer = consumer;
            this.sprite = sprite;
            this.r = r;
            this.g = g;
            this.b = b;
        }

        /**
         * Each bit set in excludeMask suppresses the face on that side; the remaining faces are
         * emitted at the box's bounds.
         */
        void drawCubeExcluding(Box box, int excludeMask) {
            if ((excludeMask & DOWN) == 0)
                drawFace(Direction.DOWN, box.x0, box.y0, box.z0, box.x1, box.y0, box.z1);
            if ((excludeMask & UP) == 0)
                drawFace(Direction.UP, box.x0, box.y1, box.z0, box.x1, box.y1, box.z1);
            if ((excludeMask & NORTH) == 0)
                drawFace(Direction.NORTH, box.x0, box.y0, box.z0, box.x1, box.y1, box.z0);
            if ((excludeMask & SOUTH) == 0)
                drawFace(Direction.SOUTH, box.x0, box.y0, box.z1, box.x1, box.y1, box.z1);
            if ((excludeMask & WEST) == 0)
                drawFace(Direction.WEST, box.x0, box.y0, box.z0, box.x0, box.y1, box.z1);
            if ((excludeMask & EAST) == 0)
                drawFace(Direction.EAST, box.x1, box.y0, box.z0, box.x1, box.y1, box.z1);
        }

        /**
         * Converts a box face into emitSquare's face-local form. The 1 - value mirrors passed here
         * for UP, NORTH, SOUTH and EAST cancel against those in emitSquare, so the corners land on
         * the box face; for example, UP passes depth 1 - y1 and emitSquare restores y1.
         */
        private void drawFace(
                Direction direction, float x0, float y0, float z0, float x1, float y1, float z1) {
            final float u0 = sprite.getU0();
            final float u1 = sprite.getU1();
            final float v0 = sprite.getV0();
            final float v1 = sprite.getV1();
            final int overlay = OverlayTexture.NO_OVERLAY;
            org.joml.Matrix4f m = pose.pose();

            switch (direction) {
                case DOWN ->
                    emitSquare(m, Direction.DOWN, x0, z0, x1, z1, y0, u0, v1, u1, v0, overlay);
                case UP ->
                    emitSquare(m, Direction.UP, x0, 1f - z1, x1, 1f - z0, 1f - y1, u0, v1, u1, v0, overlay);
                case NORTH ->
                    emitSquare(m, Direction.NORTH, 1f - x1, y0, 1f - x0, y1, z0, u0, v1, u1, v0, overlay);
                case SOUTH ->
                    emitSquare(m, Direction.SOUTH, x0, y0, x1, y1, 1f - z1, u0, v1, u1, v0, overlay);
                case WEST ->
                    emitSquare(m, Direction.WEST, z0, y0, z1, y1, x0, u0, v1, u1, v0, overlay);
                case EAST ->
                    emitSquare(m, Direction.EAST, 1f - z1, y0, 1f - z0, y1, 1f - x1, u0, v1, u1, v0, overlay);
            }
        }

        private void emitSquare(
                org.joml.Matrix4f m,
                Direction nominalFace,
                float vx0, float vy0, float vx1, float vy1, float depth,
                float u0, float v0, float u1, float v1, int overlay) {
            // In face-local terms, vertices 0..3 go (vx0,vy1), (vx0,vy0), (vx1,vy0), (vx1,vy1).
            // After unmirroring, UP and DOWN assign their z values in opposite order, so their
            // windings are reversed and the two faces point opposite ways.
            float x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3;
            switch (nominalFace) {
                case DOWN, UP -> {
                    if (nominalFace == Direction.UP) {
                        depth = 1f - depth;
                        vy0 = 1f - vy0;
                        vy1 = 1f - vy1;
                    }
                    x0 = vx0; y0 = depth; z0 = vy1;
                    x1 = vx0; y1 = depth; z1 = vy0;
                    x2 = vx1; y2 = depth; z2 = vy0;
                    x3 = vx1; y3 = depth; z3 = vy1;
                }
                case NORTH, SOUTH -> {
                    if (nominalFace == Direction.SOUTH) {
                        depth = 1f - depth;
                        vx0 = 1f - vx0;
                        vx1 = 1f - vx1;
                    }
                    x0 = 1f - vx0; y0 = vy1; z0 = depth;
                    x1 = 1f - vx0; y1 = vy0; z1 = depth;
                    x2 = 1f - vx1; y2 = vy0; z2 = depth;
                    x3 = 1f - vx1; y3 = vy1; z3 = depth;
                }
                case WEST, EAST -> {
                    if (nominalFace == Direction.EAST) {
                        depth = 1f - depth;
                        vx0 = 1f - vx0;
                        vx1 = 1f - vx1;
                    }
                    x0 = depth; y0 = vy1; z0 = vx0;
                    x1 = depth; y1 = vy0; z1 = vx0;
                    x2 = depth; y2 = vy0; z2 = vx1;
                    x3 = depth; y3 = vy1; z3 = vx1;
                }
                // The cases above cover all six faces, so this branch only completes the switch.
                default -> throw new IllegalStateException("Unexpected face: " + nominalFace);
            }
            emitQuad(m, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, u0, v0, u1, v1, overlay);
        }

        private void emitQuad(
                org.joml.Matrix4f m,
                float x0, float y0, float z0, float x1, float y1, float z1,
                float x2, float y2, float z2, float x3, float y3, float z3,
                float u0, float v0, float u1, float v1,
                int overlay) {
            // Every vertex gets alpha 1, the pipe's tint, full-bright light and the overlay passed
            // in, regardless of world lighting.
            consumer.addVertex(m, x0, y0, z0).setColor(r, g, b, 1f).setUv(u0, v1).setLight(FULL_LIGHT).setOverlay(overlay);
            consumer.addVertex(m, x1, y1, z1).setColor(r, g, b, 1f).setUv(u0, v0).setLight(FULL_LIGHT).setOverlay(overlay);
            consumer.addVertex(m, x2, y2, z2).setColor(r, g, b, 1f).setUv(u1, v0).setLight(FULL_LIGHT).setOverlay(overlay);
            consumer.addVertex(m, x3, y3, z3).setColor(r, g, b, 1f).setUv(u1, v1).setLight(FULL_LIGHT).setOverlay(overlay);
        }

    }

    /** Axis-aligned box in 0..1 space. */
    private record Box(float x0, float y0, float z0, float x1, float y1, float z1) {
        /**
         * Extents thinner than EPS, including negative ones from a disjoint intersect, make the
         * box invalid.
         */
        boolean isValid() {
            return x1 - x0 >= EPS && y1 - y0 >= EPS && z1 - z0 >= EPS;
        }

        /**
         * Componentwise overlap; the result is inverted on some axis when the boxes do not meet.
         */
        Box intersect(Box o) {
            return new Box(
                    Math.max(x0, o.x0),
                    Math.max(y0, o.y0),
                    Math.max(z0, o.z0),
                    Math.min(x1, o.x1),
                    Math.min(y1, o.y1),
                    Math.min(z1, o.z1));
        }

    }

    private static boolean has(int mask, int dir) {
        return (mask & dir) != 0;
    }

    /**
     * Builds the mask from the snapshot's per-direction connected flags, indexed by Direction
     * ordinal.
     */
    private static int connectionMask(ConduitPortsSnapshot p) {
        int m = 0;
        if (p.connected[Direction.DOWN.ordinal()])
            m |= DOWN;
        if (p.connected[Direction.UP.ordinal()])
            m |= UP;
        if (p.connected[Direction.NORTH.ordinal()])
            m |= NORTH;
        if (p.connected[Direction.SOUTH.ordinal()])
            m |= SOUTH;
        if (p.connected[Direction.WEST.ordinal()])
            m |= WEST;
        if (p.connected[Direction.EAST.ordinal()])
            m |= EAST;
        return m;
    }

    /**
     * Water and lava map to their vanilla still textures, resin (still or flowing) to the mod's
     * resin texture, and rubber to the water texture. Any other fluid uses its registry key under
     * a block/ path, so ns:name becomes ns:block/name.
     */
    private static TextureAtlasSprite stillSprite(FluidStack fluid) {
        if (fluid.isEmpty())
            return null;
        Fluid f = fluid.getFluid();
        AtlasManager atlasManager = Minecraft.getInstance().getAtlasManager();
        if (f.isSame(Fluids.WATER)) {
            return atlasManager.get(new SpriteId(
                    TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/water_still")));
        }
        if (f.isSame(Fluids.LAVA)) {
            return atlasManager.get(new SpriteId(
                    TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/lava_still")));
        }
        // These are identity checks, so both the still and the flowing registry entries are
        // listed.
        if (f == ModFluids.RESIN_STILL.get() || f == ModFluids.RESIN_FLOWING.get()) {
            return atlasManager.get(
                    new SpriteId(TextureAtlas.LOCATION_BLOCKS, BraneFenClientSetup.RESIN_STILL_TEXTURE));
        }
        if (f == ModFluids.RUBBER_STILL.get() || f == ModFluids.RUBBER_FLOWING.get()) {
            // Rubber uses the water texture.
            return atlasManager.get(new SpriteId(
                    TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/water_still")));
        }
        Identifier id = BuiltInRegistries.FLUID.getKey(f);
        return atlasManager.get(new SpriteId(TextureAtlas.LOCATION_BLOCKS, id.withPrefix("block/")));
    }

    /**
     * Returns a fixed ARGB per fluid; white leaves the sprite's own colors, which is what rubber
     * and any unlisted fluid get.
     */
    private static int tintColor(FluidStack fluid, @Nullable Level level, @Nullable BlockPos pos) {
        Fluid f = fluid.getFluid();
        if (f.isSame(Fluids.WATER))
            return 0xFF3F76E4;
        if (f.isSame(Fluids.LAVA))
            return 0xFFFF6A00;
        if (f == ModFluids.RESIN_STILL.get() || f == ModFluids.RESIN_FLOWING.get())
            return 0xFFFFF5C8;
        return 0xFFFFFFFF;
    }
}
