/*
 * Draws a mode indicator on each conduit side that connects to a block outside the conduit's own
 * network. The cable's block type picks the attachment model family used. Port data comes from a
 * ConduitPortsSnapshot that was filled earlier and is indexed by Direction ordinal.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.block.V2ItemPipeBlock;
import BraneFen.world.blockentity.ConduitSideMode;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class ConduitIndicatorPlates {
    private ConduitIndicatorPlates() {
    }

    public static void submit(
            ConduitPortsSnapshot ports,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            @Nullable Level level,
            BlockPos cablePos,
            BlockState cableState
    ) {
        ConduitSideMode[] modes = ConduitSideMode.values();
        for (Direction d : Direction.values()) {
            int i = d.ordinal();
            // Sides that are unconnected, or connected within the same network, get no indicator.
            if (!ports.connected[i] || !ports.foreignConnection[i]) {
                continue;
            }
            // floorMod wraps any stored ordinal into range. With the three modes, 4 maps to 1 and
            // -1 maps to 2, so the lookup cannot index out of bounds.
            ConduitSideMode mode = modes[Math.floorMod(ports.modeOrd[i], modes.length)];
            if (cableState.getBlock() instanceof V2EnergyCableBlock) {
                EnergyCableCapAttachmentModels.submitForFace(cableState.getBlock(), d, poseStack, submitNodeCollector, lightCoords, mode);
            } else if (cableState.getBlock() instanceof V2ItemPipeBlock || cableState.getBlock() instanceof V2FluidPipeBlock) {
                PipeCapAttachmentModels.submitForFace(cableState.getBlock(), d, poseStack, submitNodeCollector, lightCoords, mode);
            } else {
                // Other conduit blocks fall back to the shared mode models, passing plateOnly as
                // true so that only a cap overlay is drawn.
                ConduitModeAttachmentModels.submitForFace(mode, d, poseStack, submitNodeCollector, lightCoords, level, cablePos, cableState, true);
            }
        }
    }
}
