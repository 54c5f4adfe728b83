/*
 * Places network conduit blocks with custom targeting. A click on or near an existing conduit of
 * the same network extends it into an adjacent open cell instead of using normal placement. Energy
 * cables aimed at a wind turbine mast are moved to a cell outside it. Fluid pipe placement opens a
 * FluidPipePlacement session with the anchor pipe, fluid and preferred branch before the block is
 * set, then finalizes or ends it afterwards. useOn tries extension first, then the mast redirect,
 * then refuses clicks on a same-network simple conduit, and only then falls back to BlockItem.
 * Geometry helpers decide which pipe a hit point belongs to, splitting at the shared face of two
 * fluid pipes that cannot connect.
 */
package BraneFen.item;

import BraneFen.world.block.NetworkConduitLike;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.block.V2FluidPipeBlock;
import BraneFen.world.block.V2ItemPipeBlock;
import BraneFen.world.blockentity.FluidPipeBlockEntity;
import BraneFen.world.blockentity.FluidPipePlacement;
import BraneFen.world.wind.WindTurbineStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public class NetworkConduitBlockItem extends BlockItem {
    public NetworkConduitBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, display, tooltip, tooltipFlag);
        Block block = getBlock();
        if (block instanceof V2FluidPipeBlock) {
            // Fluid pipes show half the per-boost-unit rate, never below 1: 25 gives 12, and 1
            // gives 0, which is raised to 1. Item pipes show their base interval in ticks. Other
            // conduit kinds add nothing beyond the base tooltip.
            int mbPerTick = Math.max(1, V2FluidPipeBlock.mbPerBoostUnit(block) / 2);
            tooltip.accept(Component.translatable("item.electrical_power.fluid_pipe.transfer", mbPerTick)
                    .withStyle(ChatFormatting.GRAY));
        } else if (block instanceof V2ItemPipeBlock) {
            tooltip.accept(Component.translatable("item.electrical_power.item_pipe.transfer", V2ItemPipeBlock.baseIntervalTicks(block))
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // A null result means extension did not handle the click and the next strategy is tried. A
        // non-null result, including FAIL, ends the interaction.
        InteractionResult fromClicked = tryExtendFromClickedConduit(context);
        if (fromClicked != null) {
            return fromClicked;
        }
        if (getBlock() instanceof V2EnergyCableBlock) {
            InteractionResult mastPlace = placeEnergyCableAgainstWindMast(context);
            if (mastPlace != null) {
                return mastPlace;
            }
        }
        BlockState clickedState = context.getLevel().getBlockState(context.getClickedPos());
        Block placing = getBlock();
        // Reached when the clicked block is a same-network simple conduit but extension returned
        // null, for example because the target cell was not open. FAIL keeps vanilla from placing
        // a second conduit against it.
        boolean onSameConduit = clickedState.getBlock() instanceof NetworkConduitLike clickedNetwork
                && clickedNetwork.isSameNetworkAs(placing)
                && clickedState.getBlock() instanceof SimpleNetworkConduitBlock;
        if (onSameConduit) {
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }

    @Nullable
    private InteractionResult placeEnergyCableAgainstWindMast(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        // Without a player there is no mast handling, so null lets useOn continue to the other
        // placement paths.
        if (player == null) {
            return null;
        }
        BlockPos hitPos = context.getClickedPos();
        // Mirrors vanilla's choice of target: a replaceable clicked block is placed into,
        // otherwise the cell on the clicked face is used.
        BlockPos vanillaPlace = level.getBlockState(hitPos).canBeReplaced()
                ? hitPos
                : hitPos.relative(context.getClickedFace());
        boolean nearMast = WindTurbineStructure.findMastBaseForCablePlacement(level, hitPos) != null
                || WindTurbineStructure.isInsideMastShellVolume(level, vanillaPlace)
                || WindTurbineStructure.isInsideMastShellVolume(level, hitPos);
        if (!nearMast) {
            return null;
        }
        BlockPos placePos = WindTurbineStructure.energyCablePlacePosOutsideMast(
                level, hitPos, context.getClickedFace(), context.getClickLocation());
        // Near a mast with no valid outside cell, placement is refused outright rather than left
        // to vanilla, which could put the cable inside the mast.
        if (placePos == null) {
            return InteractionResult.FAIL;
        }
        // A synthetic hit at the centre of the chosen cell, facing back toward the click, makes
        // BlockItem.place target placePos.
        BlockHitResult placeHit = new BlockHitResult(Vec3.atCenterOf(placePos),
                context.getClickedFace().getOpposite(), placePos, false);
        return place(new BlockPlaceContext(level, player, context.getHand(), context.getItemInHand(), placeHit));
    }

    /**
     * BlockItem.place calls this hook. It also applies to the mast redirect from useOn, so both
     * entry points share the same outside-mast rule.
     */
    @Override
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        BlockPlaceContext outsideMast = redirectEnergyCableOutsideWindMast(context);
        if (outsideMast != null) {
            return outsideMast;
        }
        return super.updatePlacementContext(context);
    }

    @Nullable
    private BlockPlaceContext redirectEnergyCableOutsideWindMast(BlockPlaceContext context) {
        if (!(getBlock() instanceof V2EnergyCableBlock)) {
            return null;
        }
        Player player = context.getPlayer();
        if (player == null) {
            return null;
        }
        Level level = context.getLevel();
        BlockPos vanillaPlace = context.getClickedPos();
        // Recovers the block that was actually hit. When it was replaced, it is the placement
        // cell. Otherwise it is one step back against the clicked face.
        BlockPos hitPos = context.replacingClickedOnBlock()
                ? vanillaPlace
                : vanillaPlace.relative(context.getClickedFace().getOpposite());
        boolean nearMast = WindTurbineStructure.findMastBaseForCablePlacement(level, hitPos) != null
                || WindTurbineStructure.isInsideMastShellVolume(level, vanillaPlace)
                || WindTurbineStructure.isInsideMastShellVolume(level, hitPos);
        if (!nearMast) {
            return null;
        }
        BlockPos placePos = WindTurbineStructure.energyCablePlacePosOutsideMast(
                level, hitPos, context.getClickedFace(), context.getClickLocation());
        // Null is returned when the outside cell already equals the context's own cell. A context
        // that is already aimed correctly, such as the one built in
        // placeEnergyCableAgainstWindMast, is then left unchanged rather than rebuilt.
        if (placePos == null || placePos.equals(vanillaPlace)) {
            return null;
        }
        BlockHitResult placeHit = new BlockHitResult(Vec3.atCenterOf(placePos),
                context.getClickedFace().getOpposite(), placePos, false);
        return new BlockPlaceContext(level, player, context.getHand(), context.getItemInHand(), placeHit);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        BlockPos autoAnchor = null;
        BlockPos placedPos = context.getClickedPos();
        // The isPlacing check skips this when a session is already open, so an outer session is
        // never overwritten. Without a player no anchor is looked for.
        if (getBlock() instanceof V2FluidPipeBlock && context.getPlayer() != null && !FluidPipePlacement.isPlacing()) {
            autoAnchor = resolveGroundPlacementAnchor(context, placedPos);
            if (autoAnchor != null) {
                // The branch points from the new pipe toward its anchor. directionFromTo gives
                // null when the anchor is not a direct neighbor.
                Direction preferredBranch = directionFromTo(placedPos, autoAnchor);
                FluidStack fluid = FluidPipeBlockEntity.resolvePlacementFluid(
                        context.getLevel(), autoAnchor, placedPos, preferredBranch);
                FluidPipePlacement.beginPlacement(autoAnchor, fluid, placedPos, preferredBranch);
            }
        }
        try {
            return super.placeBlock(context, state);
        } finally {
            if (autoAnchor != null && FluidPipePlacement.isPlacing()) {
                Level level = context.getLevel();
                if (level instanceof ServerLevel serverLevel) {
                    FluidPipeBlockEntity.finalizeExtensionPlacement(serverLevel, placedPos);
                } else {
                    FluidPipePlacement.endPlacement();
                }
            }
        }
    }

    @Nullable
    private BlockPos resolveGroundPlacementAnchor(BlockPlaceContext context, BlockPos placedPos) {
        Level level = context.getLevel();
        Block placing = getBlock();
        // Undoes vanilla's offset to get the block that was clicked. A same-network conduit there
        // is the anchor directly. A solid non-conduit gives no anchor. A replaceable block such as
        // grass is searched around through resolvePipeAtHit.
        BlockPos clicked = context.replacingClickedOnBlock()
                ? placedPos : placedPos.relative(context.getClickedFace().getOpposite());
        if (isSameConduit(level, clicked, placing)) {
            return clicked;
        }
        if (!level.getBlockState(clicked).canBeReplaced()) {
            return null;
        }
        return resolvePipeAtHit(level, placing, context.getClickLocation(), clicked);
    }

    @Nullable
    private InteractionResult tryExtendFromClickedConduit(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        Block placing = getBlock();
        if (player == null) {
            return null;
        }
        Vec3 hit = context.getClickLocation();
        BlockPos vanillaClicked = context.getClickedPos();
        BlockPos clicked = resolveClickedPipe(level, placing, hit, vanillaClicked);
        if (clicked == null) {
            return null;
        }
        BlockState clickedState = level.getBlockState(clicked);
        // The face is taken from the hit point relative to the resolved pipe, because vanilla's
        // clicked face may belong to a different block.
        Direction clickedFace = faceTowardHit(clicked, hit);
        BlockHitResult clickHit = new BlockHitResult(hit, clickedFace, clicked, false);
        Direction preferredArm = SimpleNetworkConduitBlock.resolveConnectionTowardNeighbor(clickedState, clicked, clickHit);
        BlockPos placePos = resolveExtensionPosition(level, placing, clicked, clickedState, clickedFace, preferredArm);
        if (placePos == null) {
            // FAIL when all six neighbors are blocked, so a click on a pipe does not fall through
            // to vanilla placement.
            return InteractionResult.FAIL;
        }
        Direction placeFace = directionFromTo(clicked, placePos);
        if (placeFace == null) {
            return null;
        }
        // The hit keeps the clicked pipe as its block and points at placePos, so
        // getStateForPlacement sees a placement onto that face of the pipe.
        BlockHitResult placeHit = new BlockHitResult(hit, placeFace, clicked, false);
        BlockPlaceContext placeContext = new BlockPlaceContext(player, context.getHand(), context.getItemInHand(), placeHit);
        if (placing instanceof V2FluidPipeBlock) {
            Direction preferredBranch = resolvePreferredFluidBranch(
                    clicked, placePos, clickedState, clickHit, hit);
            FluidStack fluid = FluidPipeBlockEntity.resolvePlacementFluid(level, clicked, placePos, preferredBranch);
            FluidPipePlacement.beginPlacement(clicked, fluid, placePos, preferredBranch);
        }
        try {
            return placeExtension(placeContext, placePos, context);
        } finally {
            // On the server placeExtension finalizes the new pipe itself when it places one. Any
            // placement still open afterwards is ended here.
            if (FluidPipePlacement.isPlacing()) {
                FluidPipePlacement.endPlacement();
            }
        }
    }

    /**
     * Picks the axis with the largest offset from the block centre. Ties favour X, then Y. Local
     * (0.9, 0.5, 0.2) gives offset (0.4, 0, -0.3), so the result is EAST. A hit exactly at the
     * centre gives WEST.
     */
    private static Direction faceTowardHit(BlockPos pos, Vec3 hit) {
        double localX = hit.x - pos.getX() - 0.5;
        double localY = hit.y - pos.getY() - 0.5;
        double localZ = hit.z - pos.getZ() - 0.5;
        double absX = Math.abs(localX);
        double absY = Math.abs(localY);
        double absZ = Math.abs(localZ);
        if (absX >= absY && absX >= absZ) {
            return localX > 0.0 ? Direction.EAST : Direction.WEST;
        }
        if (absY >= absZ) {
            return localY > 0.0 ? Direction.UP : Direction.DOWN;
        }
        return localZ > 0.0 ? Direction.SOUTH : Direction.NORTH;
    }

    @Nullable
    private static BlockPos resolveClickedPipe(Level level, Block placing, Vec3 hit, BlockPos vanillaClicked) {
        // When vanilla already hit a same-network conduit, only the fluid-pair split is applied. A
        // non-replaceable foreign block means no pipe was aimed at.
        if (isSameConduit(level, vanillaClicked, placing)) {
            return resolveClickedPipeAtInterface(level, vanillaClicked, placing, hit);
        }
        if (!level.getBlockState(vanillaClicked).canBeReplaced()) {
            return null;
        }
        return resolvePipeAtHit(level, placing, hit, vanillaClicked);
    }

    @Nullable
    private static BlockPos resolveExtensionPosition(
            Level level,
            Block placing,
            BlockPos clicked,
            BlockState clickedState,
            Direction clickedFace,
            @Nullable Direction preferredArm
    ) {
        // The search order is the clicked face, the preferred arm, the opposite of the clicked
        // face, then the opposite of the arm. After that come directions the pipe already connects
        // to, then every remaining direction. For clicked UP and arm NORTH the order starts UP,
        // NORTH, DOWN, SOUTH. The first open cell wins, and null is returned when none is open.
        List<Direction> order = new ArrayList<>();
        order.add(clickedFace);
        if (preferredArm != null && !order.contains(preferredArm)) {
            order.add(preferredArm);
        }
        Direction oppositeFace = clickedFace.getOpposite();
        if (!order.contains(oppositeFace)) {
            order.add(oppositeFace);
        }
        if (preferredArm != null && !order.contains(preferredArm.getOpposite())) {
            order.add(preferredArm.getOpposite());
        }
        for (Direction direction : Direction.values()) {
            if (clickedState.getValue(SimpleNetworkConduitBlock.connectionProperty(direction)) && !order.contains(direction)) {
                order.add(direction);
            }
        }
        for (Direction direction : Direction.values()) {
            if (!order.contains(direction)) {
                order.add(direction);
            }
        }
        for (Direction direction : order) {
            BlockPos candidate = clicked.relative(direction);
            if (isOpenForPlacement(level, candidate, placing)) {
                return candidate;
            }
        }
        return null;
    }

    @Nullable
    private static Direction resolvePreferredFluidBranch(
            BlockPos anchor,
            BlockPos placePos,
            BlockState anchorState,
            BlockHitResult clickHit,
            Vec3 hit) {
        // Chooses which existing arm of the anchor the new pipe's fluid is taken from. First the
        // clicked face, if it is connected and not the extension side. Then the connected side
        // facing away from the extension. Then the arm toward the hit point. Last, the plain
        // opposite of the extension.
        Direction towardExtension = directionFromTo(anchor, placePos);
        Direction clickedFace = faceTowardHit(anchor, hit);
        if (towardExtension != null
                && clickedFace != towardExtension
                && anchorState.getValue(SimpleNetworkConduitBlock.connectionProperty(clickedFace))) {
            return clickedFace;
        }
        if (towardExtension != null) {
            Direction networkBack = towardExtension.getOpposite();
            if (anchorState.getValue(SimpleNetworkConduitBlock.connectionProperty(networkBack))) {
                return networkBack;
            }
        }
        Direction towardArm = SimpleNetworkConduitBlock.resolveConnectionTowardNeighbor(
                anchorState, anchor, clickHit);
        if (towardArm != null && towardArm != towardExtension) {
            return towardArm;
        }
        return towardExtension != null ? towardExtension.getOpposite() : towardArm;
    }

    @Nullable
    private static BlockPos resolvePipeAtHit(Level level, Block placing, Vec3 hit, BlockPos vanillaClicked) {
        // The directly hit conduit wins whenever the hit lies within its cube, boundary included.
        if (isSameConduit(level, vanillaClicked, placing) && insideDepth(vanillaClicked, hit) >= 0.0) {
            return resolveClickedPipeAtInterface(level, vanillaClicked, placing, hit);
        }
        // First pass: among the 27 cells around the hit, keep the same-network conduit whose cube
        // contains the hit most deeply. On equal depth, vanilla's clicked block is preferred.
        BlockPos center = BlockPos.containing(hit);
        BlockPos best = null;
        double bestDepth = -1.0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos candidate = center.offset(dx, dy, dz);
                    if (!isSameConduit(level, candidate, placing)) {
                        continue;
                    }
                    double depth = insideDepth(candidate, hit);
                    if (depth < 0.0) {
                        continue;
                    }
                    if (depth > bestDepth || depth == bestDepth && candidate.equals(vanillaClicked)) {
                        bestDepth = depth;
                        best = candidate;
                    }
                }
            }
        }
        if (best != null) {
            return resolveClickedPipeAtInterface(level, best, placing, hit);
        }
        // Second pass, used only when no cube contains the hit: search the 125 cells within two
        // blocks for the conduit whose cube is nearest. Ties again favour vanilla's clicked block.
        best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos candidate = center.offset(dx, dy, dz);
                    if (!isSameConduit(level, candidate, placing)) {
                        continue;
                    }
                    double dist = distanceToPipeSurface(candidate, hit);
                    if (dist < bestDist || dist == bestDist && candidate.equals(vanillaClicked)) {
                        bestDist = dist;
                        best = candidate;
                    }
                }
            }
        }
        if (best == null) {
            return null;
        }
        return resolveClickedPipeAtInterface(level, best, placing, hit);
    }

    private static double distanceToPipeSurface(BlockPos pos, Vec3 hit) {
        // Clamping gives the nearest point of the block's unit cube to the hit, and the result is
        // the squared distance to it, 0 inside. A hit 0.3 past the east face on X alone gives
        // 0.09.
        double cx = Math.clamp(hit.x - pos.getX(), 0.0, 1.0);
        double cy = Math.clamp(hit.y - pos.getY(), 0.0, 1.0);
        double cz = Math.clamp(hit.z - pos.getZ(), 0.0, 1.0);
        double dx = hit.x - (pos.getX() + cx);
        double dy = hit.y - (pos.getY() + cy);
        double dz = hit.z - (pos.getZ() + cz);
        return dx * dx + dy * dy + dz * dz;
    }

    private static BlockPos resolveClickedPipeAtInterface(Level level, BlockPos clicked, Block placing, Vec3 hit) {
        // For each neighbor that is a fluid pipe unable to connect to this one, the side of their
        // shared face where the hit lies picks the pipe. The first such neighbor in Direction
        // order decides, and the clicked pipe is returned if none applies.
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = clicked.relative(direction);
            if (isIncompatibleFluidPair(level, clicked, neighbor)) {
                BlockPos split = pickPipeAtSharedInterface(clicked, neighbor, hit);
                if (split != null) {
                    return split;
                }
            }
        }
        return clicked;
    }

    /**
     * Null means nothing was placed, so useOn moves on to its later checks. The client returns
     * SUCCESS without setting anything and the server does the real placement.
     */
    private InteractionResult placeExtension(BlockPlaceContext context, BlockPos placePos, UseOnContext useOn) {
        Level level = context.getLevel();
        Block placing = getBlock();
        BlockState state = placing.getStateForPlacement(context);
        if (state == null || !isOpenForPlacement(level, placePos, placing)) {
            return null;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level instanceof ServerLevel serverLevel) {
            // Without UPDATE_NEIGHBORS, neighbors are not notified, and UPDATE_KNOWN_SHAPE skips
            // neighbor shape updates. finalizeExtensionPlacement is called right after the set.
            int placeFlags = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
            if (!level.setBlock(placePos, state, placeFlags)) {
                return null;
            }
            FluidPipeBlockEntity.finalizeExtensionPlacement(serverLevel, placePos);
            Player player = context.getPlayer();
            if (player != null) {
                // Pitch varies between 0.9 and 1.0. The item is used up only when a player is
                // present and not in creative mode.
                level.playSound(null, placePos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F,
                        level.getRandom().nextFloat() * 0.1F + 0.9F);
                if (!player.isCreative()) {
                    useOn.getItemInHand().shrink(1);
                }
            }
            return InteractionResult.CONSUME;
        }
        return null;
    }

    @Nullable
    private static BlockPos pickPipeAtSharedInterface(BlockPos pipeA, BlockPos pipeB, Vec3 hit) {
        // The boundary is the upper face of the lower block. For pipes at x=4 and x=5 it is 5.0: a
        // hit at x=4.98 picks the x=4 pipe, and a hit at 5.0 picks the x=5 pipe.
        Direction.Axis axis = sharedAxis(pipeA, pipeB);
        if (axis == null) {
            return null;
        }
        int coordA = axisBlockCoord(pipeA, axis);
        int coordB = axisBlockCoord(pipeB, axis);
        double boundary = Math.min(coordA, coordB) + 1.0;
        return axisHitCoord(hit, axis) < boundary
                ? (coordA < coordB ? pipeA : pipeB)
                : (coordA < coordB ? pipeB : pipeA);
    }

    @Nullable
    private static Direction.Axis sharedAxis(BlockPos a, BlockPos b) {
        if (a.getX() != b.getX()) {
            return Direction.Axis.X;
        }
        if (a.getY() != b.getY()) {
            return Direction.Axis.Y;
        }
        if (a.getZ() != b.getZ()) {
            return Direction.Axis.Z;
        }
        return null;
    }

    private static int axisBlockCoord(BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    private static double axisHitCoord(Vec3 hit, Direction.Axis axis) {
        return switch (axis) {
            case X -> hit.x;
            case Y -> hit.y;
            case Z -> hit.z;
        };
    }

    /**
     * The distance from the hit to the nearest face of the block's unit cube, or -1 when the hit
     * is outside it. Local (0.5, 0.1, 0.5) gives 0.1.
     */
    private static double insideDepth(BlockPos pos, Vec3 hit) {
        double lx = hit.x - pos.getX();
        double ly = hit.y - pos.getY();
        double lz = hit.z - pos.getZ();
        if (lx < 0.0 || lx > 1.0 || ly < 0.0 || ly > 1.0 || lz < 0.0 || lz > 1.0) {
            return -1.0;
        }
        return Math.min(Math.min(lx, 1.0 - lx), Math.min(Math.min(ly, 1.0 - ly), Math.min(lz, 1.0 - lz)));
    }

    private static boolean isIncompatibleFluidPair(Level level, BlockPos a, BlockPos b) {
        if (!(level.getBlockState(a).getBlock() instanceof V2FluidPipeBlock)) {
            return false;
        }
        if (!(level.getBlockState(b).getBlock() instanceof V2FluidPipeBlock)) {
            return false;
        }
        // True only when both blocks are fluid pipes and the block entity logic rejects connecting
        // them.
        return !FluidPipeBlockEntity.canPipesConnect(level, a, b);
    }

    private static boolean isSameConduit(Level level, BlockPos pos, Block placing) {
        BlockState state = level.getBlockState(pos);
        // Requires both a network match and the SimpleNetworkConduitBlock type. A same-network
        // conduit of another block class does not count.
        return state.getBlock() instanceof NetworkConduitLike network
                && network.isSameNetworkAs(placing)
                && state.getBlock() instanceof SimpleNetworkConduitBlock;
    }

    private static boolean isOpenForPlacement(Level level, BlockPos pos, Block placing) {
        BlockState state = level.getBlockState(pos);
        if (!state.canBeReplaced()) {
            return false;
        }
        // A replaceable cell that already holds a same-network conduit is still treated as
        // occupied.
        return !(state.getBlock() instanceof NetworkConduitLike existing
                && existing.isSameNetworkAs(placing));
    }

    @Nullable
    private static Direction directionFromTo(BlockPos from, BlockPos to) {
        for (Direction direction : Direction.values()) {
            if (from.relative(direction).equals(to)) {
                return direction;
            }
        }
        return null;
    }
}
