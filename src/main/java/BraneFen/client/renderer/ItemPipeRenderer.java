/*
 * Draws an item pipe's conduit indicator plates and the items currently animating through it.
 * extractRenderState copies the port data, the level and the partial tick into the render state,
 * plus the in-transit item views that ItemPipeTravelClient reports for this block position. submit
 * then reads the block state and pipe block entity from the live world and refreshes the port
 * data. It submits the plates, then each transit item at its local offset. A single
 * ItemStackRenderState held in the render state is reused for every item.
 */
package BraneFen.client.renderer;

import BraneFen.world.blockentity.ItemPipeBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.HashCommon;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ItemPipeRenderer implements BlockEntityRenderer<ItemPipeBlockEntity, ItemPipeRenderState> {

    /**
     * Applied after the translate and the spin, so each item model shrinks about its own position
     * in the pipe.
     */
    private static final float ITEM_SCALE = 0.62F;
    private final ItemModelResolver itemModelResolver;

    public ItemPipeRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public ItemPipeRenderState createRenderState() {
        return new ItemPipeRenderState();
    }

    @Override
    public void extractRenderState(ItemPipeBlockEntity blockEntity, ItemPipeRenderState state, float partialTick, Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, cameraPos, crumblingOverlay);

        ConduitPortVisualHelper.fillPortData(blockEntity.getBlockState(), blockEntity, state.conduitPorts);
        state.conduitLevel = blockEntity.getLevel();
        state.partialTick = partialTick;

        // The views come back sorted by local x, y and z, so the index later added to the model
        // seed follows position rather than the order travels arrived in.
        List<ItemPipeTravelClient.SegmentView> transits = ItemPipeTravelClient.getSegmentsAt(state.blockPos, partialTick);
        state.transitSegments = transits;
        state.hasTransitItem = !transits.isEmpty();
    }

    @Override
    public void submit(ItemPipeRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        // Falls back to the client level when extraction stored none; with no level at all nothing
        // is drawn.
        Level lvl = state.conduitLevel != null ? state.conduitLevel : Minecraft.getInstance().level;
        if (lvl == null) return;

        BlockState bs = lvl.getBlockState(state.blockPos);
        BlockEntity be = lvl.getBlockEntity(state.blockPos);
        if (!(be instanceof ItemPipeBlockEntity pipe)) return;
        // Overwrites the port data stored during extraction with data from the block state and
        // block entity read just above.
        ConduitPortVisualHelper.fillPortData(bs, pipe, state.conduitPorts);

        ConduitIndicatorPlates.submit(state.conduitPorts, poseStack, submitNodeCollector, state.lightCoords, lvl, state.blockPos, bs);

        submitTransitItems(state, poseStack, submitNodeCollector, lvl);
    }

    private void submitTransitItems(ItemPipeRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, Level level) {
        if (!state.hasTransitItem || state.transitSegments.isEmpty()) return;
        // Seed comes from hashing the packed block position; each item adds its index, so items in
        // the same pipe can resolve to different model variants.
        int seed = HashCommon.long2int(state.blockPos.asLong());

        int i = 0;
        for (ItemPipeTravelClient.SegmentView seg : state.transitSegments) {
            ItemStack st = seg.stack();
            if (st.isEmpty()) continue;

            // The shared render state has to be cleared before every resolve, otherwise the
            // previous item's model would carry over into this one.
            state.itemRenderState.clear();
            this.itemModelResolver.updateForTopItem(state.itemRenderState, st, ItemDisplayContext.GROUND, level, null, seed + i);
            if (state.itemRenderState.isEmpty()) {
                i++;
                continue;
            }

            // Push and pop keep this item's translate, rotate and scale from leaking into the next
            // item or into the caller's pose.
            poseStack.pushPose();
            poseStack.translate(seg.localX(), seg.localY(), seg.localZ());
            poseStack.rotate(Axis.YP, seg.spin());
            poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
            state.itemRenderState.submit(poseStack, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
            i++;
        }
    }
}
