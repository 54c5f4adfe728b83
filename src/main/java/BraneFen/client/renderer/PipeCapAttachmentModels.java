/*
 * Holds the cap models drawn on pipe faces that meet a neighbour, one per pipe kind, tier and side
 * mode. registerStandalone must run in the standalone model registration event to tie each key to
 * a model path, and onBakingCompleted must follow it to copy the baked results into the
 * FLUID_BAKED and ITEM_BAKED tables. submitForFace then picks a table by block class, a row by
 * mode and a column by the block's tier index, poses the cap toward the neighbour and submits its
 * quads grouped by render type. Before baking, and for other blocks, out-of-range tiers or modes
 * with no model, it draws nothing.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.block.V2ItemPipeBlock;
import BraneFen.world.blockentity.ConduitSideMode;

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
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/**
 * Client-baked cap quads for per-face pipe I/O. Each tier has an auto, {@code _pull} and
 * {@code _push} model; all of them are drawn with the same pose.
 */
public final class PipeCapAttachmentModels {
    private PipeCapAttachmentModels() {}

    /** Small inset from the face plane into the conduit. */
    private static final float FACE_INSET = 1f / 64f;

    /**
     * Order defines tier indices: the value from each pipe class's tierIndex selects a column, and
     * the same index picks the key and model path. Declared before the key lists because tierKeys
     * reads TIERS.length while static fields initialise in order.
     */
    private static final String[] TIERS = { "nickel", "aluminum", "gold", "copper", "silver" };


    /**
     * One key per tier in TIERS order, labelled for example "electrical_power: fluid cap auto
     * nickel"; the same key objects are used both to register and to fetch the baked models.
     */
    private static final List<StandaloneModelKey<QuadCollection>> FLUID_AUTO_KEYS = tierKeys("fluid cap auto ");
    private static final List<StandaloneModelKey<QuadCollection>> FLUID_PULL_KEYS = tierKeys("fluid cap pull ");
    private static final List<StandaloneModelKey<QuadCollection>> FLUID_PUSH_KEYS = tierKeys("fluid cap push ");
    private static final List<StandaloneModelKey<QuadCollection>> ITEM_AUTO_KEYS = tierKeys("item cap auto ");
    private static final List<StandaloneModelKey<QuadCollection>> ITEM_PULL_KEYS = tierKeys("item cap pull ");
    private static final List<StandaloneModelKey<QuadCollection>> ITEM_PUSH_KEYS = tierKeys("item cap push ");

    /** [mode.ordinal()][tier] — {@code null} in slot until {@link ModelEvent.BakingCompleted}. */
    private static final @org.jetbrains.annotations.Nullable QuadCollection[][] FLUID_BAKED =
        new QuadCollection[ConduitSideMode.values().length][];
    /**
     * Same shape as FLUID_BAKED; bakeTierSet fills only the AUTO, PULL and PUSH rows, so rows for
     * any other mode keep null cells.
     */
    private static final @org.jetbrains.annotations.Nullable QuadCollection[][] ITEM_BAKED =
        new QuadCollection[ConduitSideMode.values().length][];

    static {
        // Inner arrays must exist before bakeTierSet writes into them; every cell starts null.
        for (int m = 0; m < ConduitSideMode.values().length; m++) {
            FLUID_BAKED[m] = new QuadCollection[TIERS.length];
            ITEM_BAKED[m] = new QuadCollection[TIERS.length];
        }
    }

    /**
     * Builds one key per tier in TIERS order; key adds the mod namespace in front of the prefix
     * and tier name to form the label.
     */
    private static List<StandaloneModelKey<QuadCollection>> tierKeys(String debugPrefix) {
        List<StandaloneModelKey<QuadCollection>> k = new ArrayList<>(TIERS.length);
        for (String tier : TIERS) {
            k.add(key(debugPrefix + tier));
        }
        return k;
    }

    private static StandaloneModelKey<QuadCollection> key(String debug) {
        return new StandaloneModelKey<>(new ModelDebugName() {
            @Override
            public String debugName() {
                return "electrical_power: " + debug;
            }
        });
    }

    /**
     * Registers 30 models: auto, pull and push for each of five tiers, for both pipe kinds.
     */
    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        registerTierSet(event, "fluid_pipe", FLUID_AUTO_KEYS, FLUID_PULL_KEYS, FLUID_PUSH_KEYS);
        registerTierSet(event, "item_pipe", ITEM_AUTO_KEYS, ITEM_PULL_KEYS, ITEM_PUSH_KEYS);
    }

    private static void registerTierSet(
        ModelEvent.RegisterStandalone event,
        String prefix,
        List<StandaloneModelKey<QuadCollection>> autoKeys,
        List<StandaloneModelKey<QuadCollection>> pullKeys,
        List<StandaloneModelKey<QuadCollection>> pushKeys
    ) {
        for (int i = 0; i < TIERS.length; i++) {
            String tier = TIERS[i];
            // For prefix fluid_pipe and tier nickel this gives
            // block/logistics/fluid_pipe_nickel_cap, plus _pull and _push variants, all in the
            // electrical_power namespace.
            String base = "block/logistics/" + prefix + "_" + tier + "_cap";
            event.register(
                autoKeys.get(i),
                SimpleUnbakedStandaloneModel.quadCollection(
                    Identifier.fromNamespaceAndPath("electrical_power", base)
                )
            );
            event.register(
                pullKeys.get(i),
                SimpleUnbakedStandaloneModel.quadCollection(
                    Identifier.fromNamespaceAndPath("electrical_power", base + "_pull")
                )
            );
            event.register(
                pushKeys.get(i),
                SimpleUnbakedStandaloneModel.quadCollection(
                    Identifier.fromNamespaceAndPath("electrical_power", base + "_push")
                )
            );
        }
    }

    /**
     * Overwrites every AUTO, PULL and PUSH cell on each bake; until the first call submitForFace
     * finds null and draws nothing.
     */
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ModelManager models = event.getModelManager();
        bakeTierSet(models, FLUID_AUTO_KEYS, FLUID_PULL_KEYS, FLUID_PUSH_KEYS, FLUID_BAKED);
        bakeTierSet(models, ITEM_AUTO_KEYS, ITEM_PULL_KEYS, ITEM_PUSH_KEYS, ITEM_BAKED);
    }

    private static void bakeTierSet(
        ModelManager models,
        List<StandaloneModelKey<QuadCollection>> autoKeys,
        List<StandaloneModelKey<QuadCollection>> pullKeys,
        List<StandaloneModelKey<QuadCollection>> pushKeys,
        QuadCollection[][] target
    ) {
        for (int i = 0; i < TIERS.length; i++) {
            // Row by mode ordinal, column by tier index, matching the lookup in quadsFor.
            target[ConduitSideMode.AUTO.ordinal()][i] = models.getStandaloneModel(autoKeys.get(i));
            target[ConduitSideMode.PULL.ordinal()][i] = models.getStandaloneModel(pullKeys.get(i));
            target[ConduitSideMode.PUSH.ordinal()][i] = models.getStandaloneModel(pushKeys.get(i));
        }
    }

    /**
     * @param towardNeighbor  Side of the block toward the adjacent cable/machine, in
     *   block-local coordinates.
     */
    public static void submitForFace(
        Block pipeBlock,
        Direction towardNeighbor,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords,
        ConduitSideMode mode
    ) {
        // Nothing has been pushed before these checks, so an early return leaves the pose stack
        // balanced.
        QuadCollection quads = quadsFor(pipeBlock, mode);
        if (quads == null || !quadCollectionHasGeometry(quads)) {
            return;
        }

        // applyCapPose pushes one pose, popped below after the quads are submitted.
        applyCapPose(poseStack, towardNeighbor, FACE_INSET);
        submitQuadCollection(poseStack, submitNodeCollector, quads, lightCoords);
        poseStack.popPose();
    }

    private static @org.jetbrains.annotations.Nullable QuadCollection quadsFor(Block pipeBlock, ConduitSideMode mode) {
        // Row index from the mode's ordinal; the tables are sized by ConduitSideMode.values(), so
        // it is always in range.
        final int mi = mode.ordinal();
        if (pipeBlock instanceof V2FluidPipeBlock) {
            // A tier index outside 0 to 4 gives null instead of an array index error.
            int t = V2FluidPipeBlock.tierIndex(pipeBlock);
            if (t >= 0 && t < TIERS.length) {
                return FLUID_BAKED[mi][t];
            }
            return null;
        }
        if (pipeBlock instanceof V2ItemPipeBlock) {
            int t = V2ItemPipeBlock.tierIndex(pipeBlock);
            if (t >= 0 && t < TIERS.length) {
                return ITEM_BAKED[mi][t];
            }
            return null;
        }
        // Blocks of neither pipe class get no cap.
        return null;
    }

    /** Pushes a pose rotated toward the neighbor and inset into the conduit; the caller pops it. */
    private static void applyCapPose(PoseStack poseStack, Direction towardNeighbor, float faceInset) {
        poseStack.pushPose();
        // Rotates about the block centre: move the origin there, rotate, move back, so the model
        // stays within the block.
        poseStack.translate(0.5f, 0.5f, 0.5f);
        applyRotation(poseStack, towardNeighbor);
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        // This offset comes after the rotation, so its step components are read along the rotated
        // axes. Its length is 1/64.
        // In the rotated frame the model's south always points into the conduit.
        Direction intoConduit = Direction.SOUTH;
        // SOUTH's step is (0, 0, 1), so this moves by (0, 0, 1/64) in the rotated frame; for UP
        // the 90 degree X rotation turns that into a downward move, away from the upper neighbour.
        poseStack.translate(
            intoConduit.getStepX() * faceInset,
            intoConduit.getStepY() * faceInset,
            intoConduit.getStepZ() * faceInset
        );
    }

    private static void applyRotation(PoseStack poseStack, Direction towardNeighbor) {
        // Treats north as the model's own orientation: NORTH needs no rotation, the other
        // horizontal sides turn about Y and UP/DOWN tilt about X.
        switch (towardNeighbor) {
            case NORTH:
                return;
            case SOUTH:
                poseStack.rotateDegrees(Axis.YP, 180f);
                return;
            case EAST:
                poseStack.rotateDegrees(Axis.YP, -90f);
                return;
            case WEST:
                poseStack.rotateDegrees(Axis.YP, 90f);
                return;
            case UP:
                poseStack.rotateDegrees(Axis.XP, 90f);
                return;
            case DOWN:
                poseStack.rotateDegrees(Axis.XP, -90f);
                return;
            default:
        }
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
        // Copied into a new list because the per-face fallback adds to it; if getAll is empty, the
        // six per-direction lists are merged instead.
        List<BakedQuad> all = new ArrayList<>(quads.getAll());
        if (all.isEmpty()) {
            for (Direction d : Direction.values()) {
                all.addAll(quads.getQuads(d));
            }
        }
        if (all.isEmpty()) {
            return;
        }
        // One submission per distinct item render type, so each quad goes through the render type
        // its material names.
        Set<RenderType> renderTypes = new HashSet<>();
        for (BakedQuad q : all) {
            renderTypes.add(q.materialInfo().itemRenderType());
        }
        final int overlay = OverlayTexture.NO_OVERLAY;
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
                        // Each pass skips quads of other render types, so across all passes every
                        // quad is drawn exactly once.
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
