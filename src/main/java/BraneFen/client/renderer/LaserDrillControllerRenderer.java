/*
 * Draws a beacon-style beam from a laser drill controller down to bedrock while its multiblock is
 * processing. extractRenderState resets the beam, then fills it only within 160 blocks of the
 * camera, for the beam controller block, when the multiblock origin's block entity reports
 * processing, and when the measured depth is positive. submit flips the pose so the beacon beam
 * runs downward. getRenderBoundingBox stretches down by the same depth so the beam is not culled
 * while its block is off screen.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.LaserDrillMultiblock;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class LaserDrillControllerRenderer implements BlockEntityRenderer<LaserDrillControllerBlockEntity, LaserDrillControllerRenderState> {
    /**
     * 10 chunks of 16 blocks gives 160 blocks, and the squared value 25600 lets extraction compare
     * squared distances without a square root.
     */
    private static final int BEAM_RENDER_DISTANCE_CHUNKS = 10;
    private static final int BEAM_RENDER_DISTANCE_BLOCKS = BEAM_RENDER_DISTANCE_CHUNKS * 16;
    private static final double BEAM_RENDER_DISTANCE_SQR =
            (double) BEAM_RENDER_DISTANCE_BLOCKS * BEAM_RENDER_DISTANCE_BLOCKS;

    public LaserDrillControllerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public LaserDrillControllerRenderState createRenderState() {
        return new LaserDrillControllerRenderState();
    }

    @Override
    public void extractRenderState(LaserDrillControllerBlockEntity blockEntity, LaserDrillControllerRenderState renderState, float partialTick, Vec3 cameraPosition, @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTick, cameraPosition, breakProgress);
        // Reset first, so that every early return below leaves depth 0 and submit draws nothing.
        renderState.beamDepth = 0;
        renderState.beamColor = -1;
        renderState.partialTick = partialTick;

        BlockPos pos = blockEntity.getBlockPos();
        if (cameraPosition.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > BEAM_RENDER_DISTANCE_SQR) {
            return;
        }

        Level level = blockEntity.getLevel();
        if (level == null || !LaserDrillMultiblock.isBeamController(level, pos)) {
            return;
        }

        BlockPos originPos = LaserDrillMultiblock.resolveMultiblockOrigin(level, pos);
        // The processing state is read from the multiblock origin's block entity, not from this
        // controller.
        if (originPos == null || !(level.getBlockEntity(originPos) instanceof LaserDrillControllerBlockEntity origin) || !origin.isProcessing()) {
            return;
        }

        int depth = LaserDrillMultiblock.measureDepthToBedrock(level, pos);
        if (depth > 0) {
            renderState.beamDepth = depth;
            renderState.beamColor = LaserDrillMultiblock.resolveBeamColor(level, pos);
            // Taking game time mod 40 keeps the float sum with partial tick small, and the beam
            // animation repeats every 40 ticks.
            renderState.gameTime = Math.floorMod(level.getGameTime(), 40);
        }
    }

    @Override
    public void submit(LaserDrillControllerRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        if (renderState.beamDepth <= 0) {
            return;
        }

        float gameTime = renderState.gameTime + renderState.partialTick;
        poseStack.pushPose();
        // The translate, rotate, translate sequence maps (x, y, z) to (x, −y, 1 − z), so the beam
        // stays centred on the block's column while its height runs downward.
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.rotateDegrees(Axis.XP, 180.0f);
        poseStack.translate(-0.5f, 0, -0.5f);
        BeaconRenderer.submitBeaconBeam(
                poseStack,
                submitNodeCollector,
                BeaconRenderer.BEAM_LOCATION,
                1.0f,
                gameTime,
                0,
                renderState.beamDepth,
                renderState.beamColor,
                0.2f,
                0.25f
        );
        poseStack.popPose();
    }

    public boolean shouldRenderOffScreen() {
        return false;
    }

    /**
     * Matches the 160-block distance gate used in extraction.
     */
    public int getViewDistance() {
        return BEAM_RENDER_DISTANCE_BLOCKS;
    }

    @Override
    public AABB getRenderBoundingBox(LaserDrillControllerBlockEntity blockEntity) {
        Level level = blockEntity.getLevel();
        BlockPos pos = blockEntity.getBlockPos();
        if (level == null || !LaserDrillMultiblock.isBeamController(level, pos)) {
            return new AABB(pos);
        }

        int depth = LaserDrillMultiblock.measureDepthToBedrock(level, pos);
        if (depth <= 0) {
            return new AABB(pos);
        }

        // Example: a controller at y 64 with depth 60 gets a 1.5-wide box centred on its column,
        // from y 4 to y 65.
        float beamRadius = 0.75f;
        double x = pos.getX() + 0.5;
        double z = pos.getZ() + 0.5;
        return new AABB(
                x - beamRadius,
                pos.getY() - depth,
                z - beamRadius,
                x + beamRadius,
                pos.getY() + 1.0,
                z + beamRadius
        );
    }
}
