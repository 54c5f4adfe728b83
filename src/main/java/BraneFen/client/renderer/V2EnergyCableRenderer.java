/*
 * Renders V2 energy cables on the client from a port snapshot that is refreshed from the live
 * level in submit. Insulated cables get bare metal tips, chosen per face using the same rules as
 * solar cables but tested against the NeoForge block energy capability. Every cable that reaches
 * the end of submit, insulated or not, then gets indicator plates drawn from the same snapshot and
 * live block state.
 */
package BraneFen.client.renderer;

import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.V2EnergyCableBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/**
 * V2 energy cable renderer: bare tips for insulated cables, indicator plates for all V2 cables.
 */
public class V2EnergyCableRenderer implements BlockEntityRenderer<V2EnergyCableBlockEntity, ConduitPortsOnlyRenderState> {

    public V2EnergyCableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public ConduitPortsOnlyRenderState createRenderState() {
        return new ConduitPortsOnlyRenderState();
    }

    @Override
    public void extractRenderState(
            V2EnergyCableBlockEntity blockEntity, ConduitPortsOnlyRenderState state, float partialTick,
            Vec3 cameraPosition, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPosition, crumblingOverlay);
        ConduitPortVisualHelper.fillPortData(blockEntity.getBlockState(), blockEntity, state.conduitPorts);
    }

    @Override
    public void submit(ConduitPortsOnlyRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        ClientLevel lvl = Minecraft.getInstance().level;
        // Without a client level there is nothing to query, so neither tips nor plates are drawn.
        if (lvl == null) return;
        BlockEntity be = lvl.getBlockEntity(state.blockPos);
        BlockState bs = lvl.getBlockState(state.blockPos);
        // Unlike the solar renderer, a missing block entity stops rendering entirely, so indicator
        // plates are also skipped in that case.
        if (be == null) return;
        // The snapshot is refilled from the live entity so both the tip logic and the plates see
        // the current connections.
        ConduitPortVisualHelper.fillPortData(bs, be, state.conduitPorts);

        // Only insulated cables get bare tips; other V2 cables go straight to the indicator
        // plates.
        if (ModBlocks.isInsulatedEnergyCable(bs.getBlock())) {
            BlockPos pos = state.blockPos;
            // Example: a cable connected only on EAST gives a count of 1, which selects the
            // line-end branch below.
            int connCount = insulatedCableConnectionCount(state.conduitPorts);
            boolean lineEndSingleStub = connCount == 1;
            boolean isolatedNoConnections = connCount == 0;

            for (Direction d : Direction.values()) {
                int o = d.ordinal();
                // 连接到外部方块：显示裸线尖端
                if (state.conduitPorts.connected[o] && state.conduitPorts.foreignConnection[o]) {
                    // The tip toward a foreign neighbour is left out when that neighbour exposes
                    // block energy on its facing side. Chests are the exception and always get the
                    // tip.
                    if (showInsulatedBareTipTowardForeignNeighbor(lvl, pos, d)) {
                        InsulatedBareTipModels.submitBareTipForFace(bs.getBlock(), d, poseStack, submitNodeCollector, state.lightCoords);
                    }
                    continue;
                }
                // Line-end case: only the unconnected face opposite the single connection gets a
                // tip, and only when the chunk beyond it is loaded. A cable connected only on EAST
                // gets a tip on WEST.
                if (lineEndSingleStub) {
                    Direction opp = d.getOpposite();
                    BlockPos outward = pos.relative(d);
                    if (!state.conduitPorts.connected[o]
                            && state.conduitPorts.connected[opp.ordinal()]
                            && lvl.hasChunkAt(outward)) {
                        InsulatedBareTipModels.submitBareTipForFace(bs.getBlock(), d, poseStack, submitNodeCollector, state.lightCoords);
                    }
                    continue;
                }
                // Each face of an unconnected insulated cable that passes the outward check gets a
                // tip, with the extra true flag used only here.
                if (isolatedNoConnections) {
                    BlockPos outward = pos.relative(d);
                    if (!state.conduitPorts.connected[o] && outwardAllowsInsulatedBareStubToward(lvl, pos, d)) {
                        InsulatedBareTipModels.submitBareTipForFace(
                                bs.getBlock(), d, poseStack, submitNodeCollector, state.lightCoords, true
                        );
                    }
                }
            }
        }

        // Plates are submitted for every V2 cable that got this far, whether or not it is
        // insulated.
        ConduitIndicatorPlates.submit(state.conduitPorts, poseStack, submitNodeCollector, state.lightCoords, lvl, state.blockPos, bs);
    }

    /**
     * Counts the connected ports, from 0 up to the array length.
     */
    private static int insulatedCableConnectionCount(ConduitPortsSnapshot ports) {
        int n = 0;
        for (boolean c : ports.connected) {
            if (c) n++;
        }
        return n;
    }

    /**
     * Returns true for chest, ender chest and trapped chest neighbours. For any other neighbour it
     * returns true only when there is no block energy capability on the face pointing back at the
     * cable.
     */
    private static boolean showInsulatedBareTipTowardForeignNeighbor(Level level, BlockPos cablePos, Direction towardNeighbor) {
        BlockPos npos = cablePos.relative(towardNeighbor);
        BlockState nstate = level.getBlockState(npos);
        Block block = nstate.getBlock();
        if (block instanceof ChestBlock || block instanceof EnderChestBlock || block == Blocks.TRAPPED_CHEST) {
            return true;
        }
        Direction faceOnNeighbor = towardNeighbor.getOpposite();
        return level.getCapability(Capabilities.Energy.BLOCK, npos, faceOnNeighbor) == null;
    }

    /**
     * Returns false when the outward chunk is unloaded. Air, liquid and replaceable blocks return
     * true; any other block returns true only when it has no block energy on the side facing the
     * cable.
     */
    private static boolean outwardAllowsInsulatedBareStubToward(Level level, BlockPos cablePos, Direction towardNeighbor) {
        BlockPos outward = cablePos.relative(towardNeighbor);
        if (!level.hasChunkAt(outward)) return false;
        BlockState nstate = level.getBlockState(outward);
        if (nstate.isAir() || nstate.liquid() || nstate.canBeReplaced()) return true;
        Direction faceOnNeighbor = towardNeighbor.getOpposite();
        return level.getCapability(Capabilities.Energy.BLOCK, outward, faceOnNeighbor) == null;
    }
}
