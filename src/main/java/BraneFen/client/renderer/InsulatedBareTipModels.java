/*
 * Draws one baked tip model per cable tier as a small nub on a chosen face of a cable block.
 * registerStandalone registers the five model paths against TIP_KEYS. onBakingCompleted copies the
 * baked results into BAKED at the same indices. submitBareTipForFace reads BAKED by the block's
 * tier index, so calls made before baking completes draw nothing. Drawing pushes a pose that moves
 * and rotates the model, which is laid out for the north face, toward the neighbour. It then
 * submits the quads grouped by render type and pops the pose.
 */
package BraneFen.client.renderer;

import BraneFen.registry.ModBlocks;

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
 * Standalone bare-tip models for insulated cables, one per tier, rendered on each connected face
 * as rotated {@link QuadCollection} geometry.
 */
public final class InsulatedBareTipModels {

    private InsulatedBareTipModels() {
    }

    private static final StandaloneModelKey<QuadCollection> TIP_NICKEL_KEY = key("nickel");
    private static final StandaloneModelKey<QuadCollection> TIP_ALUMINUM_KEY = key("aluminum");
    private static final StandaloneModelKey<QuadCollection> TIP_GOLD_KEY = key("gold");
    private static final StandaloneModelKey<QuadCollection> TIP_COPPER_KEY = key("copper");
    private static final StandaloneModelKey<QuadCollection> TIP_SILVER_KEY = key("silver");

    /**
     * Index i means the same tier here, in registerStandalone's tiers array and in BAKED.
     */
    private static final List<StandaloneModelKey<QuadCollection>> TIP_KEYS =
            List.of(TIP_NICKEL_KEY, TIP_ALUMINUM_KEY, TIP_GOLD_KEY, TIP_COPPER_KEY, TIP_SILVER_KEY);

    private static StandaloneModelKey<QuadCollection> key(String tier) {
        return new StandaloneModelKey<>((ModelDebugName) () -> "electrical_power: insulated bare tip " + tier);
    }

    /**
     * Entries stay null until onBakingCompleted runs, and each later bake overwrites them.
     */
    private static final @Nullable QuadCollection[] BAKED = new QuadCollection[TIP_KEYS.size()];

    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        // The tiers must follow TIP_KEYS order; for example i = 3 registers
        // cable_copper_insulated_bare_tip under TIP_COPPER_KEY.
        String[] tiers = {"nickel", "aluminum", "gold", "copper", "silver"};
        for (int i = 0; i < tiers.length; i++) {
            Identifier id = Identifier.fromNamespaceAndPath(
                    "electrical_power",
                    "block/cable/insulated/cable_"
                            + tiers[i]
                            + "_insulated_bare_tip");
            event.register(TIP_KEYS.get(i), SimpleUnbakedStandaloneModel.quadCollection(id));
        }
    }

    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        ModelManager models = event.getModelManager();
        for (int i = 0; i < TIP_KEYS.size(); i++) {
            StandaloneModelKey<QuadCollection> key = TIP_KEYS.get(i);
            BAKED[i] = models.getStandaloneModel(key);
        }
    }

    /**
     * Bare-metal nub on the given face of the cable cell.
     */
    public static void submitBareTipForFace(
            Block cableBlock,
            Direction towardNeighbor,
            PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector,
            int lightCoords) {
        // With isolatedCenterCable false, the tip protrudes the full 0.078125 into the neighbour.
        submitBareTipForFace(cableBlock, towardNeighbor, poseStack, submitNodeCollector, lightCoords, false);
    }

    /**
     * Draws nothing when the tier index is outside 0..4, the model is not yet baked, or the model
     * has no quads. The popPose here pairs with the push in applyBareTipPose.
     */
    public static void submitBareTipForFace(
            Block cableBlock,
            Direction towardNeighbor,
            PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            boolean isolatedCenterCable) {
        int tier = ModBlocks.insulatedEnergyCableTierIndex(cableBlock);
        if (tier < 0 || tier >= BAKED.length) {
            return;
        }
        QuadCollection quads = BAKED[tier];
        if (quads == null || !quadCollectionHasGeometry(quads)) {
            return;
        }
        applyBareTipPose(poseStack, towardNeighbor, isolatedCenterCable);
        submitQuadCollection(poseStack, submitNodeCollector, quads, lightCoords);
        poseStack.popPose();
    }

    private static void applyBareTipPose(PoseStack poseStack, Direction towardNeighbor, boolean isolatedCenterCable) {
        // seamClose is 7/32 of a block and the protrusion is 5/64. An isolated centre cable drops
        // the protrusion by 1/16 to 1/64, and the value is clamped at zero.
        float seamClose = 0.21875F;
        float protrudeIntoNeighbor = 0.078125F;
        if (isolatedCenterCable) {
            protrudeIntoNeighbor -= 0.0625F;
        }
        if (protrudeIntoNeighbor < 0.0F) {
            protrudeIntoNeighbor = 0.0F;
        }
        poseStack.pushPose();
        // Vertices take these steps in reverse order: recentre, shift by seamClose along local +Z,
        // rotate about the block centre, move back, then shift toward the neighbour along world
        // axes. For NORTH on a cable that is not isolated, the net z shift is 0.21875 - 0.078125 =
        // 0.140625.
        poseStack.translate(
                towardNeighbor.getStepX() * protrudeIntoNeighbor,
                towardNeighbor.getStepY() * protrudeIntoNeighbor,
                towardNeighbor.getStepZ() * protrudeIntoNeighbor);
        poseStack.translate(0.5F, 0.5F, 0.5F);
        applyRotation(poseStack, towardNeighbor);
        // Shift the nub along its rotated axis so it meets the cable body.
        poseStack.translate(0.0F, 0.0F, seamClose);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
    }

    private static void applyRotation(PoseStack poseStack, Direction towardNeighbor) {
        // EAST turns -90 degrees about Y, which maps north (0,0,-1) to east (1,0,0); UP turns 90
        // degrees about X, which maps north to up.
        switch (towardNeighbor) {
            case NORTH -> {}
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180.0F);
            case EAST -> poseStack.rotateDegrees(Axis.YP, -90.0F);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90.0F);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90.0F);
            case DOWN -> poseStack.rotateDegrees(Axis.XP, -90.0F);
            default -> {
            }
        }
    }

    /**
     * True if the baked tip model has any quad, either unculled or on a face.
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

    private static void submitQuadCollection(
            PoseStack poseStack,
            net.minecraft.client.renderer.SubmitNodeCollector submitNodeCollector,
            QuadCollection quads,
            int lightCoords) {
        // The list is copied so the fallback can add to it. The per-face quads are used only when
        // the unculled list is empty.
        List<BakedQuad> all = new ArrayList<>(quads.getAll());
        if (all.isEmpty()) {
            for (Direction d : Direction.values()) {
                all.addAll(quads.getQuads(d));
            }
        }
        if (all.isEmpty()) {
            return;
        }
        // Makes one submission per distinct render type; each lambda emits only the quads of its
        // own type, so every quad is drawn once.
        Set<RenderType> renderTypes = new HashSet<>();
        for (BakedQuad q : all) {
            renderTypes.add(renderTypeForQuad(q));
        }
        int overlay = OverlayTexture.NO_OVERLAY;
        for (RenderType renderType : renderTypes) {
            submitNodeCollector.submitCustomGeometry(
                    poseStack,
                    renderType,
                    (pose, consumer) -> {
                        // Colour -1 is opaque white, so the quads are drawn untinted.
                        QuadInstance qi = new QuadInstance();
                        qi.setLightCoords(lightCoords);
                        qi.setOverlayCoords(overlay);
                        qi.setColor(-1);
                        for (BakedQuad q : all) {
                            if (renderTypeForQuad(q).equals(renderType)) {
                                consumer.putBakedQuad(pose, q, qi);
                            }
                        }
                    });
        }
    }

    /**
     * Render types are compared with equals, both in the set and in the filter.
     */
    private static RenderType renderTypeForQuad(BakedQuad q) {
        return q.materialInfo().itemRenderType();
    }
}
