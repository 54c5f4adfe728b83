/*
 * Draws a translucent, tinted box of fluid inside one block cell, with its height set by a fill
 * ratio. The three public submit overloads all end in the nine-argument form. That form picks the
 * fluid's still sprite through stillSprite and its colour through tintColor, then computes the box
 * bounds. It hands the collector a lambda that builds a FluidBoxMesh and draws each face not
 * listed in culledFaces. FluidBoxMesh maps the box coordinates of each face onto a face-local
 * square in drawFace, turns that square into four corners in emitSquare, and writes the vertices
 * in emitQuad.
 */
package BraneFen.client.renderer;

import BraneFen.client.BraneFenClientSetup;
import BraneFen.registry.ModFluids;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public final class FluidTankRendering {

    /** Inset of the fluid box from the block edges, in block units. */
    private static final float INSET = 1f / 16f * 0.10f;
    /** Keep the top face just below the interior ceiling. */
    private static final float EPS = 0.001f;

    private FluidTankRendering() {
    }

    /**
     * Draws with no faces culled and none connected, so all six faces sit inset from the block
     * edges.
     */
    public static void submit(
            FluidStack fluid,
            float fillRatio,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            @Nullable Level level,
            @Nullable BlockPos pos
    ) {
        submit(fluid, fillRatio, poseStack, submitNodeCollector, lightCoords, level, pos, EnumSet.noneOf(Direction.class), EnumSet.noneOf(Direction.class));
    }

    /**
     * Skips the given faces but extends none of them into neighbouring blocks.
     */
    public static void submit(
            FluidStack fluid,
            float fillRatio,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            @Nullable Level level,
            @Nullable BlockPos pos,
            EnumSet<Direction> culledFaces
    ) {
        submit(fluid, fillRatio, poseStack, submitNodeCollector, lightCoords, level, pos, culledFaces, EnumSet.noneOf(Direction.class));
    }

    /**
     * Returns without drawing for an empty stack, a fill ratio under 1e-5, or a null sprite;
     * otherwise makes one custom-geometry submission to the translucent moving-block render type.
     * culledFaces removes faces entirely, while connectedFaces moves a face to 0.002 past the
     * block edge; for UP this happens only when the tank is at least 99.9% full.
     */
    public static void submit(
            FluidStack fluid,
            float fillRatio,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            @Nullable Level level,
            @Nullable BlockPos pos,
            EnumSet<Direction> culledFaces,
            EnumSet<Direction> connectedFaces
    ) {
        if (fluid.isEmpty() || fillRatio < 1e-5f) {
            return;
        }

        TextureAtlasSprite sprite = stillSprite(fluid);

        if (sprite == null) {
            return;
        }

        int color = tintColor(fluid, level, pos);
        // The colour is packed ARGB, and only the red, green and blue bytes are read, since
        // emitQuad always writes alpha 1. Water's 0xFF3F76E4 gives r = 63/255 ≈ 0.247, g = 118/255
        // ≈ 0.463 and b = 228/255 ≈ 0.894.
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;

        // Connected faces extend slightly past the block edge so neighbouring tanks overlap without seams.
        float slightlyLarger = 0.002f;

        // INSET is 0.00625, so an unconnected box spans 0.00625 to 0.99375 on each horizontal
        // axis.
        float x0 = INSET;
        float x1 = 1f - INSET;
        float z0 = INSET;
        float z1 = 1f - INSET;

        // For example, a tank connected to the WEST starts its box at x = -0.002 instead of
        // 0.00625, while its east side stays at 0.99375.
        float x0i = connectedFaces.contains(Direction.WEST) ? -slightlyLarger : x0;
        float x1i = connectedFaces.contains(Direction.EAST) ? 1f + slightlyLarger : x1;
        float z0i = connectedFaces.contains(Direction.NORTH) ? -slightlyLarger : z0;
        float z1i = connectedFaces.contains(Direction.SOUTH) ? 1f + slightlyLarger : z1;
        float y0i = connectedFaces.contains(Direction.DOWN) ? -slightlyLarger : INSET;

        final float minPillar = (1f / 16f);
        final float maxTop = INSET + (1f - 2f * INSET);
        // The height scales over the interior height of 0.9875, never drops below a one-pixel
        // pillar, and then loses EPS. For fillRatio 0.5 this gives 0.00625 + 0.49375 - 0.001 =
        // 0.499; for 0.01 it gives 0.00625 + 0.0625 - 0.001 = 0.06775; for 1.0 it gives 0.99275.
        float filledTopY = INSET + Math.max(minPillar, fillRatio * (maxTop - INSET)) - EPS;

        float y0 = y0i;

        // Only a full tank joined upward reaches 1.002, so the column runs on into the tank above;
        // a partly filled tank keeps its own surface even when connected.
        float y1 = (connectedFaces.contains(Direction.UP) && fillRatio >= 0.999f) ? (1f + slightlyLarger) : filledTopY;

        // These final copies are captured by the geometry lambda, which receives the pose and
        // vertex consumer from the collector.
        final float fR = r;
        final float fG = g;
        final float fB = b;
        final float fX0 = x0i;
        final float fY0 = y0;
        final float fZ0 = z0i;
        final float fX1 = x1i;
        final float fY1 = y1;
        final float fZ1 = z1i;
        final int fLight = lightCoords;
        final EnumSet<Direction> fCulled = culledFaces;

        // The side faces span the full fY0 to fY1 height, so all six faces share the same box
        // corners.
        submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.translucentMovingBlock(), (pose, consumer) -> {
            FluidBoxMesh mesh = new FluidBoxMesh(pose, consumer, sprite, fR, fG, fB, fLight);

            if (!fCulled.contains(Direction.DOWN)) {
                mesh.drawFace(Direction.DOWN, fX0, fY0, fZ0, fX1, fY0, fZ1);
            }
            if (!fCulled.contains(Direction.UP)) {
                mesh.drawFace(Direction.UP, fX0, fY1, fZ0, fX1, fY1, fZ1);
            }
            if (!fCulled.contains(Direction.NORTH)) {
                mesh.drawFace(Direction.NORTH, fX0, fY0, fZ0, fX1, fY1, fZ0);
            }
            if (!fCulled.contains(Direction.SOUTH)) {
                mesh.drawFace(Direction.SOUTH, fX0, fY0, fZ1, fX1, fY1, fZ1);
            }
            if (!fCulled.contains(Direction.WEST)) {
                mesh.drawFace(Direction.WEST, fX0, fY0, fZ0, fX0, fY1, fZ1);
            }
            if (!fCulled.contains(Direction.EAST)) {
                mesh.drawFace(Direction.EAST, fX1, fY0, fZ0, fX1, fY1, fZ1);
            }
        });
    }

    /**
     * Emits the tinted quads of a fluid box, one square per face, using the full still sprite.
     */
    private static final class FluidBoxMesh {

        private final PoseStack.Pose pose;
        private final VertexConsumer consumer;
        private final TextureAtlasSprite sprite;
        /**
         * The tint and light are captured once and applied to every vertex this mesh emits.
         */
        private final float r;
        private final float g;
        private final float b;
        private final int lightCoords;

        FluidBoxMesh(
                PoseStack.Pose pose,
                VertexConsumer consumer,
                TextureAtlasSprite sprite,
                float r,
                float g,
                float b,
                int lightCoords
        ) {
            this.pose = pose;
            this.consumer = consumer;
            this.sprite = sprite;
            this.r = r;
            this.g = g;
            this.b = b;
            this.lightCoords = lightCoords;
        }

        /**
         * Rewrites the box bounds in emitSquare's face-local terms. For UP, SOUTH and EAST it
         * passes mirrored values (1 - coordinate), which emitSquare flips back. V is passed
         * swapped, so emitQuad puts the sprite's V0 on the top edge of each side face. The whole
         * sprite is stretched over every face whatever its size.
         */
        void drawFace(Direction face, float x0, float y0, float z0, float x1, float y1, float z1) {
            float u0 = sprite.getU0();
            float u1 = sprite.getU1();
            float v0 = sprite.getV0();
            float v1 = sprite.getV1();
            int overlay = OverlayTexture.NO_OVERLAY;

            Matrix4f mat = pose.pose();
            switch (face) {
                case UP -> emitSquare(mat, Direction.UP, x0, 1.0f - z1, x1, 1.0f - z0, 1.0f - y1, u0, v1, u1, v0, overlay);
                case DOWN -> emitSquare(mat, Direction.DOWN, x0, z0, x1, z1, y0, u0, v1, u1, v0, overlay);
                case NORTH -> emitSquare(mat, Direction.NORTH, 1.0f - x1, y0, 1.0f - x0, y1, z0, u0, v1, u1, v0, overlay);
                case SOUTH -> emitSquare(mat, Direction.SOUTH, x0, y0, x1, y1, 1.0f - z1, u0, v1, u1, v0, overlay);
                case EAST -> emitSquare(mat, Direction.EAST, 1.0f - z1, y0, 1.0f - z0, y1, 1.0f - x1, u0, v1, u1, v0, overlay);
                case WEST -> emitSquare(mat, Direction.WEST, z0, y0, z1, y1, x0, u0, v1, u1, v0, overlay);
                default -> {
                }
            }
        }

        /**
         * Turns a face-local square into four corners a, b, c, d. On side faces a and d lie on the
         * top edge and b and c on the bottom. Opposite faces get their corners in mirrored order,
         * so each pair of opposite faces winds the opposite way.
         */
        private void emitSquare(
                Matrix4f mat,
                Direction face,
                float left, float bottom,
                float right, float top,
                float depth,
                float u0, float v0,
                float u1, float v1,
                int overlay
        ) {
            float ax = 0.0f, ay = 0.0f, az = 0.0f;
            float bx = 0.0f, by = 0.0f, bz = 0.0f;
            float cx = 0.0f, cy = 0.0f, cz = 0.0f;
            float dx = 0.0f, dy = 0.0f, dz = 0.0f;

            // UP, SOUTH and EAST mirror their coordinates and reuse the layout of the opposite face.
            switch (face) {
                case UP, DOWN -> {
                    // For UP, drawFace passed depth 1 - y1, top 1 - z0 and bottom 1 - z1. Flipping
                    // these gives a = (x0, y1, z0), b = (x0, y1, z1), c = (x1, y1, z1) and d =
                    // (x1, y1, z0).
                    if (face == Direction.UP) {
                        depth = 1.0f - depth;
                        top = 1.0f - top;
                        bottom = 1.0f - bottom;
                    }
                    ax = left;
                    ay = depth;
                    az = top;
                    bx = left;
                    by = depth;
                    bz = bottom;
                    cx = right;
                    cy = depth;
                    cz = bottom;
                    dx = right;
                    dy = depth;
                    dz = top;
                }

                case NORTH, SOUTH -> {
                    if (face == Direction.SOUTH) {
                        depth = 1.0f - depth;
                        left = 1.0f - left;
                        right = 1.0f - right;
                    }
                    // For NORTH, left is 1 - x1, so 1 - left is x1. This gives a = (x1, y1, z0), b
                    // = (x1, y0, z0), c = (x0, y0, z0) and d = (x0, y1, z0).
                    ax = 1.0f - left;
                    ay = top;
                    az = depth;
                    bx = 1.0f - left;
                    by = bottom;
                    bz = depth;
                    cx = 1.0f - right;
                    cy = bottom;
                    cz = depth;
                    dx = 1.0f - right;
                    dy = top;
                    dz = depth;
                }

                case EAST, WEST -> {
                    if (face == Direction.EAST) {
                        depth = 1.0f - depth;
                        left = 1.0f - left;
                        right = 1.0f - right;
                    }
                    // For WEST, left and right stay z0 and z1 and depth is x0, running from a =
                    // (x0, y1, z0) to d = (x0, y1, z1).
                    ax = depth;
                    ay = top;
                    az = left;
                    bx = depth;
                    by = bottom;
                    bz = left;
                    cx = depth;
                    cy = bottom;
                    cz = right;
                    dx = depth;
                    dy = top;
                    dz = right;
                }

                default -> throw new IllegalStateException("Unexpected face: " + face);
            }

            emitQuad(mat, ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz, u0, v0, u1, v1, overlay);
        }

        /**
         * Writes the corners in the fixed order a, b, c, d, each transformed by the pose matrix.
         * Each corner gets full alpha, the same light and overlay, and UVs (u0,v1), (u0,v0),
         * (u1,v0) and (u1,v1).
         */
        private void emitQuad(
                Matrix4f mat,
                float ax, float ay, float az,
                float bx, float by, float bz,
                float cx, float cy, float cz,
                float dx, float dy, float dz,
                float u0, float v0,
                float u1, float v1,
                int overlay
        ) {
            consumer.addVertex(mat, ax, ay, az).setColor(r, g, b, 1.0f).setUv(u0, v1).setLight(lightCoords).setOverlay(overlay);
            consumer.addVertex(mat, bx, by, bz).setColor(r, g, b, 1.0f).setUv(u0, v0).setLight(lightCoords).setOverlay(overlay);
            consumer.addVertex(mat, cx, cy, cz).setColor(r, g, b, 1.0f).setUv(u1, v0).setLight(lightCoords).setOverlay(overlay);
            consumer.addVertex(mat, dx, dy, dz).setColor(r, g, b, 1.0f).setUv(u1, v1).setLight(lightCoords).setOverlay(overlay);
        }
    }

    /**
     * Returns null for an empty stack. Otherwise it looks up a block-atlas sprite, either from the
     * fixed cases below or from the fluid's registry id.
     */
    @Nullable
    public static TextureAtlasSprite stillSprite(FluidStack fluid) {
        if (fluid.isEmpty()) {
            return null;
        }

        Fluid fluidObj = fluid.getFluid();
        AtlasManager atlasManager = Minecraft.getInstance().getAtlasManager();

        // Vanilla fluids are matched with isSame, which in vanilla also covers their flowing
        // forms. The mod fluids are matched by identity against both their still and flowing
        // entries.
        if (fluidObj.isSame(Fluids.WATER)) {
            return atlasManager.get(
                    new SpriteId(
                            TextureAtlas.LOCATION_BLOCKS,
                            Identifier.withDefaultNamespace("block/water_still")
                    )
            );
        }

        if (fluidObj.isSame(Fluids.LAVA)) {
            return atlasManager.get(
                    new SpriteId(
                            TextureAtlas.LOCATION_BLOCKS,
                            Identifier.withDefaultNamespace("block/lava_still")
                    )
            );
        }

        if (fluidObj == ModFluids.RESIN_STILL.get()
                || fluidObj == ModFluids.RESIN_FLOWING.get()) {
            return atlasManager.get(
                    new SpriteId(
                            TextureAtlas.LOCATION_BLOCKS,
                            BraneFenClientSetup.RESIN_STILL_TEXTURE
                    )
            );
        }

        // Rubber reuses the vanilla water texture; tintColor gives it white, so the texture's own
        // colours show.
        if (fluidObj == ModFluids.RUBBER_STILL.get()
                || fluidObj == ModFluids.RUBBER_FLOWING.get()) {
            return atlasManager.get(
                    new SpriteId(
                            TextureAtlas.LOCATION_BLOCKS,
                            Identifier.withDefaultNamespace("block/water_still")
                    )
            );
        }

        // As a fallback, a fluid registered as ns:name is looked up as ns:block/name.
        Identifier id = BuiltInRegistries.FLUID.getKey(fluidObj);
        return atlasManager.get(
                new SpriteId(
                        TextureAtlas.LOCATION_BLOCKS,
                        id.withPrefix("block/")
                )
        );
    }

    /**
     * Returns a fixed opaque colour for water, lava and resin, and white for every other fluid.
     */
    public static int tintColor(FluidStack fluid, @Nullable Level level, @Nullable BlockPos pos) {
        Fluid fluidObj = fluid.getFluid();

        if (fluidObj.isSame(Fluids.WATER)) {
            return 0xFF3F76E4;
        }

        if (fluidObj.isSame(Fluids.LAVA)) {
            return 0xFFFF6A00;
        }

        if (fluidObj == ModFluids.RESIN_STILL.get()
                || fluidObj == ModFluids.RESIN_FLOWING.get()) {
            return 0xFFFFF5C8;
        }

        return 0xFFFFFFFF;
    }
}
