/*
 * Draws a machine's I/O preview into an offscreen texture: the placement at the origin is drawn
 * opaque, every other placement as a translucent ghost, and then a hover highlight and per-face
 * mode icons are drawn on top. prepare runs the base preparation under a forced-translucent
 * pipeline modifier. renderToTexture applies the state's rotation and translation, splits
 * placements into machine and neighbours, and hands each group to its submit helper. The scratch
 * objects (block and item render states, random source, parts list) are instance fields reused
 * across calls, so each helper clears them before filling them. canBeReusedFor returns false, so
 * the texture is redrawn every time.
 */
package BraneFen.client.screen.io;

import BraneFen.client.jei.MultiblockJeiRecipe;
import BraneFen.client.jei.preview.MultiblockStructurePreviewMath;
import BraneFen.client.render.BraneFenPipelineModifiers;
import BraneFen.client.render.GhostAlphaSubmitNodeCollector;
import BraneFen.client.render.GhostBlockRenderer;
import BraneFen.machine.io.MachineIoFaceMode;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Pip-рендерер для редактора I/O: блок машины, полупрозрачные соседи и иконки режимов на гранях.
 */
public final class MachineIoPictureInPictureRenderer
        extends PictureInPictureRenderer<MachineIoPictureInPictureRenderState> {

    /**
     * Packed light value passed to every block, item and hand-built quad in this renderer, so
     * lighting in the preview does not depend on world light.
     */
    private static final int FULL_BRIGHT = 15_728_880;
    /**
     * Icons sit 0.52 from the block centre along the face normal, which is 0.02 beyond the face
     * plane at 0.5. That keeps them just outside the surface and in front of the highlight, which
     * uses 0.505.
     */
    private static final float FACE_EPS = 0.52f;
    /**
     * Half the icon side in block units: 0.28 gives a 0.56-wide square, or 0.21 half-size (0.42
     * wide) when a face holds more than one slot.
     */
    private static final float ICON_HALF = 0.28f;

    /**
     * Outline textures are chosen per mode in submitFaceIcon. The highlight and fill textures
     * below are drawn as the background quads.
     */
    private static final Identifier TEX_ARROW_IN = Identifier.fromNamespaceAndPath(
            "electrical_power", "textures/gui/common/io_arrow_in.png");
    private static final Identifier TEX_ARROW_OUT = Identifier.fromNamespaceAndPath(
            "electrical_power", "textures/gui/common/io_arrow_out.png");
    private static final Identifier TEX_CROSS = Identifier.fromNamespaceAndPath(
            "electrical_power", "textures/gui/common/io_cross.png");
    private static final Identifier TEX_HIGHLIGHT = Identifier.fromNamespaceAndPath(
            "electrical_power", "textures/gui/common/face_highlight.png");
    private static final Identifier TEX_FACE_FILL = Identifier.fromNamespaceAndPath(
            "electrical_power", "textures/gui/common/io_face_fill.png");

    /**
     * Shared scratch state, cleared before each resolver update because the same instances serve
     * every placement and frame.
     */
    private final BlockModelRenderState blockRenderState = new BlockModelRenderState();
    private final BlockDisplayContext displayContext = BlockDisplayContext.create();
    private final ItemStackRenderState itemRenderState = new ItemStackRenderState();
    /**
     * Reseeded to 42 before each collectParts call, so random model variants resolve the same way
     * on every frame.
     */
    private final RandomSource ghostRandom = RandomSource.create(42L);
    private final List<BlockStateModelPart> ghostParts = new ArrayList<>();

    /**
     * The whole base preparation, including the blocks drawn in renderToTexture, happens inside
     * the FORCE_TRANSLUCENT pipeline modifier, which is only active for the duration of this
     * lambda.
     */
    @Override
    public void prepare(MachineIoPictureInPictureRenderState renderState, GuiRenderState guiRenderState,
                        FeatureRenderDispatcher featureRenderDispatcher, int guiScale) {
        RenderSystem.renderWithPipelineModifier(BraneFenPipelineModifiers.FORCE_TRANSLUCENT,
                () -> super.prepare(renderState, guiRenderState, featureRenderDispatcher, guiScale));
    }

    @Override
    public Class<MachineIoPictureInPictureRenderState> getRenderStateClass() {
        return MachineIoPictureInPictureRenderState.class;
    }

    /**
     * Vertical offset is the area height times the factor returned for 0.5. For example, a
     * returned factor of 0.5 with a height of 100 gives 50.
     */
    @Override
    protected float getTranslateY(int height, int guiScale) {
        return height * MultiblockStructurePreviewMath.consumeScreenLiftFactor(0.5f);
    }

    /**
     * An empty block list returns at once, so no highlight or face icons are drawn either.
     * Rotation is applied before translation, so a vertex p lands at R·(p + t), and t chooses the
     * point the structure turns around.
     */
    @Override
    protected void renderToTexture(MachineIoPictureInPictureRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        List<MultiblockJeiRecipe.BlockPlacement> placements = state.blocks();
        if (placements.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        BlockModelResolver resolver = minecraft.getBlockModelResolver();
        minecraft.gameRenderer.lighting().setupFor(Lighting.Entry.ITEMS_3D);
        poseStack.rotate(state.rotation());
        Vector3f t = state.translation();
        poseStack.translate(t.x, t.y, t.z);

        // The placement at (0,0,0) is the machine and all others are neighbours. Each list keeps
        // the order returned by sortedForRender.
        List<MultiblockJeiRecipe.BlockPlacement> machine = new ArrayList<>();
        List<MultiblockJeiRecipe.BlockPlacement> neighbors = new ArrayList<>();
        for (MultiblockJeiRecipe.BlockPlacement placement : MultiblockStructurePreviewMath.sortedForRender(placements)) {
            if (placement.x() == 0 && placement.y() == 0 && placement.z() == 0) {
                machine.add(placement);
            } else {
                neighbors.add(placement);
            }
        }
        for (MultiblockJeiRecipe.BlockPlacement placement : machine) {
            submitOpaqueBlock(resolver, collector, poseStack, placement);
        }

        // Neighbours are skipped entirely when alpha is 0.01 or less (for example 0.005).
        // Otherwise they go through a GhostAlphaSubmitNodeCollector built with that alpha.
        float alpha = state.neighborAlpha();
        if (alpha > 0.01f) {
            SubmitNodeCollector ghostCollector = new GhostAlphaSubmitNodeCollector(collector, alpha);
            for (MultiblockJeiRecipe.BlockPlacement placement : neighbors) {
                submitGhostNeighbor(minecraft, ghostCollector, poseStack, placement, alpha);
            }
        }

        // The highlight and icons go through order 1 of the collector, apart from the block
        // geometry. The highlight is submitted before the markers within that order.
        OrderedSubmitNodeCollector iconCollector = collector.order(1);
        if (state.hoveredFace() != null) {
            submitFaceHighlight(iconCollector, poseStack, state.hoveredFace());
        }
        for (MachineIoPictureInPictureRenderState.FaceMarker marker : state.faceMarkers()) {
            submitFaceIcon(iconCollector, poseStack, marker);
        }
    }

    /**
     * Draws one placement at full brightness through the shared blockRenderState. It skips
     * INVISIBLE render shapes and states the resolver leaves empty.
     */
    private void submitOpaqueBlock(BlockModelResolver resolver, SubmitNodeCollector collector,
                                   PoseStack poseStack, MultiblockJeiRecipe.BlockPlacement placement) {
        BlockState blockState = placement.state();
        if (blockState.getRenderShape() == RenderShape.INVISIBLE) {
            return;
        }
        blockRenderState.clear();
        resolver.update(blockRenderState, blockState, displayContext);
        if (blockRenderState.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(placement.x(), placement.y(), placement.z());
        blockRenderState.submitMultiLayer(poseStack, collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * Collects the model's parts with a freshly seeded random. If no part has quads, it falls back
     * first to the block render state and then to the item model. Otherwise it draws the parts as
     * translucent custom geometry with the block's tints. contactFace points from the neighbour
     * back toward the origin: a placement at (1,0,0) gives (-1,0,0), which is WEST. The vector is
     * never zero here because the origin placement is never in the neighbour list.
     */
    private void submitGhostNeighbor(Minecraft minecraft, SubmitNodeCollector collector, PoseStack poseStack,
                                     MultiblockJeiRecipe.BlockPlacement placement, float alpha) {
        BlockState blockState = placement.state();
        if (blockState.getRenderShape() == RenderShape.INVISIBLE) {
            return;
        }
        BlockStateModel model = minecraft.getModelManager().getBlockStateModelSet().get(blockState);
        ghostParts.clear();
        ghostRandom.setSeed(42L);
        model.collectParts(ghostRandom, ghostParts);
        if (!hasQuads(ghostParts)) {
            // Модель без квадов: сначала рендер блока, затем через предмет
            if (!submitGhostSpecialBlock(minecraft, collector, poseStack, placement)) {
                submitGhostViaItem(minecraft, collector, poseStack, placement);
            }
            return;
        }

        int[] tints = tintsFor(minecraft, blockState);
        Direction contactFace = Direction.getNearest(-placement.x(), -placement.y(), -placement.z(), null);
        // The geometry callback is held by the collector while ghostParts is cleared and refilled
        // for the next neighbour, so it captures an immutable copy.
        List<BlockStateModelPart> frozenParts = List.copyOf(ghostParts);
        poseStack.pushPose();
        poseStack.translate(placement.x(), placement.y(), placement.z());
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS),
                (pose, consumer) -> GhostBlockRenderer.submit(
                        pose, consumer, frozenParts, tints, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, alpha, contactFace)
        );
        poseStack.popPose();
    }

    /**
     * Returns true as soon as any part has quads on any side or in its unculled (null) list.
     * Returns false for an empty list.
     */
    private static boolean hasQuads(List<BlockStateModelPart> parts) {
        for (BlockStateModelPart part : parts) {
            for (Direction dir : Direction.values()) {
                if (!part.getQuads(dir).isEmpty()) {
                    return true;
                }
            }
            if (!part.getQuads(null).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same resolution as submitOpaqueBlock, but through the ghost collector and without the
     * render-shape check, which the caller already made. Returns false when the resolver produces
     * nothing, so the caller tries the item path.
     */
    private boolean submitGhostSpecialBlock(Minecraft minecraft, SubmitNodeCollector collector,
                                            PoseStack poseStack, MultiblockJeiRecipe.BlockPlacement placement) {
        blockRenderState.clear();
        minecraft.getBlockModelResolver().update(blockRenderState, placement.state(), displayContext);
        if (blockRenderState.isEmpty()) {
            return false;
        }
        poseStack.pushPose();
        poseStack.translate(placement.x(), placement.y(), placement.z());
        blockRenderState.submitMultiLayer(poseStack, collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
        return true;
    }

    /**
     * Returns false when the block has no item, which gives an empty stack. It first tries
     * ItemDisplayContext.NONE; if that yields nothing, it retries with FIXED and doubles the
     * scale. Both paths centre the model in the block cell and turn it about Y to the block's
     * horizontal facing. The caller ignores the result.
     */
    private boolean submitGhostViaItem(Minecraft minecraft, SubmitNodeCollector collector,
                                       PoseStack poseStack, MultiblockJeiRecipe.BlockPlacement placement) {
        ItemStack stack = new ItemStack(placement.state().getBlock().asItem());
        if (stack.isEmpty()) {
            return false;
        }
        itemRenderState.clear();
        minecraft.getItemModelResolver().updateForTopItem(
                itemRenderState, stack, ItemDisplayContext.NONE, minecraft.level, null, 42);
        if (itemRenderState.isEmpty()) {
            itemRenderState.clear();
            minecraft.getItemModelResolver().updateForTopItem(
                    itemRenderState, stack, ItemDisplayContext.FIXED, minecraft.level, null, 42);
            if (itemRenderState.isEmpty()) {
                return false;
            }
            poseStack.pushPose();
            poseStack.translate(placement.x() + 0.5f, placement.y() + 0.5f, placement.z() + 0.5f);
            Direction facing = horizontalFacing(placement.state());
            if (facing != null) {
                poseStack.rotateDegrees(Axis.YP, -facing.toYRot());
            }
            poseStack.scale(2f, 2f, 2f);
            itemRenderState.submit(poseStack, collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();
            return true;
        }
        poseStack.pushPose();
        poseStack.translate(placement.x() + 0.5f, placement.y() + 0.5f, placement.z() + 0.5f);
        Direction facing = horizontalFacing(placement.state());
        if (facing != null) {
            poseStack.rotateDegrees(Axis.YP, -facing.toYRot());
        }
        itemRenderState.submit(poseStack, collector, FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
        return true;
    }

    /**
     * HORIZONTAL_FACING takes precedence. A FACING of UP or DOWN returns null, so no rotation is
     * applied.
     */
    private static Direction horizontalFacing(BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction dir = state.getValue(BlockStateProperties.FACING);
            return dir.getAxis().isHorizontal() ? dir : null;
        }
        return null;
    }

    /**
     * Reads tint indices 0 and 1. A missing tint source gives -1; otherwise the colour is forced
     * to full alpha.
     */
    private static int[] tintsFor(Minecraft minecraft, BlockState state) {
        BlockColors blockColors = minecraft.getBlockColors();
        int[] tints = new int[2];
        for (int index = 0; index < tints.length; index++) {
            BlockTintSource source = blockColors.getTintSource(state, index);
            tints[index] = source == null ? -1 : ARGB.opaque(source.color(state));
        }
        return tints;
    }

    /**
     * Builds a basis with n along the face normal and u and v in the face plane. UP gives
     * u=(1,0,0), v=(0,0,-1). For side faces u=(-nz,0,nx) and v=n×u, so NORTH gives u=(1,0,0),
     * v=(0,-1,0). The result is a 0.98-wide white quad at 45% alpha, 0.505 out from the centre.
     */
    private static void submitFaceHighlight(OrderedSubmitNodeCollector collector, PoseStack poseStack, Direction face) {
        Vector3f n = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
        Vector3f u;
        Vector3f v;
        if (face.getAxis() == Direction.Axis.Y) {
            u = new Vector3f(1, 0, 0);
            v = new Vector3f(0, 0, face == Direction.UP ? -1 : 1);
        } else {
            u = new Vector3f(-face.getStepZ(), 0, face.getStepX());
            if (u.lengthSquared() < 1e-6f) {
                u.set(1, 0, 0);
            }
            u.normalize();
            v = new Vector3f(n).cross(u).normalize();
        }
        Vector3f center = new Vector3f(0.5f, 0.5f, 0.5f).fma(0.505f, n);
        float half = 0.49f;
        final Vector3f fc = center;
        final Vector3f fu = u;
        final Vector3f fv = v;
        final Vector3f fn = n;
        float half0 = half;
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucent(TEX_HIGHLIGHT),
                (pose, consumer) -> {
                    Matrix4f m = pose.pose();
                    texturedQuad(m, consumer, pose, fc, fu, fv, fn,
                            -half0, -half0, half0, half0, 0, 0, 1, 1, 1f, 1f, 1f, 0.45f);
                }
        );
    }

    /**
     * AUTO maps to no texture and draws nothing. Other modes share the highlight's face basis and
     * are offset sideways along u by slot. With 3 slots the offset is (slot-1)*0.36, giving -0.36,
     * 0 and 0.36; with 2 slots it is ±0.18; with 1 slot it is 0.
     */
    private static void submitFaceIcon(OrderedSubmitNodeCollector collector, PoseStack poseStack,
                                       MachineIoPictureInPictureRenderState.FaceMarker marker) {
        Identifier outlineTex = switch (marker.mode()) {
            case INPUT -> TEX_ARROW_IN;
            case OUTPUT -> TEX_ARROW_OUT;
            case NONE -> TEX_CROSS;
            case AUTO -> null;
        };
        if (outlineTex == null) {
            return;
        }

        Direction face = marker.face();
        Vector3f n = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
        Vector3f u;
        Vector3f v;
        if (face.getAxis() == Direction.Axis.Y) {
            u = new Vector3f(1, 0, 0);
            v = new Vector3f(0, 0, face == Direction.UP ? -1 : 1);
        } else {
            u = new Vector3f(-face.getStepZ(), 0, face.getStepX());
            if (u.lengthSquared() < 1e-6f) {
                u.set(1, 0, 0);
            }
            u.normalize();
            v = new Vector3f(n).cross(u).normalize();
        }

        float lateralOffset = (marker.slotOnFace() - (marker.slotsOnFace() - 1) * 0.5f) * 0.36f;
        Vector3f center = new Vector3f(0.5f, 0.5f, 0.5f)
                .fma(FACE_EPS, n)
                .fma(lateralOffset, u);
        // Only the RGB bytes of argb are used. The fill is drawn fully opaque whatever the alpha
        // byte holds.
        int argb = marker.argb();
        float cr = ((argb >> 16) & 255) / 255f;
        float cg = ((argb >> 8) & 255) / 255f;
        float cb = (argb & 255) / 255f;
        float half = ICON_HALF;
        if (marker.slotsOnFace() > 1) {
            half *= 0.75f;
        }
        float hh = half;
        // The lambdas get their own copies of the vectors to use when the collector runs them.
        final Vector3f fc = new Vector3f(center);
        final Vector3f fu = new Vector3f(u);
        final Vector3f fv = new Vector3f(v);
        final Vector3f fn = new Vector3f(n);

        // NONE draws only the cross outline. INPUT and OUTPUT first lay a coloured fill under
        // their arrow.
        if (marker.mode() != MachineIoFaceMode.NONE) {
            collector.submitCustomGeometry(
                    poseStack,
                    RenderTypes.entityTranslucent(TEX_FACE_FILL),
                    (pose, consumer) -> {
                        Matrix4f m = pose.pose();
                        texturedQuad(m, consumer, pose, fc, fu, fv, fn,
                                -hh, -hh, hh, hh, 0, 0, 1, 1, cr, cg, cb, 1f);
                    }
            );
        }

        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucent(outlineTex),
                (pose, consumer) -> {
                    Matrix4f m = pose.pose();
                    texturedQuad(m, consumer, pose, fc, fu, fv, fn,
                            -hh, -hh, hh, hh, 0, 0, 1, 1, 1f, 1f, 1f, 1f);
                }
        );
    }

    /**
     * Emits four vertices in the order (-u,-v), (+u,-v), (+u,+v), (-u,+v) around the centre, all
     * with one colour, full brightness, no overlay and the face normal. Texture coordinates flip
     * vertically: the (-u,-v) corner gets (tu0,tv1) and the (+u,+v) corner gets (tu1,tv0).
     */
    private static void texturedQuad(Matrix4f matrix, VertexConsumer consumer, PoseStack.Pose pose,
                                     Vector3f center, Vector3f u, Vector3f v, Vector3f n,
                                     float u0, float v0, float u1, float v1,
                                     float tu0, float tv0, float tu1, float tv1,
                                     float r, float g, float b, float a) {
        Vector3f p00 = offset(center, u, v, u0, v0);
        Vector3f p10 = offset(center, u, v, u1, v0);
        Vector3f p11 = offset(center, u, v, u1, v1);
        Vector3f p01 = offset(center, u, v, u0, v1);
        int overlay = OverlayTexture.NO_OVERLAY;
        int light = FULL_BRIGHT;
        consumer.addVertex(matrix, p00.x, p00.y, p00.z).setColor(r, g, b, a).setUv(tu0, tv1).setOverlay(overlay).setLight(light).setNormal(pose, n.x, n.y, n.z);
        consumer.addVertex(matrix, p10.x, p10.y, p10.z).setColor(r, g, b, a).setUv(tu1, tv1).setOverlay(overlay).setLight(light).setNormal(pose, n.x, n.y, n.z);
        consumer.addVertex(matrix, p11.x, p11.y, p11.z).setColor(r, g, b, a).setUv(tu1, tv0).setOverlay(overlay).setLight(light).setNormal(pose, n.x, n.y, n.z);
        consumer.addVertex(matrix, p01.x, p01.y, p01.z).setColor(r, g, b, a).setUv(tu0, tv0).setOverlay(overlay).setLight(light).setNormal(pose, n.x, n.y, n.z);
    }

    /**
     * Returns center + du·u + dv·v in a new vector, leaving all three inputs unchanged.
     */
    private static Vector3f offset(Vector3f center, Vector3f u, Vector3f v, float du, float dv) {
        return new Vector3f(center).fma(du, u).fma(dv, v);
    }

    @Override
    protected String getTextureLabel() {
        return "electrical_power_machine_io";
    }

    /**
     * Текстура никогда не переиспользуется и перерисовывается каждый раз.
     */
    @Override
    public boolean canBeReusedFor(MachineIoPictureInPictureRenderState state, int textureWidth, int textureHeight) {
        return false;
    }
}
