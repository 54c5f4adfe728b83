// Stand-in helper (the game's submit storage): a SubmitNodeCollector that records every submit and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.pipeline.PipelineModifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Records submits in order. A custom-geometry submit runs its callback at once into a vertex
 * recorder, so the vertices it wrote (already moved by the pose) are in the record. Each record
 * also keeps the order it was put in and the pipeline modifier active at the time.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * kind: geometry, outline, text, block, item. pipeline is the render type's pipeline as the
     * active pipeline modifier (if any) rewrote it.
     */
    public record Submit(String kind, int order, @Nullable RenderType renderType, @Nullable RenderPipeline pipeline, Matrix4f pose,
                         @Nullable Object subject, List<Vertex> vertices, int color, int lightCoords,
                         @Nullable ResourceKey<PipelineModifier> pipelineModifier) {
    }

    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light) {
    }

    private final List<Submit> submits = new ArrayList<>();

    public List<Submit> submits() {
        return List.copyOf(submits);
    }

    public List<Submit> submits(String kind) {
        return submits.stream().filter(s -> s.kind().equals(kind)).toList();
    }

    public void clear() {
        submits.clear();
    }

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        // Submits from every order land in one list in call order; the game instead batches
        // submits per order and draws lower orders first.
        return new Ordered(order);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        new Ordered(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    @Override
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
                                   boolean translucent) {
        new Ordered(0).submitShapeOutline(poseStack, shape, renderType, color, lineWidth, translucent);
    }

    @Override
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        new Ordered(0).submitText(poseStack, x, y, text, dropShadow, displayMode, lightCoords, color, backgroundColor, outlineColor);
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, BlockState state, int lightCoords, int overlayCoords, int outlineColor) {
        new Ordered(0).submitBlockModel(poseStack, state, lightCoords, overlayCoords, outlineColor);
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int lightCoords,
                           int overlayCoords, int outlineColor) {
        new Ordered(0).submitItem(poseStack, stack, displayContext, lightCoords, overlayCoords, outlineColor);
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        Ordered(int order) {
            this.order = order;
        }

        private void add(String kind, @Nullable RenderType type, PoseStack poseStack, @Nullable Object subject,
                         List<Vertex> vertices, int color, int light) {
            RenderPipeline pipeline = type == null ? null : RenderSystem.modifiedPipeline(type.pipeline());
            submits.add(new Submit(kind, order, type, pipeline, new Matrix4f(poseStack.last().pose()), subject, List.copyOf(vertices),
                    color, light, RenderSystem.activePipelineModifier()));
        }

        @Override
        public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
            VertexRecorder recorder = new VertexRecorder();
            // The callback runs at once into the recorder, drawing nothing; the game stores it and
            // runs it later, when the submit's order is rendered.
            renderer.render(poseStack.last(), recorder);
            add("geometry", renderType, poseStack, null, recorder.vertices(), -1, 0);
        }

        @Override
        public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
                                       boolean translucent) {
            add("outline", renderType, poseStack, shape, List.of(), color, 0);
        }

        @Override
        public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                               Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
            Vector3f at = poseStack.last().pose().transformPosition(x, y, 0, new Vector3f());
            add("text", null, poseStack, text.getString(),
                    List.of(new Vertex(at.x, at.y, at.z, color, 0, 0, 0, lightCoords)), color, lightCoords);
        }

        @Override
        public void submitBlockModel(PoseStack poseStack, BlockState state, int lightCoords, int overlayCoords, int outlineColor) {
            // One fixed render type is recorded for every block; the game takes the render types
            // from the block's model.
            add("block", RenderTypes.translucentMovingBlock(), poseStack, state, List.of(), -1, lightCoords);
        }

        @Override
        public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext displayContext, int lightCoords,
                               int overlayCoords, int outlineColor) {
            // Every item gets one fixed translucent item-atlas render type here, and
            // displayContext and overlayCoords are ignored; the game resolves the item's model for
            // that context.
            add("item", RenderTypes.entityTranslucent(TextureAtlas.LOCATION_ITEMS), poseStack, stack.copy(), List.of(), -1, lightCoords);
        }
    }

    /** Collects vertices as a renderer writes them. */
    private static final class VertexRecorder implements VertexConsumer {
        private final List<Vertex> done = new ArrayList<>();
        private float x, y, z, u, v;
        private int color = -1, overlay, light;
        private boolean open;

        List<Vertex> vertices() {
            flush();
            return done;
        }

        private void flush() {
            if (open) {
                done.add(new Vertex(x, y, z, color, u, v, overlay, light));
                open = false;
            }
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            flush();
            this.x = x;
            this.y = y;
            this.z = z;
            this.color = -1;
            this.u = 0;
            this.v = 0;
            this.overlay = 0;
            this.light = 0;
            this.open = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            this.color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlayCoords) {
            this.overlay = overlayCoords;
            return this;
        }

        @Override
        public VertexConsumer setLight(int lightCoords) {
            this.light = lightCoords;
            return this;
        }

        /**
         * Normals are dropped here; the game's buffer builder writes them when its vertex format
         * has a normal.
         */
        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
