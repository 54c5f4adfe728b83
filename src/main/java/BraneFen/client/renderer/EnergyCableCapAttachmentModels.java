/*
 * Loads the cable cap models for each conduit side mode and draws the right one on a cable face.
 * registerStandalone registers every json model under a key, and onBakingCompleted copies the
 * baked results into arrays indexed by mode ordinal (and by tier for bare cables). Both submit
 * methods pick a quad collection, skip it if it is missing or empty, and push a pose that turns
 * the model toward the neighbor and nudges it inward. They then emit the quads grouped by render
 * type and pop the pose. Until baking completes every slot is null, so nothing is drawn.
 */
package BraneFen.client.renderer;

import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.ConduitSideMode;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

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
 * Conduit-side caps for bare, solar and insulated cables: variants {@code auto / pull / push}, submitted via
 * {@link SubmitNodeCollector}; pose is rotated around the block center by {@link #applyRotation}.
 */
public final class EnergyCableCapAttachmentModels {

    private EnergyCableCapAttachmentModels() {
    }

    /**
     * Each name's position here is the tier index that quadsFor compares with
     * ModBlocks.bareEnergyCableTierIndex and the inner index of BARE_BAKED. Each name is also
     * spliced into the model path in registerStandalone.
     */
    private static final String[] BARE_TIERS = {"nickel", "aluminum", "gold", "copper", "silver"};

    /**
     * Three lists, one per mode, built in parallel with BARE_TIERS, so index i in each list refers
     * to the same tier.
     */
    private static final List<StandaloneModelKey<QuadCollection>> BARE_AUTO_KEYS = IntStream.range(0, BARE_TIERS.length)
            .mapToObj(i -> key("bare cap auto " + BARE_TIERS[i])).toList();
    private static final List<StandaloneModelKey<QuadCollection>> BARE_PULL_KEYS = IntStream.range(0, BARE_TIERS.length)
            .mapToObj(i -> key("bare cap pull " + BARE_TIERS[i])).toList();
    private static final List<StandaloneModelKey<QuadCollection>> BARE_PUSH_KEYS = IntStream.range(0, BARE_TIERS.length)
            .mapToObj(i -> key("bare cap push " + BARE_TIERS[i])).toList();

    /**
     * Solar and insulated cables have a single model per mode rather than one per tier.
     */
    private static final StandaloneModelKey<QuadCollection> SOLAR_AUTO_KEY = key("bare solar cap auto");
    private static final StandaloneModelKey<QuadCollection> SOLAR_PULL_KEY = key("bare solar cap pull");
    private static final StandaloneModelKey<QuadCollection> SOLAR_PUSH_KEY = key("bare solar cap push");

    private static final StandaloneModelKey<QuadCollection> INSULATED_AUTO_KEY = key("insulated cap auto");
    private static final StandaloneModelKey<QuadCollection> INSULATED_PULL_KEY = key("insulated cap pull");
    private static final StandaloneModelKey<QuadCollection> INSULATED_PUSH_KEY = key("insulated cap push");

    /**
     * Outer index is the ConduitSideMode ordinal and inner index is the tier. Slots stay null
     * until onBakingCompleted fills them, and the submit paths treat null as nothing to draw.
     */
    private static final @Nullable QuadCollection[][] BARE_BAKED = new QuadCollection[ConduitSideMode.values().length][];
    private static final @Nullable QuadCollection[] SOLAR_BAKED = new QuadCollection[ConduitSideMode.values().length];
    private static final @Nullable QuadCollection[] INSULATED_BAKED = new QuadCollection[ConduitSideMode.values().length];

    static {
        // Allocates one tier array per mode up front, so that onBakingCompleted can write
        // BARE_BAKED[mode][tier] directly.
        for (int m = 0; m < ConduitSideMode.values().length; m++) {
            BARE_BAKED[m] = new QuadCollection[BARE_TIERS.length];
        }
    }

    /**
     * Each key carries a debug name prefixed with "electrical_power: ", for example
     * "electrical_power: bare cap pull gold".
     */
    private static StandaloneModelKey<QuadCollection> key(String debug) {
        return new StandaloneModelKey<>(new ModelDebugName() {
            @Override
            public String debugName() {
                return "electrical_power: " + debug;
            }
        });
    }

    /** Registers the json cap models as standalone models. */
    public static void registerStandalone(ModelEvent.RegisterStandalone event) {
        // Registers three models per tier, in the pattern of tier "copper" giving
        // block/cable/conductor/cable_copper_cap, then cable_copper_cap_pull, then
        // cable_copper_cap_push.
        for (int i = 0; i < BARE_TIERS.length; i++) {
            String t = BARE_TIERS[i];
            String base = "block/cable/conductor/cable_" + t + "_cap";
            event.register(
                    BARE_AUTO_KEYS.get(i),
                    SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", base))
            );
            event.register(
                    BARE_PULL_KEYS.get(i),
                    SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", base + "_pull"))
            );
            event.register(
                    BARE_PUSH_KEYS.get(i),
                    SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", base + "_push"))
            );
        }
        String solar = "block/cable/conductor/cable_solar_cap";
        event.register(
                SOLAR_AUTO_KEY,
                SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", solar))
        );
        event.register(
                SOLAR_PULL_KEY,
                SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", solar + "_pull"))
        );
        event.register(
                SOLAR_PUSH_KEY,
                SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", solar + "_push"))
        );
        // Insulated caps come from the insulated folder, not the conductor folder used by the bare
        // and solar caps.
        String ins = "block/cable/insulated/cable_insulated_cap";
        event.register(
                INSULATED_AUTO_KEY,
                SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", ins))
        );
        event.register(
                INSULATED_PULL_KEY,
                SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", ins + "_pull"))
        );
        event.register(
                INSULATED_PUSH_KEY,
                SimpleUnbakedStandaloneModel.quadCollection(Identifier.fromNamespaceAndPath("electrical_power", ins + "_push"))
        );
    }

    /** Reads the baked standalone geometry after baking. */
    public static void onBakingCompleted(ModelEvent.BakingCompleted event) {
        // Only the AUTO, PULL and PUSH slots are written. Any other ConduitSideMode ordinal keeps
        // a null slot and draws no cap.
        ModelManager models = event.getModelManager();
        for (int i = 0; i < BARE_TIERS.length; i++) {
            BARE_BAKED[ConduitSideMode.AUTO.ordinal()][i] = models.getStandaloneModel(BARE_AUTO_KEYS.get(i));
            BARE_BAKED[ConduitSideMode.PULL.ordinal()][i] = models.getStandaloneModel(BARE_PULL_KEYS.get(i));
            BARE_BAKED[ConduitSideMode.PUSH.ordinal()][i] = models.getStandaloneModel(BARE_PUSH_KEYS.get(i));
        }
        SOLAR_BAKED[ConduitSideMode.AUTO.ordinal()] = models.getStandaloneModel(SOLAR_AUTO_KEY);
        SOLAR_BAKED[ConduitSideMode.PULL.ordinal()] = models.getStandaloneModel(SOLAR_PULL_KEY);
        SOLAR_BAKED[ConduitSideMode.PUSH.ordinal()] = models.getStandaloneModel(SOLAR_PUSH_KEY);
        INSULATED_BAKED[ConduitSideMode.AUTO.ordinal()] = models.getStandaloneModel(INSULATED_AUTO_KEY);
        INSULATED_BAKED[ConduitSideMode.PULL.ordinal()] = models.getStandaloneModel(INSULATED_PULL_KEY);
        INSULATED_BAKED[ConduitSideMode.PUSH.ordinal()] = models.getStandaloneModel(INSULATED_PUSH_KEY);
    }

    /**
     * Caps sit on the face of the cable cube toward {@code towardNeighbor}, pulled slightly into the conduit.
     */
    public static void submitForFace(
            Block cableBlock,
            Direction towardNeighbor,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            ConduitSideMode mode
    ) {
        // An unrecognised block or a missing bake returns here, before any push, so the pose stack
        // is left unchanged.
        QuadCollection quads = quadsFor(cableBlock, mode);
        if (quads == null || !quadCollectionHasGeometry(quads)) {
            return;
        }
        // applyCapPose pushes a pose, and the popPose below must stay paired with it on this path.
        applyCapPose(poseStack, towardNeighbor, 0.0078125F);
        submitQuadCollection(poseStack, submitNodeCollector, quads, lightCoords);
        poseStack.popPose();
    }

    /**
     * Submits the insulated cap model with the default inset.
     */
    public static void submitInsulatedStyleCapForFace(
            Direction towardNeighbor,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            ConduitSideMode mode
    ) {
        // 0.0078125 is 1/128 of a block, the same inset submitForFace uses.
        submitInsulatedStyleCapForFace(towardNeighbor, poseStack, submitNodeCollector, lightCoords, mode, 0.0078125F);
    }

    /**
     * Same as {@link #submitInsulatedStyleCapForFace(Direction, PoseStack, SubmitNodeCollector, int, ConduitSideMode)} with a custom
     * {@code faceInset}, applied toward the conduit center.
     */
    public static void submitInsulatedStyleCapForFace(
            Direction towardNeighbor,
            PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector,
            int lightCoords,
            ConduitSideMode mode,
            float faceInset
    ) {
        // Uses the insulated model whatever block is being drawn, which lets other blocks borrow
        // the insulated cap look.
        QuadCollection quads = INSULATED_BAKED[mode.ordinal()];
        if (quads == null || !quadCollectionHasGeometry(quads)) {
            return;
        }
        applyCapPose(poseStack, towardNeighbor, faceInset);
        submitQuadCollection(poseStack, submitNodeCollector, quads, lightCoords);
        poseStack.popPose();
    }

    /**
     * Checks run in order: insulated, then solar, then the bare tier index. A tier outside
     * 0..BARE_TIERS.length-1 (for example -1) gives null.
     */
    private static @Nullable QuadCollection quadsFor(Block cableBlock, ConduitSideMode mode) {
        int mi = mode.ordinal();
        if (ModBlocks.isInsulatedEnergyCable(cableBlock)) {
            return INSULATED_BAKED[mi];
        }
        if (ModBlocks.isBareSolarCable(cableBlock)) {
            return SOLAR_BAKED[mi];
        }
        int tier = ModBlocks.bareEnergyCableTierIndex(cableBlock);
        if (tier >= 0 && tier < BARE_TIERS.length) {
            return BARE_BAKED[mi][tier];
        }
        return null;
    }

    /**
     * Rotates about the block center by translating there, rotating, and translating back, so the
     * cube stays in place. The inset is applied afterwards, in the rotated frame, so it always
     * moves the cap along the model's own +Z.
     */
    private static void applyCapPose(PoseStack poseStack, Direction towardNeighbor, float faceInset) {
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.5f, 0.5f);
        applyRotation(poseStack, towardNeighbor);
        poseStack.translate(-0.5f, -0.5f, -0.5f);
        // In the rotated frame the model's south always points into the conduit.
        Direction intoConduit = Direction.SOUTH;
        poseStack.translate(
                intoConduit.getStepX() * faceInset,
                intoConduit.getStepY() * faceInset,
                intoConduit.getStepZ() * faceInset
        );
    }

    /**
     * NORTH and any unlisted direction get no rotation, so the model is drawn as authored for the
     * north face. For example, EAST turns it -90 degrees about +Y.
     */
    private static void applyRotation(PoseStack poseStack, Direction towardNeighbor) {
        switch (towardNeighbor) {
            case SOUTH -> poseStack.rotateDegrees(Axis.YP, 180f);
            case EAST -> poseStack.rotateDegrees(Axis.YP, -90f);
            case WEST -> poseStack.rotateDegrees(Axis.YP, 90f);
            case UP -> poseStack.rotateDegrees(Axis.XP, 90f);
            case DOWN -> poseStack.rotateDegrees(Axis.XP, -90f);
            default -> {
            }
        }
    }

    /**
     * Looks at the unculled quads first, then at each face's culled list; the collection counts as
     * having geometry if either holds any quad.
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
            SubmitNodeCollector submitNodeCollector,
            QuadCollection quads,
            int lightCoords
    ) {
        // Copies into a new list so the fallback addAll never writes into the collection's own
        // list. The per-face lists are gathered only when the unculled list is empty.
        List<BakedQuad> all = new ArrayList<>(quads.getAll());
        if (all.isEmpty()) {
            for (Direction d : Direction.values()) {
                all.addAll(quads.getQuads(d));
            }
        }
        if (all.isEmpty()) {
            return;
        }
        // Collects the distinct render types, so that exactly one custom geometry submission is
        // made per type.
        Set<RenderType> renderTypes = new HashSet<>();
        for (BakedQuad q : all) {
            renderTypes.add(renderTypeForQuad(q));
        }
        int overlay = OverlayTexture.NO_OVERLAY;
        for (RenderType renderType : renderTypes) {
            // The lambda runs later, when the collector flushes. Each run rescans every quad and
            // emits only those whose render type equals this one, so every quad is emitted once
            // across all submissions.
            submitNodeCollector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
                QuadInstance qi = new QuadInstance();
                qi.setLightCoords(lightCoords);
                qi.setOverlayCoords(overlay);
                // Opaque white, so quad colors are not tinted.
                qi.setColor(0xFFFFFFFF);
                for (BakedQuad quad : all) {
                    if (renderTypeForQuad(quad).equals(renderType)) {
                        consumer.putBakedQuad(pose, quad, qi);
                    }
                }
            });
        }
    }

    /**
     * The item render type from each quad's material is the grouping key, compared with equals and
     * stored in the HashSet above.
     */
    private static RenderType renderTypeForQuad(BakedQuad q) {
        return q.materialInfo().itemRenderType();
    }
}
