/*
 * Draws the exposed metal tips of solar cables on the client. extractRenderState fills the port
 * snapshot, and submit refreshes it from the live client level before choosing, face by face,
 * where to submit a bare tip. Faces connected to a foreign neighbour get a tip unless that
 * neighbour offers solar energy on the facing side. A cable with exactly one connection gets a tip
 * on the opposite face. An unconnected cable gets a tip on each face where the outward block is
 * open or offers no solar energy.
 */
package BraneFen.client.renderer;

import BraneFen.capability.ModCapabilities;
import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.SolarCableBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SolarCableRenderer implements BlockEntityRenderer<SolarCableBlockEntity, ConduitPortsOnlyRenderState> {
    public SolarCableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public ConduitPortsOnlyRenderState createRenderState() {
        return new ConduitPortsOnlyRenderState();
    }

    @Override
    public void extractRenderState(SolarCableBlockEntity blockEntity, ConduitPortsOnlyRenderState state, float partialTick, Vec3 cameraPosition, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        ConduitPortVisualHelper.fillPortData(blockEntity.getBlockState(), blockEntity, state.conduitPorts);
    }

    @Override
    public void submit(ConduitPortsOnlyRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {

        // The client level is read directly instead of relying only on the extracted state, and
        // nothing is drawn while no level is loaded.
        Level lvl = Minecraft.getInstance().level;
        if(lvl==null) return;
        BlockState bs=lvl.getBlockState(state.blockPos);
        // If the block here is no longer a solar cable, for example because it was just broken, no
        // tips are drawn.
        if(!ModBlocks.isSolarCable(bs.getBlock())) return;
        BlockEntity be = lvl.getBlockEntity(state.blockPos);
        // The snapshot is refilled from the live block entity so the ports match the current
        // level. If the entity is missing, the data copied in extractRenderState is used instead.
        if(be!=null)   ConduitPortVisualHelper.fillPortData(bs,be, state.conduitPorts);

        BlockPos pos = state.blockPos;
        // Example: a cable connected only on NORTH gives connCount 1, so lineEndSingleStub is true
        // and isolatedNoConnections is false.
        int connCount = connectionCount(state.conduitPorts);
        boolean lineEndSingleStub = connCount == 1;
        boolean isolatedNoConnections = connCount == 0;

        for (Direction d : Direction.values()) {
            int o = d.ordinal();
            // Foreign-connected faces are handled before the count-based cases, and continue keeps
            // them out of those branches.
            if (state.conduitPorts.connected[o] && state.conduitPorts.foreignConnection[o]) {
                if (showBareTipTowardForeign(lvl, pos, d)) {
                    SolarBareTipModels.submitForFace(d, poseStack, submitNodeCollector, state.lightCoords);
                }
                continue;
            }
            // Line-end case: a face gets a tip only when it is unconnected, its opposite face is
            // connected, and the chunk beyond it is loaded. A cable connected only on NORTH
            // therefore gets a single tip on SOUTH.
            if (lineEndSingleStub) {
                Direction opp = d.getOpposite();
                BlockPos outward = pos.relative(d);
                if (!state.conduitPorts.connected[o] && state.conduitPorts.connected[opp.ordinal()] && lvl.hasChunkAt(outward)) {
                    SolarBareTipModels.submitForFace(d, poseStack, submitNodeCollector, state.lightCoords);
                }
                continue;
            }
            // With no connections at all, each face that passes outwardAllowsBareStub gets a tip,
            // and submitForFace receives the extra true flag used only in this case.
            if (isolatedNoConnections) {
                BlockPos outward = pos.relative(d);
                if (!state.conduitPorts.connected[o] && outwardAllowsBareStub(lvl, pos, d)) {
                    SolarBareTipModels.submitForFace(d, poseStack, submitNodeCollector, state.lightCoords, true);
                }
            }
        }


    }


    /**
     * Counts the true entries in the connected array, giving a value from 0 up to the array
     * length.
     */
    private static int connectionCount(ConduitPortsSnapshot ports) {
        int n = 0;
        for (boolean c : ports.connected) {
            if (c) {
                n++;
            }
        }
        return n;
    }

    /**
     * Chest, ender chest and trapped chest neighbours always return true. Any other neighbour
     * returns true only when it has no solar energy capability on the face pointing back at the
     * cable, so no tip is drawn against blocks that take solar energy.
     */
    private static boolean showBareTipTowardForeign(Level level, BlockPos cablePos, Direction towardNeighbor) {
        BlockPos npos = cablePos.relative(towardNeighbor);
        BlockState nstate = level.getBlockState(npos);
        Block block = nstate.getBlock();
        if (block instanceof ChestBlock || block instanceof EnderChestBlock || block == Blocks.TRAPPED_CHEST) {
            return true;
        } else return level.getCapability(ModCapabilities.SOLAR_ENERGY, npos, towardNeighbor.getOpposite()) == null;
        }
    /**
     * An unloaded outward chunk returns false, so no stub points into terrain that is not loaded.
     * Air, liquid and replaceable blocks return true. Any other block returns true only when it
     * lacks solar energy on the side facing the cable.
     */
    private static boolean outwardAllowsBareStub(Level level, BlockPos cablePos, Direction towardNeighbor) {
        BlockPos outward = cablePos.relative(towardNeighbor);
        if (!level.hasChunkAt(outward)) {
            return false;
        }

        BlockState nstate = level.getBlockState(outward);
        if (nstate.isAir() || nstate.liquid() || nstate.canBeReplaced()) {
            return true;
        }
        return level.getCapability(ModCapabilities.SOLAR_ENERGY, outward, towardNeighbor.getOpposite()) == null;
    }
}
