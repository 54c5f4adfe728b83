package BraneFen.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Collector for ghost neighbours: every submit is passed on to the wrapped collector with the ghost
 * alpha applied. Block models are turned into translucent geometry through the same
 * {@link AlphaVertexConsumerWrapper} path as quad-based ghosts; outlines and text get their colour
 * alpha scaled. Custom geometry is passed on as it is, because its renderer writes its own vertex
 * colours (ghost quads from {@link GhostBlockRenderer} already carry the alpha).
 */
public final class GhostAlphaSubmitNodeCollector implements SubmitNodeCollector {
    private final SubmitNodeCollector root;
    private final OrderedSubmitNodeCollector target;
    private final float alpha;
    private final RandomSource random = RandomSource.create(42L);

    public GhostAlphaSubmitNodeCollector(SubmitNodeCollector delegate, float alpha) {
        this(delegate, delegate, alpha);
    }

    private GhostAlphaSubmitNodeCollector(SubmitNodeCollector root, OrderedSubmitNodeCollector target, float alpha) {
        this.root = root;
        this.target = target;
        this.alpha = alpha;
    }

    /** A later order of the wrapped collector, still with the alpha applied. */
    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return new GhostAlphaSubmitNodeCollector(root, root.order(order), alpha);
    }

    private int withAlpha(int argb) {
        return Math.round((argb >>> 24) * alpha) << 24 | (argb & 0xFFFFFF);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        target.submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
                                   boolean translucent) {
        target.submitShapeOutline(poseStack, shape, renderType, withAlpha(color), lineWidth, true);
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        target.submitText(poseStack, x, y, text, dropShadow, displayMode, lightCoords, withAlpha(color),
                withAlpha(backgroundColor), outlineColor);
    }

    /**
     * The block's model quads are drawn as translucent geometry with the alpha. A model without
     * quads has nothing to fade and is passed on unchanged.
     */
    @Override
    public void submitBlockModel(PoseStack poseStack, BlockState state, int lightCoords, int overlayCoords, int outlineColor) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        // Same fixed seed as the ghost renderer, so a block with random variants keeps its parts.
        random.setSeed(42L);
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(random, parts);
        if (!hasQuads(parts)) {
            target.submitBlockModel(poseStack, state, lightCoords, overlayCoords, outlineColor);
            return;
        }
        List<BlockStateModelPart> frozenParts = List.copyOf(parts);
        target.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
                (pose, consumer) -> GhostBlockRenderer.submit(
                        pose, consumer, frozenParts, new int[0], lightCoords, overlayCoords, alpha, null));
    }

    /**
     * An item submit has no vertex colour to scale here, so it is passed on as it is.
     */
    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int lightCoords,
                           int overlayCoords, int outlineColor) {
        target.submitItem(poseStack, stack, displayContext, lightCoords, overlayCoords, outlineColor);
    }

    private static boolean hasQuads(List<BlockStateModelPart> parts) {
        for (BlockStateModelPart part : parts) {
            for (Direction direction : Direction.values()) {
                if (!part.getQuads(direction).isEmpty()) {
                    return true;
                }
            }
            if (!part.getQuads(null).isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
