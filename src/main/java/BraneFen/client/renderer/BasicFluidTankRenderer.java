/*
 * Renders a fluid tank's contents in two stages. Extraction copies the fluid and fill ratio from
 * the block entity and decides which connected faces to cull by comparing this tank with the
 * neighboring tanks. Submit then hands those values to FluidTankRendering. A face is culled only
 * after it has been added as connected, so culledFaces is always a subset of connectedFaces.
 */
package BraneFen.client.renderer;

import BraneFen.world.blockentity.BasicFluidTankBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class BasicFluidTankRenderer implements BlockEntityRenderer<BasicFluidTankBlockEntity, BasicFluidTankRenderState> {
    public BasicFluidTankRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public BasicFluidTankRenderState createRenderState() {
        return new BasicFluidTankRenderState();
    }

    @Override
    public void extractRenderState(
            BasicFluidTankBlockEntity blockEntity,
            BasicFluidTankRenderState state,
            float partialTick,
            Vec3 cameraPosition,
            @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        state.renderFluid = blockEntity.getFluidForRender();
        state.fillRatio = blockEntity.getFillRatioForRender();
        // Cleared first in case the same state object is extracted into again; otherwise faces
        // from an earlier extraction would stay marked as connected or culled.
        state.connectedFaces.clear();
        state.culledFaces.clear();
        Level level = blockEntity.getLevel();
        for (Direction direction : Direction.values()) {
            if (!blockEntity.isConnectedForRender(direction)) {
                continue;
            }
            state.connectedFaces.add(direction);
            // Without a level the face still counts as connected but is never culled.
            if (level == null) {
                continue;
            }

            BlockEntity neighborBlockEntity = level.getBlockEntity(blockEntity.getBlockPos().relative(direction));
            if (!(neighborBlockEntity instanceof BasicFluidTankBlockEntity neighbor)) {
                continue;
            }

            float neighborFill = neighbor.getFillRatioForRender();
            // A neighbor filled to 0.00001 or less counts as empty and never hides this tank's
            // face.
            if (neighborFill <= 0.00001F) {
                continue;
            }

            // A side face hides when the neighbor is at least as full, with 0.001 of slack. At an
            // own fill of 0.5, a neighbor at 0.4995 gives 0.5005 ≥ 0.5 and culls the face, while a
            // neighbor at 0.4 does not.
            if (direction.getAxis().isHorizontal()) {
                if (neighborFill + 0.001F >= state.fillRatio) {
                    state.culledFaces.add(direction);
                }
            } else if (direction == Direction.UP && state.fillRatio >= 0.999F) {
                state.culledFaces.add(direction);
            } else if (direction == Direction.DOWN && neighborFill >= 0.999F) {
                state.culledFaces.add(direction);
            }
        }
    }

    @Override
    public void submit(
            BasicFluidTankRenderState state,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            CameraRenderState cameraRenderState
    ) {
        // Nothing is drawn for an empty fluid or for a fill of 0.00001 or less.
        if (state.renderFluid.isEmpty() || state.fillRatio <= 0.00001F) {
            return;
        }

        // The level comes from the client instance rather than from the state, and it may be null.
        Level level = Minecraft.getInstance().level;
        // FluidTankRendering receives fresh copies rather than the state's own sets.
        EnumSet<Direction> culledFaces = state.culledFaces.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(state.culledFaces);
        EnumSet<Direction> connectedFaces = state.connectedFaces.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(state.connectedFaces);
        FluidTankRendering.submit(
                state.renderFluid,
                state.fillRatio,
                poseStack,
                submitNodeCollector,
                state.lightCoords,
                level,
                state.blockPos,
                culledFaces,
                connectedFaces
        );
    }
}
