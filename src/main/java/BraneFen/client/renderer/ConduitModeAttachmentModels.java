/*
 * Five standalone models are registered under keys during model registration, and their baked quad
 * collections are cached in static fields when baking completes. submitForFace picks one
 * collection by side mode, poses it on the requested face and submits its quads.
 * registerStandalone has to run before baking and onBakingCompleted after it. Until then, or if a
 * model baked to no quads, the field is null or empty and submitForFace draws nothing. Each
 * completed bake replaces all five cached collections.
 */
package BraneFen.client.renderer;

import BraneFen.world.blockentity.ConduitSideMode;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;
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
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.Nullable;

/**
 * Loads custom pull/push attachments and cap overlays via {@link ModelEvent.RegisterStandalone} ({@code StandaloneModelKey}),
 * then rotates them onto the requested conduit face and submits their baked quads via submit nodes.
 */
public final class ConduitModeAttachmentModels {
    private ConduitModeAttachmentModels() {
    }

    /**
     * Each key is bound to a model path in registerStandalone and read back in onBakingCompleted.
     */
    public static final StandaloneModelKey<QuadCollection> PULL_KEY = new StandaloneModelKey<>(new ModelDebugName() {
        @Override
        public String debugName() {
            return "electrical_power: conduit mode pull attachment";
        }
    });

    public static final StandaloneModelKey<QuadCollection> PUSH_KEY = new StandaloneModelKey<>(new ModelDebugName() {
        @Override
        public String debugName() {
            return "electrical_power: conduit mode push attachment";
        }
    });

    public static final StandaloneModelKey<QuadCollection> PULL_PLATE_KEY = new StandaloneModelKey<>(new ModelDebugName() {
        @Override
        public String debugName() {
            return "electrical_power: conduit mode pull cap overlay";
        }
    });

    public static final StandaloneModelKey<QuadCollection> PUSH_PLATE_KEY = new StandaloneModelKey<>(new ModelDebugName() {
        @Override
        public String debugName() {
            return "electrical_power: conduit mode push cap overlay";
        }
    });

    public static final StandaloneModelKey<QuadCollection> AUTO_PLATE_KEY = new StandaloneModelKey<>(new ModelDebugName() {
        @Override
        public String debugName() {
            return "electrical_power: conduit mode auto cap overlay";
        }
    });

    /**
     * These fields are null until the first bake completes, so quadCollectionFor can return null;
     * submitForFace checks for that.
     */
    @Nullable
    private static QuadCollection pullQuads;
    @Nullable
    private static QuadCollection pushQuads;
    @Nullable
    private static QuadCollection pullPlateQuads;
    @Nullable
    private static QuadCollection pushPlateQuads;
    @Nullable
    private static QuadCollection autoPlateQuads;

    /**
     * Each key is paired with an unbaked model that loads a quad collection from the given block
     * model path.
     */
    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        Identifier pullId = Identifier.fromNamespaceAndPath("electrical_power", "block/conduit/conduit_mode_attachment_pull");
        Identifier pushId = Identifier.fromNamespaceAndPath("electrical_power", "block/conduit/conduit_mode_attachment_push");
        Identifier pullPlateId = Identifier.fromNamespaceAndPath("electrical_power", "block/conduit/conduit_mode_cap_pull");
        Identifier pushPlateId = Identifier.fromNamespaceAndPath("electrical_power", "block/conduit/conduit_mode_cap_push");
        Identifier autoPlateId = Identifier.fromNamespaceAndPath("electrical_power", "block/conduit/conduit_mode_cap_auto");
        event.register(PULL_KEY, SimpleUnbakedStandaloneModel.quadCollection(pullId));
        event.register(PUSH_KEY, SimpleUnbakedStandaloneModel.quadCollection(pushId));
        event.register(PULL_PLATE_KEY, SimpleUnbakedStandaloneModel.quadCollection(pullPlateId));
        event.register(PUSH_PLATE_KEY, SimpleUnbakedStandaloneModel.quadCollection(pushPlateId));
        event.register(AUTO_PLATE_KEY, SimpleUnbakedStandaloneModel.quadCollection(autoPlateId));
    }

    /**
     * Reads each baked collection back by the key it was registered under and overwrites the
     * cached field, so every new bake swaps in fresh quads.
     */
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ModelManager models = event.getModelManager();
        pullQuads = models.getStandaloneModel(PULL_KEY);
        pushQuads = models.getStandaloneModel(PUSH_KEY);
        pullPlateQuads = models.getStandaloneModel(PULL_PLATE_KEY);
        pushPlateQuads = models.getStandaloneModel(PUSH_PLATE_KEY);
        autoPlateQuads = models.getStandaloneModel(AUTO_PLATE_KEY);
    }

    /**
     * Submits tube or cap plate attachment on the conduit shell face facing {@code towardNeighbor}.
     */
    public static void submitForFace(
            ConduitSideMode mode,
            Direction towardNeighbor,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            @Nullable Level level,
            BlockPos cablePos,
            BlockState cableState,
            boolean plateOnly
    ) {
        // A null or geometry-free collection returns before the pose is pushed, so the early exit
        // leaves the stack balanced.
        QuadCollection quads = quadCollectionFor(mode, plateOnly, cableState);
        if (quads == null || !quadCollectionHasGeometry(quads)) {
            return;
        }
        applyAttachmentPose(poseStack, towardNeighbor, mode);
        submitQuadCollection(poseStack, submitNodeCollector, quads, lightCoords);
        // Pops the entry pushed in applyAttachmentPose. The push and pop must stay paired, or
        // later rendering inherits this face's transform.
        poseStack.popPose();
    }

    @Nullable
    private static QuadCollection quadCollectionFor(ConduitSideMode mode, boolean plateOnly, BlockState cableState) {
        // Plate requests map each of the three modes to its own cap overlay.
        if (plateOnly) {
            return switch (mode) {
                case PULL -> pullPlateQuads;
                case PUSH -> pushPlateQuads;
                case AUTO -> autoPlateQuads;
            };
        }
        // Tube requests have only pull and push models, so AUTO gets the push tube.
        return mode == ConduitSideMode.PULL ? pullQuads : pushQuads;
    }

    /**
     * Leaves one extra pose entry on the stack, which the caller must pop after submitting.
     */
    private static void applyAttachmentPose(PoseStack poseStack, Direction towardNeighbor, ConduitSideMode mode) {
        // Shift of 1/128 = 0.0078125 block into the conduit.
        float antiZFightInset = 1.0F / 128.0F;
        poseStack.pushPose();
        // Translating to the block center before rotating, and back afterward, makes the model
        // turn about the middle of the block rather than about its corner.
        poseStack.translate(0.5F, 0.5F, 0.5F);
        applyRotation(poseStack, towardNeighbor);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        // This translate follows the rotation, so its step vector is applied in the rotated frame,
        // where the model's south always points into the conduit.
        Direction intoConduit = Direction.SOUTH;
        // In the rotated frame this is the vector (0, 0, 1/128). For towardNeighbor EAST, after
        // the -90 degree Y turn, it becomes a world shift of 1/128 toward west.
        poseStack.translate(
                intoConduit.getStepX() * antiZFightInset,
                intoConduit.getStepY() * antiZFightInset,
                intoConduit.getStepZ() * antiZFightInset);
    }

    private static boolean quadCollectionHasGeometry(QuadCollection quads) {
        // Unculled quads are checked first; the six culled lists are scanned only when that list
        // is empty.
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

    private static void submitQuadCollection(
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            QuadCollection quads,
            int lightCoords) {
        // This mirrors the geometry check: the culled lists are merged only when there are no
        // unculled quads. A collection holding both kinds therefore draws only its unculled quads.
        List<BakedQuad> all = new ArrayList<>(quads.getAll());
        if (all.isEmpty()) {
            for (Direction d : Direction.values()) {
                all.addAll(quads.getQuads(d));
            }
        }
        if (all.isEmpty()) {
            return;
        }

        // Distinct render types are collected so that each one gets a single custom-geometry
        // submission that holds only its own quads.
        Set<RenderType> renderTypes = new HashSet<>();
        for (BakedQuad quad : all) {
            renderTypes.add(renderTypeForQuad(quad));
        }

        int overlay = OverlayTexture.NO_OVERLAY;
        for (RenderType renderType : renderTypes) {
            submitNodeCollector.submitCustomGeometry(
                    poseStack,
                    renderType,
                    (pose, consumer) -> {
                        // The callback captures all, lightCoords and overlay, and filters all by
                        // render type so it writes only this pass's quads.
                        QuadInstance qi = new QuadInstance();
                        qi.setLightCoords(lightCoords);
                        qi.setOverlayCoords(overlay);
                        // Color -1 is opaque white, which leaves the baked colors untinted.
                        qi.setColor(-1);
                        for (BakedQuad quad : all) {
                            if (renderTypeForQuad(quad).equals(renderType)) {
                                consumer.putBakedQuad(pose, quad, qi);
                            }
                        }
                    });
        }
    }

    private static RenderType renderTypeForQuad(BakedQuad q) {
        // The render type comes from each quad's material info, so one model can span several
        // submissions.
        return q.materialInfo().itemRenderType();
    }

    private static void applyRotation(PoseStack poseStack, Direction towardNeighbor) {
        // Each case turns the model's north side (-Z) toward the neighbor. A Y turn of 180 degrees
        // sends it south, -90 sends it east and 90 sends it west. An X turn of 90 degrees sends it
        // up and -90 sends it down.
        switch (towardNeighbor) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180.0F);
            case EAST -> poseStack.rotateDegrees(Axis.YP, -90.0F);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90.0F);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90.0F);
            case DOWN -> poseStack.rotateDegrees(Axis.XP, -90.0F);
            // NORTH needs no turn, so it leaves the pose as it is.
            default -> {
            }
        }
    }
}
