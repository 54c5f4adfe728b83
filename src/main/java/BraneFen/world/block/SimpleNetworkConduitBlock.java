/*
 * Provides the shared block behaviour for conduits: blocks whose six side properties, plus CENTER
 * and HUB, record which neighbours they link to. Placement and neighbour updates lead to
 * recalculateConnections, which builds a new state through connects and the kind-specific
 * neighbour checks and writes it only when a bit differs. Energy conduits also schedule circuit
 * capability refreshes, and fluid conduits refresh their visual network component. The same state
 * drives shapeFor, which builds the outline, collision and visual shapes. The aiming helpers turn
 * a hit point into a face for interactions.
 */
package BraneFen.world.block;

import BraneFen.capability.ModCapabilities;
import BraneFen.network.FluidPipeVisualNetwork;
import BraneFen.registry.ModBlocks;
import BraneFen.world.BareCableShockHandler;
import BraneFen.world.blockentity.AlternatorBlockEntity;
import BraneFen.world.blockentity.BatteryBlockEntity;
import BraneFen.world.blockentity.CableExtruderBlockEntity;
import BraneFen.world.blockentity.ChemicalTreatmentChamberBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;
import BraneFen.world.blockentity.ConduitSideModeHolder;
import BraneFen.world.blockentity.CreativeEnergyGeneratorBlockEntity;
import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.blockentity.FluidPipeBlockEntity;
import BraneFen.world.blockentity.FluidPipePlacement;
import BraneFen.world.blockentity.HydraulicPressBlockEntity;
import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;
import BraneFen.world.blockentity.LithographyMachineBlockEntity;
import BraneFen.world.blockentity.SolarTransformerBlockEntity;
import BraneFen.world.blockentity.TickingBlockEntity;
import BraneFen.world.blockentity.TieredMachineBlockEntity;
import BraneFen.world.blockentity.TreeExtractorBlockEntity;
import BraneFen.world.blockentity.WindTurbineControllerBlockEntity;
import BraneFen.world.energy.EnergyCircuitCapabilityRefresh;
import BraneFen.world.wind.WindTurbineStructure;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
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
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Subclasses only supply connectsToSameNetwork and a block entity factory; kind decides which
 * capability or block entity counts as an endpoint.
 */
public abstract class SimpleNetworkConduitBlock extends Block implements EntityBlock, NetworkConduitLike {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    /**
     * CENTER and HUB are derived rather than chosen: buildConnectionState sets CENTER only with
     * zero sides and HUB only for bends and branches.
     */
    public static final BooleanProperty CENTER = BooleanProperty.create("center");
    public static final BooleanProperty HUB = BooleanProperty.create("hub");

    /**
     * Boxes are in sixteenths of a block, and CORE is the 6-unit cube at the centre (5 to 11 on
     * each axis).
     */
    private static final VoxelShape CORE = Block.box(5.0, 5.0, 5.0, 11.0, 11.0, 11.0);
    /**
     * Plain arms run from the face to the far side of the core (ARM_NORTH spans z 0 to 11), so a
     * lone arm also draws the core without CORE being added.
     */
    private static final VoxelShape ARM_NORTH = Block.box(5.0, 5.0, 0.0, 11.0, 11.0, 11.0);
    private static final VoxelShape ARM_SOUTH = Block.box(5.0, 5.0, 5.0, 11.0, 11.0, 16.0);
    private static final VoxelShape ARM_WEST = Block.box(0.0, 5.0, 5.0, 11.0, 11.0, 11.0);
    private static final VoxelShape ARM_EAST = Block.box(5.0, 5.0, 5.0, 16.0, 11.0, 11.0);
    private static final VoxelShape ARM_UP = Block.box(5.0, 5.0, 5.0, 11.0, 16.0, 11.0);
    private static final VoxelShape ARM_DOWN = Block.box(5.0, 0.0, 5.0, 11.0, 11.0, 11.0);
    /**
     * Hub arms stop at the core boundary (z 0 to 5 for north) and are always combined with CORE by
     * shapeFor.
     */
    private static final VoxelShape ARM_HUB_NORTH = Block.box(5.0, 5.0, 0.0, 11.0, 11.0, 5.0);
    private static final VoxelShape ARM_HUB_SOUTH = Block.box(5.0, 5.0, 11.0, 11.0, 11.0, 16.0);
    private static final VoxelShape ARM_HUB_WEST = Block.box(0.0, 5.0, 5.0, 5.0, 11.0, 11.0);
    private static final VoxelShape ARM_HUB_EAST = Block.box(11.0, 5.0, 5.0, 16.0, 11.0, 11.0);
    private static final VoxelShape ARM_HUB_UP = Block.box(5.0, 11.0, 5.0, 11.0, 16.0, 11.0);
    private static final VoxelShape ARM_HUB_DOWN = Block.box(5.0, 0.0, 5.0, 11.0, 5.0, 11.0);
    /**
     * Through pieces span the whole block and are used for a straight run with no hub.
     */
    private static final VoxelShape THROUGH_NS = Block.box(5.0, 5.0, 0.0, 11.0, 11.0, 16.0);
    private static final VoxelShape THROUGH_EW = Block.box(0.0, 5.0, 5.0, 16.0, 11.0, 11.0);
    private static final VoxelShape THROUGH_UD = Block.box(5.0, 0.0, 5.0, 11.0, 16.0, 11.0);
    // 연결 여부와 관계없이 여섯 면 모두에 쓰는 클릭 판정 상자
    private static final VoxelShape HIT_NORTH = Block.box(4.0, 4.0, 0.0, 12.0, 12.0, 6.5);
    private static final VoxelShape HIT_SOUTH = Block.box(4.0, 4.0, 9.5, 12.0, 12.0, 16.0);
    private static final VoxelShape HIT_WEST = Block.box(0.0, 4.0, 4.0, 6.5, 12.0, 12.0);
    private static final VoxelShape HIT_EAST = Block.box(9.5, 4.0, 4.0, 16.0, 12.0, 12.0);
    private static final VoxelShape HIT_UP = Block.box(4.0, 9.5, 4.0, 12.0, 16.0, 12.0);
    private static final VoxelShape HIT_DOWN = Block.box(4.0, 0.0, 4.0, 12.0, 6.5, 12.0);
    /**
     * Selects the neighbour rules in connects and the extra work done on placement and
     * recalculation.
     */
    private final NetworkConduitBlock.Kind kind;
    /**
     * Builds the block entity for newBlockEntity, so each subclass supplies its own entity type.
     */
    private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

    protected SimpleNetworkConduitBlock(BlockBehaviour.Properties properties, NetworkConduitBlock.Kind kind, BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        super(properties);
        this.kind = kind;
        this.factory = factory;
        // CENTER true with no sides matches what pipeNeedsCenter gives for zero connections, so an
        // unconnected conduit needs no state change on its first recalculation.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(NORTH, false)
                .setValue(EAST, false)
                .setValue(SOUTH, false)
                .setValue(WEST, false)
                .setValue(UP, false)
                .setValue(DOWN, false)
                .setValue(CENTER, true)
                .setValue(HUB, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // All eight properties must be registered here because buildConnectionState, shapeFor and
        // connectionStateSaysEqual read or set each of them, and getValue or setValue on an
        // unregistered property throws.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN, CENTER, HUB);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.factory.apply(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // No ticker on the client, so serverTick only ever runs on the server.
        if (level.isClientSide()) {
            return null;
        }

        // The same ticker is returned for any block entity type; the instanceof check alone
        // decides whether the entity ticks.
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof TickingBlockEntity tickingBlockEntity) {
                tickingBlockEntity.serverTick();
            }
        };
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The oldState test skips runs where setBlock swaps one state of this block for another,
        // as recalculateConnections does, so only a real placement does this work.
        if (!oldState.is(state.getBlock()) && !level.isClientSide() && level instanceof ServerLevel serverLevel) {
            if (this.kind == NetworkConduitBlock.Kind.FLUID) {
                // For fluid conduits the pending fluid and anchor are read from FluidPipePlacement
                // and passed to inheritFromPlacementAnchor; with no anchor nothing is inherited.
                FluidStack pendingFluid = FluidPipePlacement.peekPendingFluid();
                BlockPos anchor = FluidPipePlacement.peekAnchor();
                if (anchor != null) {
                    FluidPipeBlockEntity.inheritFromPlacementAnchor(serverLevel, pos, anchor, pendingFluid);
                }
            }
            // When FluidPipePlacement reports this exact position as the placed one, the
            // connection recalculation is skipped here; any other position, or none, recalculates.
            BlockPos placing = FluidPipePlacement.peekPlacedPos();
            if (placing == null || !placing.equals(pos)) {
                recalculateConnections(level, pos);
            }
            // Energy conduits also queue a deferred refresh of nearby cable links and circuit
            // capabilities.
            if (this.kind == NetworkConduitBlock.Kind.ENERGY) {
                scheduleEnergyConnectionRefresh(serverLevel, pos);
            }
        }
    }

    private static void scheduleEnergyConnectionRefresh(ServerLevel level, BlockPos pos) {
        // execute runs the work as a later server task instead of inside onPlace; the chunk check
        // drops it if the position is no longer loaded by then.
        level.getServer().execute(() -> {
            if (!level.hasChunkAt(pos)) {
                return;
            }
            refreshEnergyConnectionsAround(level, pos);
            EnergyCircuitCapabilityRefresh.scheduleAround(level, pos);
        });
    }

    /** deferred된 전선끼리 연결 상태를 현재 이웃 기준으로 다시 맞춤 */
    public static void refreshEnergyConnectionsAt(Level level, BlockPos pos) {
        // Client levels and unloaded positions are ignored, so this never loads a chunk or changes
        // client-side state.
        if (level.isClientSide() || !level.hasChunkAt(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        if (!(block instanceof SimpleNetworkConduitBlock conduit)) {
            return;
        }
        // Only these two cable types are refreshed, and through the connections-only path, so this
        // refresh does not queue further circuit refreshes.
        if (block instanceof V2EnergyCableBlock || block instanceof EnergyRelayCableBlock) {
            conduit.recalculateConnectionsOnly(level, pos);
        }
    }

    /**
     * Covers seven positions: the origin and each of its six neighbours.
     */
    public static void refreshEnergyConnectionsAround(Level level, BlockPos origin) {
        refreshEnergyConnectionsAt(level, origin);
        for (Direction direction : Direction.values()) {
            refreshEnergyConnectionsAt(level, origin.relative(direction));
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        // Connections are only recomputed on the server; clients receive the new state through
        // setBlock's UPDATE_CLIENTS flag.
        if (!level.isClientSide()) {
            recalculateConnections(level, pos);
        }
    }

    private void recalculateConnections(Level level, BlockPos pos) {
        recalculateConnections(level, pos, false);
    }

    /** 연결 상태만 다시 계산하고 액체 망 갱신·에너지 회로 갱신 예약은 하지 않음 */
    public void recalculateConnectionsOnly(Level level, BlockPos pos) {
        recalculateConnections(level, pos, true);
    }

    /**
     * With connectionsOnly true, only the side bits are updated: no energy circuit scheduling and
     * no fluid network refresh.
     */
    private void recalculateConnections(Level level, BlockPos pos, boolean connectionsOnly) {
        BlockState current = level.getBlockState(pos);
        // Re-reads the block at pos because the caller's state may be stale or the block may
        // already have been replaced.
        if (!(current.getBlock() instanceof SimpleNetworkConduitBlock conduit)) {
            return;
        }

        BlockState next = buildConnectionState(level, pos, current);
        // Only the eight connection bits are compared, so other properties a subclass keeps in
        // base do not cause a write.
        boolean stateChanged = !conduit.connectionStateSaysEqual(current, next);
        // The energy circuit refresh is scheduled even when no bit changed, unless the caller
        // asked for connections only.
        if (!level.isClientSide() && this.kind == NetworkConduitBlock.Kind.ENERGY && !connectionsOnly) {
            EnergyCircuitCapabilityRefresh.scheduleAround(level, pos);
        }
        // Writing only on change is what ends the chain of updates: UPDATE_NEIGHBORS makes each
        // neighbouring conduit run neighborChanged, and a neighbour whose bits already match
        // writes nothing.
        if (stateChanged) {
            // When the fluid network may not be changed right now, the method returns before
            // writing, which also skips the fluid refresh below.
            if (level instanceof ServerLevel serverLevel
                    && !FluidPipeVisualNetwork.canMutateNetwork(serverLevel)) {
                return;
            }
            // 재계산/브로드캐스트 중복을 줄이기 위해 상태 변경 시에만 넣어줌
            level.setBlock(pos, next, Block.UPDATE_NEIGHBORS | Block.UPDATE_CLIENTS | Block.UPDATE_IMMEDIATE | Block.UPDATE_KNOWN_SHAPE);
            if (!level.isClientSide()) {
                // 이웃 캡/직접 노출 캐시 갱신
                level.invalidateCapabilities(pos);
            }
        }

        // 액체 파이프: 연결 상태가 바뀌지 않았어도 망 구성 요소를 갱신
        if (!connectionsOnly
                && this.kind == NetworkConduitBlock.Kind.FLUID
                && level instanceof ServerLevel serverLevel
                && FluidPipeVisualNetwork.canMutateNetwork(serverLevel)
                && !FluidPipeVisualNetwork.isRefreshing()) {
            // The isRefreshing check stops a component refresh from being started while another
            // one is in progress.
            FluidPipeVisualNetwork.refreshComponent(serverLevel, pos);
        }
    }

    /**
     * 연결 비트(여섯 방향과 CENTER·HUB)가 모두 같으면 true.
     */
    protected boolean connectionStateSaysEqual(BlockState a, BlockState b) {
        return a.getValue(NORTH) == b.getValue(NORTH)
                && a.getValue(EAST) == b.getValue(EAST)
                && a.getValue(SOUTH) == b.getValue(SOUTH)
                && a.getValue(WEST) == b.getValue(WEST)
                && a.getValue(UP) == b.getValue(UP)
                && a.getValue(DOWN) == b.getValue(DOWN)
                && a.getValue(CENTER) == b.getValue(CENTER)
                && a.getValue(HUB) == b.getValue(HUB);
    }

    static int connectionCount(boolean north, boolean east, boolean south, boolean west, boolean up, boolean down) {
        // Counts the set sides; for example north, east and up give 3.
        return (north ? 1 : 0) + (east ? 1 : 0) + (south ? 1 : 0) + (west ? 1 : 0) + (up ? 1 : 0) + (down ? 1 : 0);
    }

    /** 마주보는 한 쌍의 면만 연결된 직선 배관인지 판정. */
    public static boolean isStraightThrough(boolean north, boolean east, boolean south, boolean west, boolean up, boolean down) {
        // True only for exactly one opposite pair: north and south alone gives true, while north,
        // south and up gives false because up is also set.
        return (north && south && !east && !west && !up && !down)
                || (east && west && !north && !south && !up && !down)
                || (up && down && !north && !south && !east && !west);
    }

    /**
     * 블록 중심 {@code CENTER} 판정. 연결이 하나도 없을 때만 켬;
     * 허브는 {@link #pipeNeedsHub}로 따로 판정.
     */
    public static boolean pipeNeedsCenter(boolean north, boolean east, boolean south, boolean west, boolean up, boolean down) {
        // True only with no connections, which is the one case where CENTER draws the bare core.
        return connectionCount(north, east, south, west, up, down) == 0;
    }

    /**
     * 연결이 2개 이상이고 직선이 아닌(꺾임·분기) 형태에서 중심 허브를 켜는지.
     * 미접속(0개)에서는 {@link #pipeNeedsCenter}로 처리.
     */
    public static boolean pipeNeedsHub(boolean north, boolean east, boolean south, boolean west, boolean up, boolean down) {
        // Zero or one side needs no hub; north and east gives count 2 and not straight, so true;
        // north and south gives false; north, south and east gives true.
        int count = connectionCount(north, east, south, west, up, down);
        if (count <= 1) {
            return false;
        }
        // 직선 직배관은 허브 없이 통과
        return !isStraightThrough(north, east, south, west, up, down);
    }

    /** 배치된 배관 상태가 꺾임/분기인지. */
    public static boolean isJunctionState(BlockState state) {
        // Non-conduit states are never junctions, which also avoids reading side properties they
        // may not have.
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock)) {
            return false;
        }
        return pipeNeedsHub(
                state.getValue(NORTH),
                state.getValue(EAST),
                state.getValue(SOUTH),
                state.getValue(WEST),
                state.getValue(UP),
                state.getValue(DOWN));
    }

    /**
     * Each side is tested with connects, then CENTER and HUB are derived from the six results;
     * every other property of base is kept as it is.
     */
    protected BlockState buildConnectionState(Level level, BlockPos pos, BlockState base) {
        boolean north = connects(level, pos, pos.relative(Direction.NORTH), Direction.NORTH);
        boolean east = connects(level, pos, pos.relative(Direction.EAST), Direction.EAST);
        boolean south = connects(level, pos, pos.relative(Direction.SOUTH), Direction.SOUTH);
        boolean west = connects(level, pos, pos.relative(Direction.WEST), Direction.WEST);
        boolean up = connects(level, pos, pos.relative(Direction.UP), Direction.UP);
        boolean down = connects(level, pos, pos.relative(Direction.DOWN), Direction.DOWN);

        return base
                .setValue(NORTH, north)
                .setValue(EAST, east)
                .setValue(SOUTH, south)
                .setValue(WEST, west)
                .setValue(UP, up)
                .setValue(DOWN, down)
                .setValue(CENTER, pipeNeedsCenter(north, east, south, west, up, down))
                .setValue(HUB, pipeNeedsHub(north, east, south, west, up, down));
    }

    /**
     * Decides whether a neighbouring block is a conduit of the same network, which connects checks
     * before any capability lookup.
     */
    protected abstract boolean connectsToSameNetwork(Block neighborBlock);

    /**
     * 같은 네트워크 종류(파이프↔파이프)만 해당 — capability로 말단에 연결되는 경로에는 적용되지 않음.
     */
    protected boolean allowsPipeToPipeConnection(Level level, BlockPos pos, BlockPos neighborPos, Direction directionToNeighbor) {
        // Default lets every same-network neighbour link; subclasses can refuse particular
        // pipe-to-pipe links without affecting endpoints.
        return true;
    }

    public void refreshConnections(Level level, BlockPos pos) {
        // Public entry that runs the full recalculation, including energy scheduling and the fluid
        // refresh, unlike recalculateConnectionsOnly.
        recalculateConnections(level, pos);
    }

    @Override
    public boolean isSameNetworkAs(Block neighborBlock) {
        // Exposes the subclass's same-network test through NetworkConduitLike.
        return connectsToSameNetwork(neighborBlock);
    }

    protected boolean connects(Level level, BlockPos pipePos, BlockPos neighborPos, Direction directionToNeighbor) {
        // A blocked link wins over every other rule, so even a same-network neighbour stays
        // unlinked.
        if (ConduitConnections.isLinkBlocked(level, pipePos, directionToNeighbor)) {
            return false;
        }
        // Unloaded neighbours count as unconnected instead of being read, so the check never loads
        // a chunk.
        if (!level.hasChunkAt(neighborPos)) {
            return false;
        }

        BlockState neighborState = level.getBlockState(neighborPos);
        // The wind turbine test comes before the air test, so an energy conduit can link toward a
        // position that is currently air when WindTurbineStructure allows it.
        if (this.kind == NetworkConduitBlock.Kind.ENERGY
                && WindTurbineStructure.connectsToWindTurbine(level, pipePos, neighborPos, directionToNeighbor)) {
            return true;
        }
        if (neighborState.isAir()) {
            return false;
        }

        // Same-network neighbours skip the capability lookups; only allowsPipeToPipeConnection can
        // still refuse them.
        if (connectsToSameNetwork(neighborState.getBlock())) {
            return allowsPipeToPipeConnection(level, pipePos, neighborPos, directionToNeighbor);
        }

        // Capabilities are queried on the neighbour's side that touches the conduit: linking EAST
        // asks the neighbour for its WEST face.
        Direction capabilityFace = directionToNeighbor.getOpposite();
        return switch (this.kind) {
            case ENERGY -> connectsToEnergyNeighbor(level, neighborPos, capabilityFace);
            case ITEM -> level.getCapability(Capabilities.Item.BLOCK, neighborPos, capabilityFace) != null;
            case FLUID -> level.getCapability(Capabilities.Fluid.BLOCK, neighborPos, capabilityFace) != null;
            case SOLAR -> level.getCapability(ModCapabilities.SOLAR_ENERGY, neighborPos, capabilityFace) != null;
        };
    }

    private static boolean connectsToEnergyNeighbor(Level level, BlockPos neighborPos, Direction capabilityFace) {
        // 중계 전선은 이웃으로 연결하지 않음
        if (level.getBlockState(neighborPos).getBlock() instanceof EnergyRelayCableBlock) {
            return false;
        }

        BlockState neighborState = level.getBlockState(neighborPos);
        // A turbine controller entity connects before the mast checks below are reached.
        if (level.getBlockEntity(neighborPos) instanceof WindTurbineControllerBlockEntity) {
            return true;
        }
        // Mast extensions never link; plain mast blocks link only when they hold a controller
        // entity.
        if (neighborState.is(ModBlocks.WIND_TURBINE_MAST_EXTENSION.get())) {
            return false;
        }
        if (neighborState.getBlock() instanceof WindTurbineMastBlock) {
            return level.getBlockEntity(neighborPos) instanceof WindTurbineControllerBlockEntity;
        }

        BlockEntity be = level.getBlockEntity(neighborPos);
        // These block entities link on any side, with no capability lookup.
        if (be instanceof BatteryBlockEntity
                || be instanceof CreativeEnergyGeneratorBlockEntity
                || be instanceof CoalSteamGeneratorBlockEntity
                || be instanceof CoalSteamGeneratorExtensionBlockEntity
                || be instanceof AlternatorBlockEntity
                || be instanceof SolarTransformerBlockEntity
                || be instanceof EnergyMonitorBlockEntity
                || be instanceof TieredMachineBlockEntity
                || be instanceof LithographyMachineBlockEntity
                || be instanceof HydraulicPressBlockEntity
                || be instanceof ChemicalTreatmentChamberBlockEntity
                || be instanceof CableExtruderBlockEntity
                || be instanceof LaserDrillControllerBlockEntity
                || be instanceof TreeExtractorBlockEntity
                || be instanceof WindTurbineControllerBlockEntity) {
            return true;
        }

        // 그 외 블록은 해당 면에 에너지 capability가 있으면 연결
        return level.getCapability(Capabilities.Energy.BLOCK, neighborPos, capabilityFace) != null;
    }

    /** 연결 상태에 맞는 배관 모양 */
    private static VoxelShape shapeFor(BlockState state) {
        boolean north = state.getValue(NORTH);
        boolean east = state.getValue(EAST);
        boolean south = state.getValue(SOUTH);
        boolean west = state.getValue(WEST);
        boolean up = state.getValue(UP);
        boolean down = state.getValue(DOWN);
        boolean hub = state.getValue(HUB);
        // Starts empty and unions in the core and one piece per axis.
        VoxelShape shape = Shapes.empty();

        // The core is drawn for an unconnected conduit or a hub; plain arms and through pieces
        // already cover the centre otherwise.
        if (state.getValue(CENTER) || hub) {
            shape = Shapes.or(shape, CORE);
        }

        // With a hub, hub-length arms are used and through pieces are not, since CORE fills the
        // middle; example: north and east give CORE plus ARM_HUB_NORTH and ARM_HUB_EAST, while
        // north and south alone give THROUGH_NS.
        shape = addAxisShape(shape, north, south, hub ? ARM_HUB_NORTH : ARM_NORTH, hub ? ARM_HUB_SOUTH : ARM_SOUTH, THROUGH_NS, !hub);
        shape = addAxisShape(shape, west, east, hub ? ARM_HUB_WEST : ARM_WEST, hub ? ARM_HUB_EAST : ARM_EAST, THROUGH_EW, !hub);
        shape = addAxisShape(shape, down, up, hub ? ARM_HUB_DOWN : ARM_DOWN, hub ? ARM_HUB_UP : ARM_UP, THROUGH_UD, !hub);

        return shape;
    }

    private static VoxelShape addAxisShape(VoxelShape shape, boolean negative, boolean positive, VoxelShape armNegative, VoxelShape armPositive, VoxelShape through, boolean allowThrough) {
        // Both ends of one axis give either the full through piece or, when through is not
        // allowed, the two separate arms.
        if (negative && positive) {
            return Shapes.or(shape, allowThrough ? through : Shapes.or(armNegative, armPositive));
        }
        if (negative) {
            shape = Shapes.or(shape, armNegative);
        }
        if (positive) {
            shape = Shapes.or(shape, armPositive);
        }
        return shape;
    }

    public static boolean interactionContains(BlockGetter level, BlockPos pos, Vec3 point) {
        BlockState state = level.getBlockState(pos);
        // Non-conduit blocks and an empty shape report no hit.
        if (!(state.getBlock() instanceof SimpleNetworkConduitBlock))
            return false;
        VoxelShape shape = ((SimpleNetworkConduitBlock) state.getBlock()).getInteractionShape(state, level, pos);
        if (shape.isEmpty())
            return false;
        double localX = point.x - pos.getX(), localY = point.y - pos.getY(), localZ = point.z - pos.getZ();
        // The test is against each individual box of the interaction shape, not their overall
        // bounds. The point is converted to block-local units (0 to 1) to match the shape.
        return shape.toAabbs().stream().anyMatch(box -> box.contains(localX, localY, localZ));
    }

    private static VoxelShape interactionShapeFor(BlockState state) {
        // All six hit boxes are always added, so a face with no connection can still be clicked
        // and aimed at.
        return Shapes.or(shapeFor(state), HIT_NORTH, HIT_SOUTH, HIT_EAST, HIT_WEST, HIT_UP, HIT_DOWN);
    }

    public static BooleanProperty connectionProperty(Direction towardNeighbor) {
        // Delegates to NetworkConduitBlock so both conduit classes map a direction to the same
        // property.
        return NetworkConduitBlock.connectionProperty(towardNeighbor);
    }

    /**
     * 클릭 위치에서 가장 가까운 면 지점(중심에서 5픽셀)의 방향.
     * 제곱 거리가 72를 넘으면 맞은 면의 방향을 사용.
     */
    @Nullable
    public static Direction resolveAimedFaceFromHit(BlockPos pos, BlockHitResult hit) {
        var loc = hit.getLocation();
        // Converts the hit to block-local sixteenths, the same units as the shape boxes.
        double px = (loc.x - pos.getX()) * 16.0, py = (loc.y - pos.getY()) * 16.0, pz = (loc.z - pos.getZ()) * 16.0;
        Direction best = null;
        double bestD2 = Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            // Each face's target point sits 5 units from the centre toward that face; the north
            // point is (8, 8, 3).
            double cx = 8 + 5.0 * d.getStepX(), cy = 8 + 5.0 * d.getStepY(), cz = 8 + 5.0 * d.getStepZ();
            double dx = px - cx, dy = py - cy, dz = pz - cz;
            double d2 = dx * dx + dy * dy + dz * dz;
            // Strict less-than keeps the earlier direction in Direction.values() order on a tie.
            if (d2 < bestD2) {
                bestD2 = d2;
                best = d;
            }
        }
        // 72 is a radius of about 8.5 units; a hit at (8, 8, 0) is 9 from the north point and
        // picks NORTH, while a hit at corner (0, 0, 0) is 137 from the nearest points and falls
        // back to the hit face.
        if (best != null && bestD2 <= 72) {
            return best;
        }
        return hit.getDirection();
    }

    /** 제곱 픽셀 거리(블록 모델 16단위): 해당 축에 대한 {@link #resolveAimedFaceFromHit}와 동일한 near 스코어 */
    public static double aimedFaceDistanceSq(BlockPos pos, BlockHitResult hit, Direction face) {
        var loc = hit.getLocation();
        // Uses the same block-local sixteenths as resolveAimedFaceFromHit, so callers can compare
        // a face's score against the 72 threshold.
        double px = (loc.x - pos.getX()) * 16.0, py = (loc.y - pos.getY()) * 16.0, pz = (loc.z - pos.getZ()) * 16.0;
        // Computes the target point for the given face only, so unlike resolveAimedFaceFromHit no
        // direction is chosen.
        double cx = 8 + 5.0 * face.getStepX(), cy = 8 + 5.0 * face.getStepY(), cz = 8 + 5.0 * face.getStepZ();
        double dx = px - cx, dy = py - cy, dz = pz - cz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** 이미 연결된 면 중 클릭 위치에 가장 가까운 쪽; 멀면 맞은 면이 연결돼 있을 때 그 방향. */
    @Nullable
    public static Direction resolveConnectionTowardNeighbor(BlockState state, BlockPos pos, BlockHitResult hit) {
        var loc = hit.getLocation();
        double px = (loc.x - pos.getX()) * 16.0, py = (loc.y - pos.getY()) * 16.0, pz = (loc.z - pos.getZ()) * 16.0;
        Direction best = null;
        double bestD2 = Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            // Only connected sides are candidates, so the result always names a linked side or is
            // null.
            if (!state.getValue(connectionProperty(d))) {
                continue;
            }
            double cx = 8 + 5.0 * d.getStepX(), cy = 8 + 5.0 * d.getStepY(), cz = 8 + 5.0 * d.getStepZ();
            double dx = px - cx, dy = py - cy, dz = pz - cz;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 < bestD2) {
                bestD2 = d2;
                best = d;
            }
        }
        // Same 72 threshold as resolveAimedFaceFromHit, applied only to connected sides.
        if (best != null && bestD2 <= 72) {
            return best;
        }
        
        // When the nearest connected side is far, the hit face is preferred if it is connected.
        Direction faceTowardPlayer = hit.getDirection();
        if (state.getValue(connectionProperty(faceTowardPlayer))) {
            return faceTowardPlayer;
        }
        // Otherwise the far nearest connected side is returned, or null when no side is connected.
        return best;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A held item gives PASS, so only an empty hand reaches the base handling and, through it,
        // the filter menu or configurator message.
        if (!stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Item and fluid conduits first try to open the face filter menu; a non-null result ends
        // the interaction.
        if (this.kind == NetworkConduitBlock.Kind.ITEM || this.kind == NetworkConduitBlock.Kind.FLUID) {
            InteractionResult filter = PipeFaceFilterInteract.tryOpenFilterMenu(state, level, pos, player, hitResult);
            if (filter != null) {
                return filter;
            }
        }
        Direction towardNeighbor = resolveConnectionTowardNeighbor(state, pos, hitResult);
        // With no connected side chosen, the click falls back to the default behaviour.
        if (towardNeighbor == null) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        
        // Only conduits whose block entity holds side modes show the configurator hint.
        if (!(level.getBlockEntity(pos) instanceof ConduitSideModeHolder)) {
            return super.useWithoutItem(state, level, pos, player, hitResult);
        }
        // The message is sent only from the server, so the player sees it once.
        if (!level.isClientSide()) {
            player.sendSystemMessage(
                    Component.translatable("message.electrical_power.use_configurator_for_mode", Component.translatable("item.electrical_power.configurator")));
        }
        // SUCCESS on the client and CONSUME on the server mark the click as handled on both sides.
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // The thin conduit shape is not used for light occlusion, so it never darkens neighbouring
        // faces.
        return false;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Skylight passes down through the block as if it were open air.
        return true;
    }

    @Override
    protected int getLightDampening(BlockState state) {
        // Zero dampening means light loses nothing extra when passing through.
        return 0;
    }

    @Override
    protected boolean isCollisionShapeFullBlock(BlockState state, BlockGetter level, BlockPos pos) {
        // The collision shape is never a full cube, whatever sides are connected.
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getEntityInsideCollisionShape(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Bare cables use the larger interaction shape for entity contact, so touching any hit
        // box, not only the drawn arms, counts as being inside.
        if (ModBlocks.isBareCable(this)) {
            return interactionShapeFor(state);
        }
        return super.getEntityInsideCollisionShape(state, level, pos, entity);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (ModBlocks.isBareCable(this)) {
            // Bare cables shock the entity and return without the base inside-block effects.
            BareCableShockHandler.shock(entity, level);
            return;
        }
        super.entityInside(state, level, pos, entity, effectApplier, isPrecise);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // An empty occlusion shape means neighbouring block faces are never culled against a
        // conduit.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Clicks use the enlarged shape, which matches the test in interactionContains.
        return interactionShapeFor(state);
    }
}
