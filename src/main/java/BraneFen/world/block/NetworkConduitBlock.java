/*
 * Keeps a conduit block's six arm flags, six foreign flags and MULTI_ARM in step with its
 * surroundings, recomputing them on the server when the block is first placed, when a neighbor
 * changes, or when refreshConnections is called. An arm connects only if the link is not blocked,
 * the neighbor's chunk is loaded, the neighbor is not air, and the neighbor is either the same
 * network or exposes the capability chosen by this block's Kind on the side facing the conduit.
 * Collision and visual shapes are the core plus connected arms, while outline and interaction
 * shapes add wider hit boxes. An empty-hand click resolves the arm nearest the hit point and, on
 * the server, tells the player to use the configurator. Subclasses adjust behavior through
 * extendDefaultState, connectionStateSaysEqual, finalizeConnectionState and connectsToSameNetwork.
 */
package BraneFen.world.block;

import BraneFen.capability.ModCapabilities;
import BraneFen.world.blockentity.ConduitSideModeHolder;
import BraneFen.world.blockentity.TickingBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.jetbrains.annotations.Nullable;

/**
 * Shared behavior for network conduits that connect when adjacent blocks expose a matching capability.
 * Same-network conduits link to each other unless the link is blocked.
 */
public class NetworkConduitBlock extends Block implements EntityBlock {
    /**
     * Selects which capability a non-network neighbor must expose in connects for an arm to form.
     */
    public enum Kind { ENERGY, ITEM, FLUID, SOLAR }

    /**
     * Arm flags reuse the vanilla six-direction properties; each is true only when connects
     * succeeded for that side during the last recompute.
     */
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    /** True when this arm links to a block outside this conduit's network. */
    public static final BooleanProperty NORTH_FOREIGN = BooleanProperty.create("north_foreign");
    public static final BooleanProperty EAST_FOREIGN = BooleanProperty.create("east_foreign");
    public static final BooleanProperty SOUTH_FOREIGN = BooleanProperty.create("south_foreign");
    public static final BooleanProperty WEST_FOREIGN = BooleanProperty.create("west_foreign");
    public static final BooleanProperty UP_FOREIGN = BooleanProperty.create("up_foreign");
    public static final BooleanProperty DOWN_FOREIGN = BooleanProperty.create("down_foreign");
    /** True when more than one arm is connected. */
    public static final BooleanProperty MULTI_ARM = BooleanProperty.create("multi_arm");

    /**
     * Boxes are in pixels (0..16): the core is the centred 8x8x8 cube from 4 to 12, and each arm
     * fills the 4-pixel gap between the core and one block face, so a connected arm reaches the
     * block boundary.
     */
    private static final VoxelShape CORE = Block.box(4.0, 4.0, 4.0, 12.0, 12.0, 12.0);
    private static final VoxelShape ARM_NORTH = Block.box(4.0, 4.0, 0.0, 12.0, 12.0, 4.0);
    private static final VoxelShape ARM_SOUTH = Block.box(4.0, 4.0, 12.0, 12.0, 12.0, 16.0);
    private static final VoxelShape ARM_WEST = Block.box(0.0, 4.0, 4.0, 4.0, 12.0, 12.0);
    private static final VoxelShape ARM_EAST = Block.box(12.0, 4.0, 4.0, 16.0, 12.0, 12.0);
    private static final VoxelShape ARM_UP = Block.box(4.0, 12.0, 4.0, 12.0, 16.0, 12.0);
    private static final VoxelShape ARM_DOWN = Block.box(4.0, 0.0, 4.0, 12.0, 4.0, 12.0);

    /** Expanded hitboxes so thin arms stay clickable. */
    private static final VoxelShape HIT_NORTH = Block.box(3.0, 3.0, 0.0, 13.0, 13.0, 5.5);
    /**
     * Each hit box is 10 pixels square (3..13) and 5.5 deep, mirrored per side (16 - 5.5 = 10.5),
     * so it overlaps the core by 1.5 pixels and is 1 pixel wider than its arm all round.
     */
    private static final VoxelShape HIT_SOUTH = Block.box(3.0, 3.0, 10.5, 13.0, 13.0, 16.0);
    private static final VoxelShape HIT_WEST = Block.box(0.0, 3.0, 3.0, 5.5, 13.0, 13.0);
    private static final VoxelShape HIT_EAST = Block.box(10.5, 3.0, 3.0, 16.0, 13.0, 13.0);
    private static final VoxelShape HIT_UP = Block.box(3.0, 10.5, 3.0, 13.0, 16.0, 13.0);
    private static final VoxelShape HIT_DOWN = Block.box(3.0, 0.0, 3.0, 13.0, 5.5, 13.0);

    /**
     * Both are fixed per block instance; factory is the only source of the block entity created in
     * newBlockEntity.
     */
    private final Kind kind;
    private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

    public NetworkConduitBlock(BlockBehaviour.Properties properties, Kind kind, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        super(properties);
        this.kind = kind;
        this.factory = factory;
        // extendDefaultState runs from this constructor, before a subclass constructor body has
        // run, so an override must not read subclass instance fields; any property it sets must
        // also be registered in createBlockStateDefinition.
        registerDefaultState(this.extendDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(UP, false)
                .setValue(DOWN, false)
                .setValue(NORTH_FOREIGN, false)
                .setValue(EAST_FOREIGN, false)
                .setValue(SOUTH_FOREIGN, false)
                .setValue(WEST_FOREIGN, false)
                .setValue(UP_FOREIGN, false)
                .setValue(DOWN_FOREIGN, false)
                .setValue(MULTI_ARM, false)));
    }

    /** Subclasses add extra default state properties. */
    protected BlockState extendDefaultState(BlockState base) {
        return base;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All 13 shared properties have to be registered here, because the constructor's default
        // state sets each of them and setting an unregistered property fails.
        super.createBlockStateDefinition(builder);
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN,
                NORTH_FOREIGN, EAST_FOREIGN, SOUTH_FOREIGN, WEST_FOREIGN, UP_FOREIGN, DOWN_FOREIGN,
                MULTI_ARM);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Client levels get no ticker; on the server the ticker calls serverTick only when the
        // block entity implements TickingBlockEntity and does nothing otherwise.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof TickingBlockEntity ticker) {
                ticker.serverTick();
            }
        };
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The block check limits this to a fresh placement: the setBlock in recalculateConnections
        // replaces the state with one of the same block, so the recompute does not trigger itself
        // again.
        if (!oldState.is(state.getBlock()) && !level.isClientSide()) {
            recalculateConnections(level, pos);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // Every neighbor update triggers a recompute; because a change is written with neighbor
        // notification, adjacent conduits recompute in turn, and the chain stops once no state
        // differs.
        if (!level.isClientSide()) {
            recalculateConnections(level, pos);
        }
    }

    /** Recomputes the connection state of the conduit at {@code pos}. */
    public void refreshConnections(Level level, BlockPos pos) {
        // Unlike onPlace and neighborChanged, this entry point performs no client-side check of
        // its own.
        recalculateConnections(level, pos);
    }

    private void recalculateConnections(Level level, BlockPos pos) {
        // The state is re-read from the level so callers need not supply it; the equality check
        // uses the block actually at pos, which may be a different conduit instance than this one.
        BlockState current = level.getBlockState(pos);
        if (!(current.getBlock() instanceof NetworkConduitBlock conduit)) {
            return;
        }
        BlockState next = buildConnectionState(level, pos, current);
        // Writing only on a real change avoids redundant client syncs and keeps neighboring
        // conduits from notifying each other endlessly.
        if (!conduit.connectionStateSaysEqual(current, next)) {
            // Notify neighbors, send to clients, re-render immediately, and
            // skip neighbor shape updates.
            level.setBlock(pos, next, Block.UPDATE_NEIGHBORS | Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** Compares connection properties; subclasses may compare extra properties. */
    protected boolean connectionStateSaysEqual(BlockState a, BlockState b) {
        // Only the 13 shared properties are compared, so a subclass that changes its own
        // properties in finalizeConnectionState must override this to include them, or a change
        // confined to those properties is never written.
        return a.getValue(NORTH) == b.getValue(NORTH)
                && a.getValue(EAST) == b.getValue(EAST)
                && a.getValue(SOUTH) == b.getValue(SOUTH)
                && a.getValue(WEST) == b.getValue(WEST)
                && a.getValue(UP) == b.getValue(UP)
                && a.getValue(DOWN) == b.getValue(DOWN)
                && a.getValue(NORTH_FOREIGN) == b.getValue(NORTH_FOREIGN)
                && a.getValue(EAST_FOREIGN) == b.getValue(EAST_FOREIGN)
                && a.getValue(SOUTH_FOREIGN) == b.getValue(SOUTH_FOREIGN)
                && a.getValue(WEST_FOREIGN) == b.getValue(WEST_FOREIGN)
                && a.getValue(UP_FOREIGN) == b.getValue(UP_FOREIGN)
                && a.getValue(DOWN_FOREIGN) == b.getValue(DOWN_FOREIGN)
                && a.getValue(MULTI_ARM) == b.getValue(MULTI_ARM);
    }

    /** Subclass hook to adjust the computed state. Default: leave {@code next} unchanged. */
    protected BlockState finalizeConnectionState(Level level, BlockPos pos, BlockState previous, BlockState next) {
        // previous is the state as it was before this recompute, letting a subclass carry over or
        // compare its own values.
        return next;
    }

    private BlockState buildConnectionState(Level level, BlockPos pos, BlockState base) {
        // Each side is evaluated independently, and every call reads the neighbor's block state
        // afresh.
        boolean n = connects(level, pos, pos.relative(Direction.NORTH), Direction.NORTH);
        boolean e = connects(level, pos, pos.relative(Direction.EAST), Direction.EAST);
        boolean s = connects(level, pos, pos.relative(Direction.SOUTH), Direction.SOUTH);
        boolean w = connects(level, pos, pos.relative(Direction.WEST), Direction.WEST);
        boolean u = connects(level, pos, pos.relative(Direction.UP), Direction.UP);
        boolean d = connects(level, pos, pos.relative(Direction.DOWN), Direction.DOWN);

        // Example: north and up connected gives armCount 2, so MULTI_ARM is true; a single arm or
        // no arm gives false.
        int armCount = (n ? 1 : 0) + (e ? 1 : 0) + (s ? 1 : 0) + (w ? 1 : 0) + (u ? 1 : 0) + (d ? 1 : 0);
        boolean multiArm = armCount > 1;

        // Because of the && short-circuit, foreignNeighbor runs only for connected arms, so an
        // unconnected side is never marked foreign.
        BlockState next = base.setValue(NORTH, n)
                .setValue(EAST, e)
                .setValue(SOUTH, s)
                .setValue(WEST, w)
                .setValue(UP, u)
                .setValue(DOWN, d)
                .setValue(MULTI_ARM, multiArm)
                .setValue(NORTH_FOREIGN, n && foreignNeighbor(level, pos, Direction.NORTH))
                .setValue(EAST_FOREIGN, e && foreignNeighbor(level, pos, Direction.EAST))
                .setValue(SOUTH_FOREIGN, s && foreignNeighbor(level, pos, Direction.SOUTH))
                .setValue(WEST_FOREIGN, w && foreignNeighbor(level, pos, Direction.WEST))
                .setValue(UP_FOREIGN, u && foreignNeighbor(level, pos, Direction.UP))
                .setValue(DOWN_FOREIGN, d && foreignNeighbor(level, pos, Direction.DOWN));

        return finalizeConnectionState(level, pos, base, next);
    }

    private boolean foreignNeighbor(Level level, BlockPos pos, Direction towardNeighbor) {
        BlockPos npos = pos.relative(towardNeighbor);
        // An unloaded neighbor counts as not foreign, and its block state is never read.
        if (!level.hasChunkAt(npos)) {
            return false;
        }
        BlockState neighbor = level.getBlockState(npos);
        if (neighbor.isAir()) {
            return false;
        }
        // A connected arm is foreign when its neighbor is not the same network, for example a
        // block that was accepted only through its capability.
        return !connectsToSameNetwork(neighbor.getBlock());
    }

    /** Subclass hook deciding which blocks count as the same network. */
    protected boolean connectsToSameNetwork(Block neighborBlock) {
        // The default matches only this exact block instance, so two different conduit blocks
        // never link as one network unless a subclass widens this.
        return neighborBlock == this;
    }

    /** Public access to the same-network check for neighbor rules. */
    public boolean isSameNetworkAs(Block neighborBlock) {
        // Public wrapper exposing the protected same-network rule to other code.
        return connectsToSameNetwork(neighborBlock);
    }

    private boolean connects(Level level, BlockPos pipePos, BlockPos neighborPos, Direction directionToNeighbor) {
        // The blocked-link check comes first, so a blocked side never connects, not even to a
        // same-network conduit.
        if (ConduitConnections.isLinkBlocked(level, pipePos, directionToNeighbor)) {
            return false;
        }

        if (!level.hasChunkAt(neighborPos)) {
            return false;
        }

        BlockState neighborState = level.getBlockState(neighborPos);
        if (neighborState.isAir()) {
            return false;
        }

        // Same-network neighbors connect without any capability query.
        if (connectsToSameNetwork(neighborState.getBlock())) {
            return true;
        }

        // The capability is asked of the neighbor's face that looks back at the conduit: an arm
        // going EAST queries the neighbor's WEST side.
        Direction capabilityFace = directionToNeighbor.getOpposite();
        // Any non-null capability means the arm connects; the switch covers every Kind value.
        return switch (kind) {
            case ENERGY -> level.getCapability(Capabilities.Energy.BLOCK, neighborPos, capabilityFace) != null;
            case ITEM -> level.getCapability(Capabilities.Item.BLOCK, neighborPos, capabilityFace) != null;
            case FLUID -> level.getCapability(Capabilities.Fluid.BLOCK, neighborPos, capabilityFace) != null;
            case SOLAR -> level.getCapability(ModCapabilities.SOLAR_ENERGY, neighborPos, capabilityFace) != null;
        };
    }

    private static VoxelShape shapeFor(BlockState state) {
        // Starts from the core and unions one arm box per connected side; with no arms the shape
        // is the bare 8x8x8 core.
        VoxelShape shape = CORE;
        if (state.getValue(NORTH)) {
            shape = Shapes.or(shape, ARM_NORTH);
        }
        if (state.getValue(SOUTH)) {
            shape = Shapes.or(shape, ARM_SOUTH);
        }
        if (state.getValue(WEST)) {
            shape = Shapes.or(shape, ARM_WEST);
        }
        if (state.getValue(EAST)) {
            shape = Shapes.or(shape, ARM_EAST);
        }
        if (state.getValue(UP)) {
            shape = Shapes.or(shape, ARM_UP);
        }
        if (state.getValue(DOWN)) {
            shape = Shapes.or(shape, ARM_DOWN);
        }
        return shape;
    }

    private static VoxelShape interactionShapeFor(BlockState state) {
        // Builds on the collision shape and adds the wider hit box for each connected arm.
        VoxelShape shape = shapeFor(state);
        if (state.getValue(NORTH)) {
            shape = Shapes.or(shape, HIT_NORTH);
        }
        if (state.getValue(SOUTH)) {
            shape = Shapes.or(shape, HIT_SOUTH);
        }
        if (state.getValue(WEST)) {
            shape = Shapes.or(shape, HIT_WEST);
        }
        if (state.getValue(EAST)) {
            shape = Shapes.or(shape, HIT_EAST);
        }
        if (state.getValue(UP)) {
            shape = Shapes.or(shape, HIT_UP);
        }
        if (state.getValue(DOWN)) {
            shape = Shapes.or(shape, HIT_DOWN);
        }
        return shape;
    }

    /**
     * Maps a direction to its arm property; all six directions are covered, so the result is never
     * null.
     */
    public static BooleanProperty connectionProperty(Direction towardNeighbor) {
        return switch (towardNeighbor) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case EAST -> EAST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    public static BooleanProperty foreignProperty(Direction towardNeighbor) {
        return switch (towardNeighbor) {
            case NORTH -> NORTH_FOREIGN;
            case SOUTH -> SOUTH_FOREIGN;
            case WEST -> WEST_FOREIGN;
            case EAST -> EAST_FOREIGN;
            case UP -> UP_FOREIGN;
            case DOWN -> DOWN_FOREIGN;
        };
    }

    /**
     * Finds which connected arm the player most likely meant when interacting with the conduit.
     * Prefers the arm closest to the hit point over the raw clicked face.
     */
    @Nullable
    public static Direction resolveConnectionTowardNeighbor(BlockState state, BlockPos pos, BlockHitResult hit) {
        // Picks the connected arm whose reference point is nearest the hit location, falls back to
        // the clicked face, and returns null only when no arm is connected.
        Vec3 loc = hit.getLocation();
        // Hit point in block pixel coordinates (0..16).
        double px = (loc.x - pos.getX()) * 16.0;
        double py = (loc.y - pos.getY()) * 16.0;
        double pz = (loc.z - pos.getZ()) * 16.0;

        Direction best = null;
        double bestD2 = Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            if (!state.getValue(connectionProperty(d))) {
                continue;
            }
            // Each arm's reference point sits 5 pixels out from the block centre toward its side,
            // e.g. NORTH gives (8, 8, 3), inside ARM_NORTH near the core.
            double cx = 8.0 + d.getStepX() * 5.0;
            double cy = 8.0 + d.getStepY() * 5.0;
            double cz = 8.0 + d.getStepZ() * 5.0;
            double dx = px - cx;
            double dy = py - cy;
            double dz = pz - cz;
            double dist2 = dx * dx + dy * dy + dz * dz;
            // The comparison is strict, so on a tie the earlier direction in Direction.values()
            // order (DOWN, UP, NORTH, SOUTH, WEST, EAST) wins.
            if (dist2 < bestD2) {
                bestD2 = dist2;
                best = d;
            }
        }

        // Use the closest arm only if the hit is near enough to it.
        if (best != null && bestD2 <= 72.0) {
            // 72 is a squared distance, so near enough means within about 8.49 pixels; e.g. a hit
            // at (8, 8, 0) against the north point (8, 8, 3) gives 9 and is accepted.
            return best;
        }

        // For a far hit, the clicked face is used if it has an arm; otherwise the nearest arm is
        // returned anyway, even though it is beyond the threshold.
        Direction faceTowardPlayer = hit.getDirection();
        if (state.getValue(connectionProperty(faceTowardPlayer))) {
            return faceTowardPlayer;
        }
        return best;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Non-empty hands are left to the held item.
        if (!stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (kind != Kind.ITEM && kind != Kind.FLUID && kind != Kind.ENERGY && kind != Kind.SOLAR) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        // A null result means no arm is connected, so the default interaction applies.
        Direction towardNeighbor = resolveConnectionTowardNeighbor(state, pos, hitResult);
        if (towardNeighbor == null) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        // The hint is shown only when the block entity implements ConduitSideModeHolder.
        if (!(level.getBlockEntity(pos) instanceof ConduitSideModeHolder)) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        // The message is sent from the server only, so the player receives it once.
        if (!level.isClientSide()) {
            player.sendSystemMessage(Component.translatable(
                    "message.electrical_power.use_configurator_for_mode",
                    Component.translatable("item.electrical_power.configurator")));
        }
        // The interaction is reported as handled on both sides: SUCCESS on the client and CONSUME
        // on the server.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // These light settings and the empty occlusion shape below together mean the conduit
        // blocks no light and never darkens neighboring blocks.
        return false;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected int getLightDampening(BlockState state) {
        return 0;
    }

    @Override
    protected boolean isCollisionShapeFullBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Outline and selection use the widened hit boxes, while collision and visual shapes below
        // keep the narrow arms.
        return interactionShapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // An empty occlusion shape keeps adjacent block faces from being culled behind the partly
        // empty conduit.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return interactionShapeFor(state);
    }
}
