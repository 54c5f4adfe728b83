/*
 * Draws a lithography machine's two input items on its front as fixed-context item models.
 * extractRenderState copies the block entity's display stacks into the render state, lets the
 * local player's open menu for the same position override them, and records the block's facing.
 * submit then resolves each stack into the slot's own ItemStackRenderState, which is cleared and
 * refilled every frame, and draws it with that slot's pose.
 */
package BraneFen.client.renderer;

import BraneFen.world.block.SimpleEntityBlock;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;
import BraneFen.world.menu.LithographyMachineMenu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.unimi.dsi.fastutil.HashCommon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Two input items on the front, each with its own pose (see constants below).
 * <p>
 * Tuning (one-block coordinates):</p>
 * <ul>
 *   <li><b>Face “depth”</b> (how deep in Z) → {@link #FACE_INSET_A} / {@link #FACE_INSET_B}</li>
 *   <li><b>Facing left / right</b> → change {@link #INPUT_A_X} / {@link #INPUT_B_X}</li>
 *   <li><b>Facing up / down / side-to-side</b> → change {@link #INPUT_A_Y} / {@link #INPUT_B_Y}</li>
 *   <li><b>Apparent size</b> → {@link #ITEM_SCALE}</li>
 * </ul>
 */
public class LithographyMachineRenderer
    implements BlockEntityRenderer<LithographyMachineBlockEntity, LithographyMachineRenderState> {

    /**
     * Uniform scale applied last in the pose, after the slot offset and tilt, so it shrinks the
     * item without moving where the slot sits.
     */
    private static final float ITEM_SCALE = 0.32f;

    private static final float PANEL_SETBACK = 0.278125f;

    /** Depth from the front face (block units) for each input; larger → further into the machine. */
    private static final float FACE_INSET_A = 0.340625f;
    /**
     * Both insets are equal, so both items sit at the same depth; submitInputAt turns an inset
     * into a Z offset of 0.5 - inset from the block centre, here 0.159375.
     */
    private static final float FACE_INSET_B = 0.340625f;

    private static final float SLOT_SHIFT_X = 0.159375f;
    private static final float SLOT_SHIFT_Y = -0.25f;

    /** Horizontal block-local [0,1]: slot A vs slot B in the *default* (north) frame. */
    private static final float INPUT_A_X = 0.659375f;
    /**
     * Both X values are equal, so the slots share one column and differ only in height; 0.659375 -
     * 0.5 gives a 0.159375 offset from the centre in the facing-rotated frame.
     */
    private static final float INPUT_B_X = 0.659375f;
    /** Vertical block-local [0,1]: top row (slot A) vs second row (slot B). */
    private static final float INPUT_A_Y = 7.2f / 16f;
    /**
     * Slot A sits at 7.2/16 = 0.45 and slot B at about 0.1375, so relative to the centre they
     * become Y offsets of -0.05 and about -0.3625, putting B lower.
     */
    private static final float INPUT_B_Y = 0.13749999f;

    private final ItemModelResolver itemModelResolver;

    public LithographyMachineRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public LithographyMachineRenderState createRenderState() {
        return new LithographyMachineRenderState();
    }

    @Override
    public void extractRenderState(
        LithographyMachineBlockEntity blockEntity,
        LithographyMachineRenderState blockEntityRenderState,
        float tickProgress,
        Vec3 cameraPosition,
        @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        // Fills the base render state fields, which submit later reads as blockPos for the seed
        // and lightCoords for lighting.
        BlockEntityRenderer.super.extractRenderState(
            blockEntity,
            blockEntityRenderState,
            tickProgress,
            cameraPosition,
            crumblingOverlay
        );
        ItemStack slotA = blockEntity.getRenderStackForDisplay(0);
        ItemStack slotB = blockEntity.getRenderStackForDisplay(1);
        // Non-empty stacks are copied so the render state holds its own stack objects; empty ones
        // become the shared ItemStack.EMPTY.
        blockEntityRenderState.inputA = slotA.isEmpty() ? ItemStack.EMPTY : slotA.copy();
        blockEntityRenderState.inputB = slotB.isEmpty() ? ItemStack.EMPTY : slotB.copy();
        // Must run after the two assignments above, because any override it makes replaces them.
        applyStacksFromOpenMenu(blockEntity, blockEntityRenderState);
        blockEntityRenderState.facing = blockEntity.getBlockState().getValue(SimpleEntityBlock.FACING);
    }

    /**
     * Overlays the block entity's display stacks with the open menu's slots when that menu
     * belongs to this same position. Slot B falls back to slot 2 when slot 1 is empty.
     */
    private static void applyStacksFromOpenMenu(
        LithographyMachineBlockEntity blockEntity,
        LithographyMachineRenderState renderState
    ) {
        // Each guard leaves the block entity's stacks in place: no local player, another kind of
        // open menu, or a lithography menu for a machine at a different position.
        if (!(Minecraft.getInstance().player instanceof LocalPlayer player)) {
            return;
        }
        if (!(player.containerMenu instanceof LithographyMachineMenu menu)) {
            return;
        }
        if (!menu.getBlockEntity().getBlockPos().equals(blockEntity.getBlockPos())) {
            return;
        }
        // Slot 0 only replaces input A when it holds something, so an empty menu slot keeps the
        // block entity's stack.
        if (!menu.getSlot(0).getItem().isEmpty()) {
            renderState.inputA = menu.getSlot(0).getItem();
        }
        ItemStack slot1 = menu.getSlot(1).getItem();
        // Input B is always replaced here: slot 1 if non-empty, else slot 2, so B shows nothing
        // when both are empty.
        renderState.inputB = !slot1.isEmpty() ? slot1 : menu.getSlot(2).getItem();
    }

    @Override
    public void submit(
        LithographyMachineRenderState renderState,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        CameraRenderState cameraRenderState
    ) {
        // Item model resolution needs the client level; with none loaded nothing is drawn.
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Seed derived from the packed block position, so each machine keeps the same seed from
        // frame to frame; slot B uses base + 1 so the two slots get different seeds.
        final int base = HashCommon.long2int(renderState.blockPos.asLong());
        submitInputAt(
            renderState.inputB,
            renderState.renderStateB,
            INPUT_B_X,
            INPUT_B_Y,
            FACE_INSET_B,
            renderState,
            poseStack,
            submitNodeCollector,
            level,
            base + 1
        );
        submitInputAt(
            renderState.inputA,
            renderState.renderStateA,
            INPUT_A_X,
            INPUT_A_Y,
            FACE_INSET_A,
            renderState,
            poseStack,
            submitNodeCollector,
            level,
            base
        );
    }

    private void submitInputAt(
        ItemStack stack,
        ItemStackRenderState targetState,
        float xNorth,
        float yNorth,
        float faceInset,
        LithographyMachineRenderState renderState,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        Level level,
        int seed
    ) {
        // Empty stacks return before the render state is touched, so no pose is pushed for them.
        if (stack.isEmpty()) {
            return;
        }
        // Cleared before resolving so nothing from the previous frame or item carries over.
        targetState.clear();
        this.itemModelResolver.updateForTopItem(
            targetState,
            stack,
            ItemDisplayContext.FIXED,
            level,
            null,
            seed
        );
        // A stack whose model resolves to nothing is not drawn, and no pose is pushed.
        if (targetState.isEmpty()) {
            return;
        }

        // Pose order: move to the block centre, rotate by the facing so the slot coordinates are
        // read in the north frame, then offset to the slot; for EAST the rotation is -90 degrees
        // about Y.
        poseStack.pushPose();
        poseStack.translate(0.5f, 0.5f, 0.5f);
        poseStack.rotateDegrees(Axis.YP, -blockstateYRotation(renderState.facing));
        poseStack.translate(
            xNorth - 0.5f,
            yNorth - 0.5f,
            0.5f - faceInset
        );
        // Tilts the item 90 degrees about X, then shifts it by -0.16 on the tilted X and Y before
        // scaling, so that shift is in block units rather than scaled ones.
        poseStack.rotateDegrees(Axis.XP, 90.0f);
        poseStack.translate(-0.08f * 2.0f, -0.08f * 2.0f, 0.0f);
        poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);

        // The pop after this must match the push above, or later submissions would inherit this
        // slot's transform.
        targetState.submit(poseStack, submitNodeCollector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /** Y rotation in degrees for a horizontal facing ({@code north=0,east=90,…}). */
    static float blockstateYRotation(Direction facing) {
        return switch (facing) {
            case NORTH -> 0.0f;
            case EAST -> 90.0f;
            case SOUTH -> 180.0f;
            case WEST -> 270.0f;
            // UP, DOWN and any other value fall back to 0 degrees, the north frame.
            default -> 0.0f;
        };
    }
}
