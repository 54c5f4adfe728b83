/*
 * Renders fluid pipes in two steps. extractRenderState copies port data and decides whether the
 * fluid shows, then writes an all-or-nothing fill into FluidPipeRenderState. submit reads the
 * block again from the level and refreshes the ports from the live block entity. It then draws the
 * indicator plates, and draws the fluid only when fill is present. Flow directions and draining
 * are reset to fixed values on each extraction and are not set otherwise here.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.blockentity.FluidPipeBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public class FluidPipeRenderer implements BlockEntityRenderer<FluidPipeBlockEntity, FluidPipeRenderState> {
    public FluidPipeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public FluidPipeRenderState createRenderState() {
        return new FluidPipeRenderState();
    }

    @Override
    public void extractRenderState(FluidPipeBlockEntity blockEntity, FluidPipeRenderState state, float partialTick, Vec3 cameraPosition, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        ConduitPortVisualHelper.fillPortData(blockEntity.getBlockState(), blockEntity, state.conduitPorts);
        state.conduitLevel = blockEntity.getLevel();

        FluidStack fluid = blockEntity.getRenderFluid();
        FluidPipeBlockEntity.PipeVisualPhase phase = blockEntity.getVisualPhase();
        // An EMPTY phase that still holds fluid is drawn as FULL.
        if (phase == FluidPipeBlockEntity.PipeVisualPhase.EMPTY && !fluid.isEmpty()) {
            phase = FluidPipeBlockEntity.PipeVisualPhase.FULL;
        }
        // All fields are cleared before any early return, so a hidden pipe keeps no values from an
        // earlier extraction in this state object.
        state.renderFluid = FluidStack.EMPTY;
        state.renderFill = 0f;
        state.renderClipFill = 0f;
        state.fillAllArms = false;
        state.draining = false;
        state.flowIn = Direction.NORTH;
        state.flowOut = Direction.SOUTH;

        if (fluid.isEmpty() || phase == FluidPipeBlockEntity.PipeVisualPhase.EMPTY) {
            return;
        }

        boolean showFull = phase == FluidPipeBlockEntity.PipeVisualPhase.FULL;
        // Each pipe switches 5 ticks per depth step after the animation start. With start tick 100
        // and depth 2, stepStart is 110: a filling pipe shows from 110 on, and a draining pipe
        // shows until 115. With no level, the pipe stays hidden.
        if (!showFull && (phase == FluidPipeBlockEntity.PipeVisualPhase.FILLING || phase == FluidPipeBlockEntity.PipeVisualPhase.DRAINING)) {
            Level level = blockEntity.getLevel();
            if (level != null) {
                int depth = blockEntity.getVisualDepth();
                int segTicks = 5;
                boolean draining = phase == FluidPipeBlockEntity.PipeVisualPhase.DRAINING;
                double now = level.getGameTime() + partialTick;
                double stepStart = blockEntity.getVisualAnimStartTick() + depth * (double) segTicks;
                showFull = draining ? now < stepStart + segTicks : now >= stepStart;
            }
        }
        if (!showFull) {
            return;
        }

        // Fill is whole or nothing; no partial fill level is set here.
        state.renderFluid = fluid;
        state.renderFill = 1f;
        state.renderClipFill = 1f;
        state.fillAllArms = true;
    }

    @Override
    public void submit(FluidPipeRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        // Falls back to the client level when extraction saw none.
        Level lvl = state.conduitLevel != null ? state.conduitLevel : Minecraft.getInstance().level;
        if (lvl == null) {
            return;
        }
        BlockState bs = lvl.getBlockState(state.blockPos);
        // Skips drawing if the block at this position is no longer a V2FluidPipeBlock.
        if (!(bs.getBlock() instanceof V2FluidPipeBlock)) {
            return;
        }
        BlockEntity be = lvl.getBlockEntity(state.blockPos);
        // Ports are filled again from the live block entity, overwriting the snapshot taken during
        // extraction.
        if (be != null) {
            ConduitPortVisualHelper.fillPortData(bs, be, state.conduitPorts);
        }
        ConduitIndicatorPlates.submit(state.conduitPorts, poseStack, submitNodeCollector, state.lightCoords,
            lvl, state.blockPos, bs);
        // The 1.0e-5 threshold treats near-zero fill as empty; with this extraction, fill is only
        // ever 0 or 1.
        if (state.renderFluid.isEmpty() || state.renderFill <= 1.0e-5f) {
            return;
        }
        FluidPipeRendering.submit(
            state.renderFluid,
            state.renderClipFill,
            state.renderFill,
            state.flowIn,
            state.flowOut,
            state.draining,
            state.fillAllArms,
            state.conduitPorts,
            poseStack,
            submitNodeCollector
        );
    }
}
