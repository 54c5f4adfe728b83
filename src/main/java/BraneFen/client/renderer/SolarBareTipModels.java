/*
 * Keeps one baked model of a bare solar cable tip and draws it on a given face. registerStandalone
 * ties the key to its model path during standalone model registration, onBakingCompleted stores
 * the baked quads, and submitForFace poses the tip toward the neighbour and submits it grouped by
 * render type. Until baking completes nothing is drawn.
 */
package BraneFen.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/**
 * Client-baked “bare cable” tip quads drawn per face of a solar cable. Modelled like
 * {@link PipeCapAttachmentModels}.
 */
public final class SolarBareTipModels {
    /**
     * Single key held as a constant so registration and lookup use the same instance.
     */
    private static final StandaloneModelKey<QuadCollection> TIP_KEY =
        new StandaloneModelKey<>(
            new ModelDebugName() {
                @Override
                public String debugName() {
                    return "electrical_power: solar bare tip";
                }
            }
        );

    /**
     * Null until the first bake; each later bake replaces it.
     */
    private static @org.jetbrains.annotations.Nullable QuadCollection baked;

    private SolarBareTipModels() {}

    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        // Must be called in the registration event, before baking, for onBakingCompleted to find
        // the model.
        event.register(
            TIP_KEY,
            SimpleUnbakedStandaloneModel.quadCollection(
                Identifier.fromNamespaceAndPath(
                    "electrical_power",
                    "block/cable/solar/solar_cable_bare_tip"
                )
            )
        );
    }

    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ModelManager models = event.getModelManager();
        baked = models.getStandaloneModel(TIP_KEY);
    }

    public static void submitForFace(
        Direction towardNeighbor,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords
    ) {
        // Default path with the full protrusion.
        submitForFace(towardNeighbor, poseStack, submitNodeCollector, lightCoords, false);
    }

    /**
     * @param isolatedCenterCable when true, the tip's protrusion into the neighbor is reduced
     *   by 1/16 (never below zero).
     */
    public static void submitForFace(
        Direction towardNeighbor,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords,
        boolean isolatedCenterCable
    ) {
        // Checked before the pose is pushed, so returning here leaves the stack unchanged.
        if (baked == null || !quadCollectionHasGeometry(baked)) {
            return;
        }
        // applyBareTipPose pushes one pose; the pop below balances it.
        applyBareTipPose(poseStack, towardNeighbor, isolatedCenterCable);
        submitQuadCollection(poseStack, submitNodeCollector, baked, lightCoords);
        poseStack.popPose();
    }

    private static void applyBareTipPose(PoseStack poseStack, Direction towardNeighbor, boolean isolatedCenterCable) {
        // lat is 0.21875 = 3.5/16 and prot is 0.078125 = 1.25/16 of a block.
        float lat = 0.21875f;
        float prot = 0.078125f;
        if (isolatedCenterCable) {
            // Isolated case: 0.078125 - 0.0625 leaves 0.015625 = 1/64; the clamp below keeps the
            // result from going negative.
            prot -= 0.0625f;
        }
        if (prot < 0f) {
            prot = 0f;
        }
        poseStack.pushPose();
        // Applied before the rotation, so it moves along the neighbour direction in block space:
        // for EAST, by (0.078125, 0, 0).
        poseStack.translate(
            towardNeighbor.getStepX() * prot,
            towardNeighbor.getStepY() * prot,
            towardNeighbor.getStepZ() * prot
        );
        poseStack.translate(0.5f, 0.5f, 0.5f);
        // Same rotations about the block centre as the pipe caps use; NORTH falls to default and
        // keeps the model's own orientation.
        switch (towardNeighbor) {
            case SOUTH:
                poseStack.rotateDegrees(Axis.YP, 180f);
                break;
            case EAST:
                poseStack.rotateDegrees(Axis.YP, -90f);
                break;
            case WEST:
                poseStack.rotateDegrees(Axis.YP, 90f);
                break;
            case UP:
                poseStack.rotateDegrees(Axis.XP, 90f);
                break;
            case DOWN:
                poseStack.rotateDegrees(Axis.XP, -90f);
                break;
            default:
                break;
        }
        // `lat` shifts the tip along the rotated local Z axis.
        poseStack.translate(0f, 0f, lat);
        // Undoes the centring after the lat shift; for NORTH, with no rotation, prot moves Z by
        // -0.078125 and lat by +0.21875, a net +0.140625.
        poseStack.translate(-0.5f, -0.5f, -0.5f);
    }

    /**
     * Checks the full list first, then each face's list, and returns true at the first quad found.
     */
    private static boolean quadCollectionHasGeometry(QuadCollection quads) {
        if (!quads.getAll().isEmpty()) {
            return true;
        }
        for (Direction d : Direction.values()) {
            if (!quads.getQuads(d).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Submits all quads of the collection, grouped by render type. */
    private static void submitQuadCollection(
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        QuadCollection quads,
        int lightCoords
    ) {
        // Copied into a new list because the per-face fallback adds to it when getAll is empty.
        List<BakedQuad> all = new ArrayList<>(quads.getAll());
        if (all.isEmpty()) {
            for (Direction d : Direction.values()) {
                all.addAll(quads.getQuads(d));
            }
        }
        if (all.isEmpty()) {
            return;
        }
        Set<RenderType> renderTypes = new HashSet<>();
        for (BakedQuad q : all) {
            renderTypes.add(q.materialInfo().itemRenderType());
        }
        final int overlay = OverlayTexture.NO_OVERLAY;
        // One submission per distinct item render type; each pass skips quads of other types, so
        // every quad is drawn exactly once.
        for (RenderType renderType : renderTypes) {
            submitNodeCollector.submitCustomGeometry(
                poseStack,
                renderType,
                (pose, consumer) -> {
                    QuadInstance qi = new QuadInstance();
                    qi.setLightCoords(lightCoords);
                    qi.setOverlayCoords(overlay);
                    // Colour -1 sets every ARGB channel to full, leaving the textures untinted.
                    qi.setColor(-1);
                    for (BakedQuad q : all) {
                        if (!q.materialInfo().itemRenderType().equals(renderType)) {
                            continue;
                        }
                        consumer.putBakedQuad(pose, q, qi);
                    }
                }
            );
        }
    }
}
