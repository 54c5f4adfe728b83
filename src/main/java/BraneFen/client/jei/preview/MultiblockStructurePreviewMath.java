package BraneFen.client.jei.preview;

import BraneFen.client.jei.MultiblockJeiRecipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Shared maths of the 3D structure previews (JEI page, guide book, machine I/O panel): which blocks
 * are drawn, how the structure is turned, centred and scaled, and the screen lift handed to the
 * picture-in-picture renderer.
 */
public final class MultiblockStructurePreviewMath {

    /** Base view angles, added to the user's yaw and pitch, so yaw 0 and pitch 0 look from a corner. */
    private static final float BASE_YAW = 45.0F;
    private static final float BASE_PITCH = 30.0F;
    /** The user pitch stays within ±60 degrees, so the view never flips over the top. */
    private static final float PITCH_LIMIT = 60.0F;
    private static final float DRAG_DEGREES_PER_PIXEL = 0.8F;
    /**
     * Pixels given to the bounding-box diagonal at zoom 1. The diagonal is used so the structure
     * fits at any rotation.
     */
    private static final float FIT_PIXELS = 80.0F;
    private static final float CENTRED_LIFT = 0.5F;
    private static final float FLAT_LIFT = 0.55F;

    /** NaN means nothing is bound. */
    private static float pendingLift = Float.NaN;

    private MultiblockStructurePreviewMath() {
    }

    /** A null layer keeps every block; otherwise only blocks whose y equals the layer. */
    public static List<MultiblockJeiRecipe.BlockPlacement> visibleBlocks(
            List<MultiblockJeiRecipe.BlockPlacement> blocks, @Nullable Integer layer) {
        if (layer == null) {
            return List.copyOf(blocks);
        }
        List<MultiblockJeiRecipe.BlockPlacement> out = new ArrayList<>();
        for (MultiblockJeiRecipe.BlockPlacement block : blocks) {
            if (block.y() == layer) {
                out.add(block);
            }
        }
        return out;
    }

    /**
     * A single layer is a cross-section, so every block of it is drawn. In the full view a block
     * with all six neighbours present in the structure cannot be seen and is left out.
     */
    public static List<MultiblockJeiRecipe.BlockPlacement> renderBlocks(
            List<MultiblockJeiRecipe.BlockPlacement> visible,
            List<MultiblockJeiRecipe.BlockPlacement> all,
            boolean singleLayer) {
        if (singleLayer) {
            return List.copyOf(visible);
        }
        Set<BlockPos> occupied = new HashSet<>();
        for (MultiblockJeiRecipe.BlockPlacement block : all) {
            occupied.add(new BlockPos(block.x(), block.y(), block.z()));
        }
        List<MultiblockJeiRecipe.BlockPlacement> out = new ArrayList<>();
        for (MultiblockJeiRecipe.BlockPlacement block : visible) {
            if (!enclosed(block, occupied)) {
                out.add(block);
            }
        }
        return out;
    }

    private static boolean enclosed(MultiblockJeiRecipe.BlockPlacement block, Set<BlockPos> occupied) {
        int x = block.x();
        int y = block.y();
        int z = block.z();
        return occupied.contains(new BlockPos(x + 1, y, z)) && occupied.contains(new BlockPos(x - 1, y, z))
                && occupied.contains(new BlockPos(x, y + 1, z)) && occupied.contains(new BlockPos(x, y - 1, z))
                && occupied.contains(new BlockPos(x, y, z + 1)) && occupied.contains(new BlockPos(x, y, z - 1));
    }

    /** Pitch about X first, then yaw about Y, both in degrees on top of the base corner view. */
    public static Quaternionf rotation(float yawDegrees, float pitchDegrees) {
        return new Quaternionf()
                .rotateX((float) Math.toRadians(BASE_PITCH + pitchDegrees))
                .rotateY((float) Math.toRadians(BASE_YAW + yawDegrees));
    }

    /**
     * Moves the centre of the framed blocks' bounding box to the origin. The frame is the shown
     * layer for a single layer, else the whole structure, so the camera stays put when blocks are
     * skipped.
     */
    public static Vector3f translation(
            List<MultiblockJeiRecipe.BlockPlacement> renderBlocks,
            List<MultiblockJeiRecipe.BlockPlacement> all,
            boolean singleLayer) {
        int[] box = bounds(singleLayer ? renderBlocks : all);
        // Each block spans [x, x + 1), so the box centre is (min + max + 1) / 2 on every axis.
        return new Vector3f(
                -(box[0] + box[3] + 1) / 2.0F,
                -(box[1] + box[4] + 1) / 2.0F,
                -(box[2] + box[5] + 1) / 2.0F);
    }

    /** Pixels per block: the frame's diagonal is fitted to FIT_PIXELS, then multiplied by the zoom. */
    public static float scale(
            List<MultiblockJeiRecipe.BlockPlacement> renderBlocks,
            List<MultiblockJeiRecipe.BlockPlacement> all,
            boolean singleLayer,
            float zoom) {
        int[] box = bounds(singleLayer ? renderBlocks : all);
        float dx = box[3] - box[0] + 1;
        float dy = box[4] - box[1] + 1;
        float dz = box[5] - box[2] + 1;
        float diagonal = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        return FIT_PIXELS / diagonal * zoom;
    }

    /**
     * Fraction of the texture height where the structure's centre sits. A one-block-tall frame
     * shows mostly its top face from the tilted view, so it is set a little lower than centre.
     */
    public static float screenLiftFactor(boolean singleLayer, List<MultiblockJeiRecipe.BlockPlacement> blocks) {
        int[] box = bounds(blocks);
        return singleLayer || box[4] == box[1] ? FLAT_LIFT : CENTRED_LIFT;
    }

    /** Bound by the screen right before it submits a preview state; read once by that render. */
    public static void bindScreenLiftForNextRender(float factor) {
        pendingLift = factor;
    }

    /** Returns the bound factor and clears it, or the renderer's own default when none is bound. */
    public static float consumeScreenLiftFactor(float fallback) {
        float factor = pendingLift;
        pendingLift = Float.NaN;
        return Float.isNaN(factor) ? fallback : factor;
    }

    /** Bottom layer first, then back to front (z) and left to right (x); the input is not changed. */
    public static List<MultiblockJeiRecipe.BlockPlacement> sortedForRender(List<MultiblockJeiRecipe.BlockPlacement> blocks) {
        List<MultiblockJeiRecipe.BlockPlacement> sorted = new ArrayList<>(blocks);
        sorted.sort(Comparator.comparingInt(MultiblockJeiRecipe.BlockPlacement::y)
                .thenComparingInt(MultiblockJeiRecipe.BlockPlacement::z)
                .thenComparingInt(MultiblockJeiRecipe.BlockPlacement::x));
        return sorted;
    }

    /**
     * yawPitch[0] is yaw and yawPitch[1] pitch, both updated in place. Yaw wraps into [0, 360);
     * pitch is clamped to ±60.
     */
    public static void applyDragDelta(float[] yawPitch, double dragX, double dragY) {
        float yaw = yawPitch[0] + (float) dragX * DRAG_DEGREES_PER_PIXEL;
        yawPitch[0] = ((yaw % 360.0F) + 360.0F) % 360.0F;
        yawPitch[1] = Mth.clamp(yawPitch[1] + (float) dragY * DRAG_DEGREES_PER_PIXEL, -PITCH_LIMIT, PITCH_LIMIT);
    }

    /** Widget-local test with half-open bounds. */
    public static boolean isMouseInside(double mouseX, double mouseY, int width, int height) {
        return mouseX >= 0 && mouseY >= 0 && mouseX < width && mouseY < height;
    }

    /** {minX, minY, minZ, maxX, maxY, maxZ}; an empty list gives a one-block box at the origin. */
    private static int[] bounds(List<MultiblockJeiRecipe.BlockPlacement> blocks) {
        if (blocks.isEmpty()) {
            return new int[] {0, 0, 0, 0, 0, 0};
        }
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (MultiblockJeiRecipe.BlockPlacement block : blocks) {
            box[0] = Math.min(box[0], block.x());
            box[1] = Math.min(box[1], block.y());
            box[2] = Math.min(box[2], block.z());
            box[3] = Math.max(box[3], block.x());
            box[4] = Math.max(box[4], block.y());
            box[5] = Math.max(box[5], block.z());
        }
        return box;
    }
}
