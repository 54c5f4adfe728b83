/*
 * Client-side handlers for wind turbine interaction, block outlines, per-tick client updates and
 * JEI recipe refreshes. The outline handler swaps the hover outline of nacelle and mast parts for
 * the shape of their anchor or master block. After each client tick, the pipe-travel,
 * laser-particle and wind-sound helpers advance, and then the crosshair is retargeted onto a
 * resolved turbine hit. The three right-click handlers read that mc.hitResult and, trying cable
 * placement first, either send a cable placement payload or open the turbine menu. Logging in and
 * out clears client caches, and recipe, tag and login events refresh JEI machine recipes.
 */
package BraneFen.client;

import BraneFen.client.jei.BraneFenJeiPlugin;
import BraneFen.client.jei.BraneFenMachineJei;
import BraneFen.client.renderer.ItemPipeTravelClient;
import BraneFen.network.WindTurbineOpenMenuPayload;
import BraneFen.network.WindTurbinePlaceCablePayload;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.block.WindTurbineMastBlock;
import BraneFen.world.block.WindTurbineMastExtensionBlock;
import BraneFen.world.block.WindTurbineNacelleBlock;
import BraneFen.world.block.WindTurbineNacelleExtensionBlock;
import BraneFen.world.blockentity.WindTurbineMastExtensionBlockEntity;
import BraneFen.world.wind.NacelleOutline;
import BraneFen.world.wind.WindTurbineInteract;
import BraneFen.world.wind.WindTurbineStructure;
import BraneFen.world.wind.WindWeatherClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

public final class BraneFenClientGameEvents {
    private BraneFenClientGameEvents() {
    }

    /**
     * Nacelle parts use the combined outline from NacelleOutline, drawn at its anchor. A mast
     * extension whose block entity holds a non-zero master position draws the master block's shape
     * at the master position, so the mast shows one outline. For any other block, a null outline
     * or an empty shape, the method returns without adding a renderer.
     */
    @SubscribeEvent
    public static void onExtractTurbineOutline(ExtractBlockOutlineRenderStateEvent event) {
        Block block = event.getBlockState().getBlock();
        BlockPos outlinePos = event.getBlockPos();
        VoxelShape shape;
        if (block instanceof WindTurbineNacelleBlock || block instanceof WindTurbineNacelleExtensionBlock) {
            NacelleOutline outline = NacelleOutline.at(event.getLevel(), outlinePos, event.getBlockState());
            if (outline == null || outline.shape().isEmpty()) {
                return;
            }
            outlinePos = outline.anchor();
            shape = outline.shape();
        } else if (block instanceof WindTurbineMastBlock || block instanceof WindTurbineMastExtensionBlock) {
            shape = event.getBlockState().getShape(event.getLevel(), outlinePos, event.getCollisionContext());
            if (block instanceof WindTurbineMastExtensionBlock) {
                // BlockPos.ZERO counts as no master, so an unlinked extension keeps its own shape
                // at its own position.
                if (event.getLevel().getBlockEntity(outlinePos) instanceof WindTurbineMastExtensionBlockEntity ext
                        && !ext.getMasterPos().equals(BlockPos.ZERO)) {
                    outlinePos = ext.getMasterPos();
                    BlockState masterState = event.getLevel().getBlockState(outlinePos);
                    shape = masterState.getShape(event.getLevel(), outlinePos, event.getCollisionContext());
                }
            }
            if (shape.isEmpty()) {
                return;
            }
        } else {
            return;
        }

        // Copies into effectively final locals, because outlinePos and shape are reassigned above
        // and the lambda can only capture final values.
        final BlockPos renderPos = outlinePos;
        final VoxelShape renderShape = shape;
        event.addCustomRenderer((renderState, collector, poseStack, levelRenderState) -> {
            // Nothing is submitted when the render state's translucency does not match the event's
            // pass; the renderer then returns false.
            if (renderState.isTranslucent() != event.isInTranslucentPass()) {
                return false;
            }
            Vec3 cam = levelRenderState.cameraRenderState.pos;
            // The shape is in block-local coordinates, so the pose is moved by block origin minus
            // camera; e.g. a block at x=100 seen from camera x=98.5 gives dx=1.5.
            double dx = renderPos.getX() - cam.x;
            double dy = renderPos.getY() - cam.y;
            double dz = renderPos.getZ() - cam.z;
            Minecraft mc = Minecraft.getInstance();
            float lineWidth = mc.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;

            poseStack.pushPose();
            poseStack.translate(dx, dy, dz);
            // In high-contrast mode a width-7 black outline is submitted first, beneath the
            // coloured line.
            if (renderState.highContrast()) {
                collector.submitShapeOutline(
                        poseStack,
                        renderShape,
                        RenderTypes.secondaryBlockOutline(),
                        0xFF000000,
                        7.0F,
                        renderState.isTranslucent());
            }
            // Normal mode uses black with alpha 102, about 40% opacity; high contrast uses the
            // opaque colour 0xFF5050F1.
            int lineColor = renderState.highContrast() ? 0xFF5050F1 : ARGB.black(102);
            collector.submitShapeOutline(
                    poseStack,
                    renderShape,
                    RenderTypes.lines(),
                    lineColor,
                    lineWidth,
                    renderState.isTranslucent());
            // Popping the pose undoes the translation, so later submissions on this pose stack are
            // not offset.
            poseStack.popPose();
            return true;
        });
    }

    /**
     * Retargeting runs last in the tick, after the other client helpers, and leaves mc.hitResult
     * set for the interaction handlers below.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ItemPipeTravelClient.clientTick();
        LaserDrillParticleClient.clientTick();
        WindSoundClient.clientTick();
        retargetMastCrosshair();
    }

    /**
     * When the player can open a turbine menu or holds an energy cable, retarget the crosshair to the
     * resolved turbine hit if nothing else is targeted, or if the turbine wins over the current target.
     */
    private static void retargetMastCrosshair() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Does nothing while a screen is open or before a player and level exist.
        if (player == null || mc.level == null || mc.gui.screen() != null) {
            return;
        }
        if (!WindTurbineInteract.canOpen(player) && !holdingEnergyCable(player)) {
            return;
        }
        // A null clicked block is passed, so the turbine hit is resolved from the player alone;
        // null means no turbine part is aimed at.
        BlockHitResult mast = WindTurbineInteract.resolveTurbineHit(player, null);
        if (mast == null) {
            return;
        }
        HitResult current = mc.hitResult;
        Vec3 eye = player.getEyePosition();
        // Squared distances are compared only with each other, so no square root is needed.
        double mastDist = eye.distanceToSqr(mast.getLocation());
        if (current == null || current.getType() == HitResult.Type.MISS) {
            mc.hitResult = mast;
        } else if (current.getType() == HitResult.Type.ENTITY) {
            // An entity keeps the crosshair unless the turbine point is nearer by more than 0.001
            // in squared distance.
            if (mastDist + 0.001D < eye.distanceToSqr(current.getLocation())) {
                mc.hitResult = mast;
            }
        } else if (current.getType() == HitResult.Type.BLOCK) {
            BlockHitResult block = (BlockHitResult) current;
            double curDist = eye.distanceToSqr(block.getLocation());
            // take over when the mast is nearer, the same block is targeted, or the target lies near the turbine
            if (mastDist < curDist - 0.0001D
                    || block.getBlockPos().equals(mast.getBlockPos())
                    || WindTurbineInteract.clickNearTurbineTarget(mc.level, block.getBlockPos(), mast)) {
                mc.hitResult = mast;
            }
        }
    }

    /**
     * Right-click into air: place an energy cable on the mast or open the turbine menu.
     */
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        // Any non-local entity becomes null, and both helpers return false for null.
        // Right-clicking empty air always uses the main hand.
        LocalPlayer player = event.getEntity() instanceof LocalPlayer local ? local : null;
        if (tryPlaceEnergyCableOnMast(player, InteractionHand.MAIN_HAND)) {
            return;
        }
        // The menu is tried only when no cable was placed, so holding a cable at a mast places it
        // rather than opening the menu.
        tryOpenMastMenu(player);
    }

    /**
     * Cable placement wins. Otherwise, if the player may open the menu and tryOpenMenu succeeds at
     * the chosen aim, the menu request is sent to the server and the event is cancelled with
     * SUCCESS, which stops the usual block interaction.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) {
            return;
        }
        if (tryPlaceEnergyCableOnMast(player, event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!WindTurbineInteract.canOpen(player)) {
            return;
        }

        // A crosshair block that is a turbine part wins; event.getPos() is only the fallback given
        // to aimBlock.
        BlockPos aim = aimForMenu(player, event.getPos());
        if (!WindTurbineInteract.tryOpenMenu(event.getLevel(), player, aim)) {
            return;
        }
        // A null aim is sent as BlockPos.ZERO.
        ClientPacketDistributor.sendToServer(new WindTurbineOpenMenuPayload(aim != null ? aim : BlockPos.ZERO));
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Main-hand item use: re-check with the client crosshair for cable placement or the turbine menu.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Only main-hand use is handled; the off-hand event is left untouched.
        if (!(event.getEntity() instanceof LocalPlayer player)
                || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (tryPlaceEnergyCableOnMast(player, event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!tryOpenMastMenu(player)) {
            return;
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Returns false when sneaking or when the given hand does not hold a V2EnergyCableBlock item.
     * The aim comes from resolveTurbineHit, seeded with the crosshair block. If that aim is not a
     * mast or mast extension, a mast base is looked up from the crosshair block hit instead. On
     * success it sends WindTurbinePlaceCablePayload and returns true.
     */
    private static boolean tryPlaceEnergyCableOnMast(@Nullable LocalPlayer player, InteractionHand hand) {
        if (player == null || player.isShiftKeyDown()) {
            return false;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof V2EnergyCableBlock)) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        BlockHitResult aim = WindTurbineInteract.resolveTurbineHit(player, clickedBlock(player));
        // && binds tighter than ||, so this reads: aim is null, or the aimed block is neither a
        // mast nor a mast extension.
        if (aim == null
                || !(player.level().getBlockState(aim.getBlockPos()).getBlock() instanceof WindTurbineMastBlock)
                        && !(player.level().getBlockState(aim.getBlockPos()).getBlock() instanceof WindTurbineMastExtensionBlock)) {
            if (mc.hitResult instanceof BlockHitResult block) {
                BlockPos hit = block.getBlockPos();
                // As in normal block placement, a replaceable clicked block is itself the target;
                // otherwise the target is the neighbour on the clicked face.
                BlockPos placeAt = player.level().getBlockState(hit).canBeReplaced()
                        ? hit : hit.relative(block.getDirection());
                boolean inside = WindTurbineStructure.isInsideMastShellVolume(player.level(), placeAt)
                        || WindTurbineStructure.isInsideMastShellVolume(player.level(), hit);
                // The base is first searched from the hit block; the nearby search around placeAt
                // runs only when either position lies inside a mast shell volume.
                BlockPos base = WindTurbineStructure.findMastBaseForCablePlacement(player.level(), hit);
                if (base == null && inside) {
                    base = WindTurbineStructure.findNearbyMastBase(player.level(), placeAt);
                }
                if (base == null) {
                    return false;
                }
                // Keeps the crosshair's hit point and face but swaps in the base position; the
                // final false is the inside flag.
                aim = new BlockHitResult(block.getLocation(), block.getDirection(), base, false);
            } else {
                return false;
            }
        }
        Direction face = aim.getDirection();
        // Vertical hits are mapped to the horizontal face nearest the hit point.
        if (face.getAxis().isVertical()) {
            Vec3 hit = aim.getLocation();
            BlockPos base = aim.getBlockPos();
            // Offsets are from the block centre; e.g. a hit at x=10.9, z=5.2 on block (10, y, 5)
            // gives dx=0.4 and dz=0.2, so |dx| wins and the face is EAST. Ties go to the x axis.
            double dx = hit.x - base.getX() - 0.5D;
            double dz = hit.z - base.getZ() - 0.5D;
            face = Math.abs(dx) >= Math.abs(dz)
                    ? (dx > 0.0D ? Direction.EAST : Direction.WEST)
                    : (dz > 0.0D ? Direction.SOUTH : Direction.NORTH);
        }
        ClientPacketDistributor.sendToServer(new WindTurbinePlaceCablePayload(
                hand, aim.getBlockPos(), face, aim.getLocation()));
        return true;
    }

    /**
     * Checks both hands, while tryPlaceEnergyCableOnMast checks only the hand in use; this is used
     * to decide whether retargeting applies.
     */
    private static boolean holdingEnergyCable(LocalPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() instanceof BlockItem blockItem
                    && blockItem.getBlock() instanceof V2EnergyCableBlock) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same steps as the menu branch of onRightClickBlock, but the fallback is the crosshair block
     * instead of the event position. Returns true only after the request has been sent.
     */
    private static boolean tryOpenMastMenu(@Nullable LocalPlayer player) {
        if (player == null || !WindTurbineInteract.canOpen(player)) {
            return false;
        }
        BlockPos aim = aimForMenu(player, clickedBlock(player));
        if (!WindTurbineInteract.tryOpenMenu(player.level(), player, aim)) {
            return false;
        }
        ClientPacketDistributor.sendToServer(new WindTurbineOpenMenuPayload(aim != null ? aim : BlockPos.ZERO));
        return true;
    }

    /**
     * Prefer the actual crosshair block when it is any windmill part.
     */
    @Nullable
    private static BlockPos aimForMenu(LocalPlayer player, @Nullable BlockPos fallback) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.hitResult instanceof BlockHitResult block
                && WindTurbineInteract.isTurbinePart(player.level().getBlockState(block.getBlockPos()))) {
            return block.getBlockPos();
        }
        // Otherwise aimBlock resolves from the fallback, which may be null; the result may also be
        // null.
        return WindTurbineInteract.aimBlock(player, fallback);
    }

    /**
     * Null when the crosshair is on an entity, on nothing, or is unset.
     */
    @Nullable
    private static BlockPos clickedBlock(LocalPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        return mc.hitResult instanceof BlockHitResult block ? block.getBlockPos() : null;
    }

    @SubscribeEvent
    public static void onRecipesReceived(RecipesReceivedEvent event) {
        // The map is stored before the JEI refresh, so anything reading
        // BraneFenClientRecipeMap during the refresh sees the new map.
        BraneFenClientRecipeMap.set(event.getRecipeMap());
        BraneFenJeiPlugin.refreshMachineRecipesIfJeiReady();
    }

    /**
     * Refreshes only when the update carries static data; other tag updates are ignored.
     */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        if (event.shouldUpdateStaticData()) {
            BraneFenJeiPlugin.refreshMachineRecipesIfJeiReady();
        }
    }

    /**
     * Drops pipe-travel animations left over from an earlier connection before recipes are
     * refreshed.
     */
    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ItemPipeTravelClient.clearAll();
        BraneFenJeiPlugin.refreshMachineRecipesIfJeiReady();
    }

    /**
     * Clears the client state these handlers fill or drive. The recipe map is reset to null, so
     * get() returns null until the next sync.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ItemPipeTravelClient.clearAll();
        LaserDrillParticleClient.clearAll();
        WindSoundClient.clear();
        WindWeatherClientState.clear();
        BraneFenClientRecipeMap.set(null);
        BraneFenMachineJei.clearCrusherJeiRuntimePushCache();
    }
}
