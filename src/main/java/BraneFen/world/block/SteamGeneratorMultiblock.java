/*
 * Detects and builds a straight-line steam generator assembly on the server side. The line is an
 * alternator, then a turbine one block away, a boiler two blocks away, and at least two brick or
 * brick-wall blocks stacked on the third cell. Place, break and neighbor-notify events call
 * refreshNear. It scans a box around the changed block for alternators and runs refreshAlternator
 * on each one, which records validity on the alternator's block entity. When the line is complete,
 * applyFormation replaces the parts with a coal steam generator that takes over the alternator's
 * state. Breaking that generator is cancelled and routed to dismantleCoalAssembly. Boiler and
 * turbine clicks are traced back to an alternator by resolveMenuOrigin.
 */
package BraneFen.world.block;

import BraneFen.registry.ModBlocks;
import BraneFen.world.blockentity.AlternatorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Alternator + turbine + boiler + 2-tall brick chimney in one straight line.
 * <p>
 * Completing the line forms a coal steam generator in the boiler's place. Breaking that generator
 * dismantles it into block items (one each of boiler/turbine/alternator and two brick walls).
 * Right-clicking a boiler or turbine opens the alternator menu.
 */
public final class SteamGeneratorMultiblock {
    /**
     * Horizontal half-width of the box scanned for alternators; with the fixed vertical range of
     * -2..2 the box is 9 x 5 x 9 = 405 positions.
     */
    private static final int SEARCH_RADIUS = 4;
    /**
     * Number of chimney blocks, counted up from chimneyBase, that must be brick for the structure
     * to count as valid.
     */
    private static final int CHIMNEY_MIN_HEIGHT = 2;

    /** Maximum number of chimney blocks removed when the assembly forms. */
    private static final int CHIMNEY_MAX_HEIGHT = 4;

    private SteamGeneratorMultiblock() {
    }

    /**
     * Selects which test matchesCell applies to a position; the alternator cell is checked
     * separately in resolveLayout.
     */
    public enum CellKind {
        BOILER,
        TURBINE,
        BRICK_WALL,
    }

    /**
     * Turbine, boiler and chimney base lie 1, 2 and 3 blocks from the alternator along
     * towardTurbine; facing is the alternator's FACING and can differ from towardTurbine.
     */
    public record StructureLayout(
        BlockPos alternatorPos,
        BlockPos turbinePos,
        BlockPos boilerPos,
        BlockPos chimneyBase,
        Direction facing,
        Direction towardTurbine
    ) {
    }

    /**
     * Alternator + turbine + boiler in a line toward {@code towardTurbine}.
     */
    private static boolean validateMachineLine(Level level, BlockPos alternatorPos, Direction facing, Direction towardTurbine) {
        // Only the turbine and boiler cells are tested here; matchesCell requires the turbine to
        // share the alternator's facing and the boiler to face the opposite way.
        return matchesCell(level, alternatorPos.relative(towardTurbine, 1), CellKind.TURBINE, facing)
            && matchesCell(level, alternatorPos.relative(towardTurbine, 2), CellKind.BOILER, facing);
    }

    /**
     * With requireChimney false only the machine line is tested, so a missing chimney still
     * passes.
     */
    private static boolean validateLine(Level level, BlockPos alternatorPos, Direction facing, Direction towardTurbine, boolean requireChimney) {
        if (!validateMachineLine(level, alternatorPos, facing, towardTurbine)) {
            return false;
        }
        if (!requireChimney) {
            return true;
        }

        // Only heights 0 and 1 above the base are required, so taller stacks also pass; formation
        // later removes up to CHIMNEY_MAX_HEIGHT of them.
        BlockPos chimneyBase = alternatorPos.relative(towardTurbine, 3);
        for (int i = 0; i < CHIMNEY_MIN_HEIGHT; i++) {
            if (!matchesCell(level, chimneyBase.above(i), CellKind.BRICK_WALL, facing)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    private static Direction findLineTowardTurbine(Level level, BlockPos alternatorPos, Direction facing, boolean requireChimney) {
        // The first horizontal direction, in Direction.Plane.HORIZONTAL order, that validates
        // wins; if two lines match around one alternator, the earlier direction is used.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (validateLine(level, alternatorPos, facing, dir, requireChimney)) {
                return dir;
            }
        }
        return null;
    }

    /**
     * Returns null when the position is not an alternator, its facing is vertical, or no
     * horizontal direction yields a valid line.
     */
    @Nullable
    public static StructureLayout resolveLayout(Level level, BlockPos alternatorPos, boolean requireChimney) {
        BlockState altState = level.getBlockState(alternatorPos);
        if (!altState.is(ModBlocks.ALTERNATOR.get())) {
            return null;
        }

        Direction facing = altState.getValue(SteamMultiblockPartBlock.FACING);
        if (!facing.getAxis().isHorizontal()) {
            return null;
        }

        Direction towardTurbine = findLineTowardTurbine(level, alternatorPos, facing, requireChimney);
        if (towardTurbine == null) {
            return null;
        }

        return new StructureLayout(
            alternatorPos,
            alternatorPos.relative(towardTurbine, 1),
            alternatorPos.relative(towardTurbine, 2),
            alternatorPos.relative(towardTurbine, 3),
            facing,
            towardTurbine
        );
    }

    public static boolean isValid(Level level, BlockPos alternatorPos) {
        return resolveLayout(level, alternatorPos, true) != null;
    }

    /**
     * machineFacing is the alternator's facing; the chimney case ignores it.
     */
    private static boolean matchesCell(Level level, BlockPos pos, CellKind kind, Direction machineFacing) {
        BlockState state = level.getBlockState(pos);
        return switch (kind) {
            case BOILER -> state.is(ModBlocks.STEAM_BOILER.get())
                && state.getValue(SteamMultiblockPartBlock.FACING) == machineFacing.getOpposite();
            case TURBINE -> state.is(ModBlocks.STEAM_TURBINE.get())
                && state.getValue(SteamMultiblockPartBlock.FACING) == machineFacing;
            // Either full bricks or brick walls count as a chimney cell.
            case BRICK_WALL -> isChimneyBlock(state);
        };
    }

    private static boolean isChimneyBlock(BlockState state) {
        return state.is(Blocks.BRICK_WALL) || state.is(Blocks.BRICKS);
    }

    public static boolean isChimneyBlockState(BlockState state) {
        return isChimneyBlock(state);
    }

    /**
     * Scans x outermost, then y, then z, and returns the first alternator hit. With several in
     * range, the one with the smallest dx, then dy, then dz wins, which is not necessarily the
     * nearest.
     */
    public static Optional<BlockPos> findAlternatorNear(Level level, BlockPos pos) {
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                    BlockPos candidate = pos.offset(dx, dy, dz);
                    if (level.getBlockState(candidate).is(ModBlocks.ALTERNATOR.get())) {
                        return Optional.of(candidate);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Runs on the server only. The valid flag is written even when the layout is null, so the
     * block entity also learns when the line breaks.
     */
    public static void refreshAlternator(Level level, BlockPos alternatorPos) {
        if (level.isClientSide()) {
            return;
        }
        if (!level.getBlockState(alternatorPos).is(ModBlocks.ALTERNATOR.get())) {
            return;
        }

        StructureLayout layout = resolveLayout(level, alternatorPos, true);
        if (level.getBlockEntity(alternatorPos) instanceof AlternatorBlockEntity be) {
            be.setStructureValid(layout != null);
        }

        if (layout != null && level.getBlockState(layout.boilerPos()).is(ModBlocks.STEAM_BOILER.get())) {
            applyFormation(level, layout);
        }
    }

    /**
     * The alternator block entity is captured before its block is removed, so
     * transferMultiblockState can still read from it. For example, with the alternator at x=0 and
     * towardTurbine east, the chimney at x=3 is stripped upward, the turbine at x=1 and the
     * alternator are removed, and the boiler cell at x=2 becomes the generator.
     */
    private static void applyFormation(Level level, StructureLayout layout) {
        if (!(level.getBlockEntity(layout.alternatorPos()) instanceof AlternatorBlockEntity alternatorBe)) {
            return;
        }

        removeChimney(level, layout.chimneyBase());
        level.removeBlock(layout.turbinePos(), false);
        level.removeBlock(layout.alternatorPos(), false);

        BlockState coalState = ModBlocks.COAL_STEAM_GENERATOR.get()
            .defaultBlockState()
            .setValue(SimpleEntityBlock.FACING, layout.facing());
        // UPDATE_ALL notifies neighbors and sends the change to clients.
        level.setBlock(layout.boilerPos(), coalState, Block.UPDATE_ALL);

        if (level.getBlockEntity(layout.boilerPos()) instanceof CoalSteamGeneratorBlockEntity coalBe) {
            CoalSteamGeneratorBlockEntity.transferMultiblockState(alternatorBe, coalBe);
            // Seen from the boiler, the former alternator cell is two steps this way.
            Direction towardAlternator = layout.towardTurbine().getOpposite();
            coalBe.configureSteamMultiblockAssembly(towardAlternator);
            CoalSteamGeneratorMultiblock.placeExtensions(level, layout.boilerPos(), layout.facing());
            refreshNeighborConduits(level, layout.boilerPos());
            refreshNeighborConduits(level, layout.boilerPos().relative(towardAlternator, 2));
            // A distance of 0 resolves to the boiler position itself.
            refreshNeighborConduits(level, layout.boilerPos().relative(towardAlternator.getOpposite(), 0));
        }
    }

    /**
     * Checks all six neighbors, including above and below, and asks each conduit block found to
     * recompute its connections.
     */
    private static void refreshNeighborConduits(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            BlockState neighborState = level.getBlockState(neighbor);
            if (neighborState.getBlock() instanceof SimpleNetworkConduitBlock conduit) {
                conduit.refreshConnections(level, neighbor);
            }
        }
    }

    /** Drops one full-block item per boiler/turbine/alternator, two brick walls per chimney. */
    public static void dropSteamAssemblyParts(Level level, BlockPos pos) {
        // All items pop at one position; the set is fixed and does not depend on how many or which
        // chimney blocks formation removed.
        Block.popResource(level, pos, new ItemStack(ModBlocks.STEAM_BOILER.get()));
        Block.popResource(level, pos, new ItemStack(ModBlocks.STEAM_TURBINE.get()));
        Block.popResource(level, pos, new ItemStack(ModBlocks.ALTERNATOR.get()));
        Block.popResource(level, pos, new ItemStack(Blocks.BRICK_WALL, 2));
    }

    /**
     * Does nothing unless the block is a coal steam generator whose entity is flagged as a steam
     * assembly. Extensions are removed first, then port extensions along the stored steam line,
     * then the generator block itself.
     */
    public static void dismantleCoalAssembly(Level level, BlockPos coalPos, @Nullable Player player) {
        BlockState state = level.getBlockState(coalPos);
        if (!state.is(ModBlocks.COAL_STEAM_GENERATOR.get())) {
            return;
        }
        if (!(level.getBlockEntity(coalPos) instanceof CoalSteamGeneratorBlockEntity coal) || !coal.isSteamMultiblockAssembly()) {
            return;
        }

        Direction facing = state.getValue(SimpleEntityBlock.FACING);
        CoalSteamGeneratorMultiblock.removeExtensions(level, coalPos, facing);
        if (coal.getSteamLineTowardAlternator() != null) {
            CoalSteamGeneratorMultiblock.removeSteamAssemblyPortExtensions(level, coalPos, coal.getSteamLineTowardAlternator());
        }
        // A null player always yields drops; a player with instabuild (creative) gets none. The
        // decision is taken before the block is removed.
        boolean dropLoot = player == null || !player.getAbilities().instabuild;
        level.removeBlock(coalPos, false);
        if (dropLoot) {
            dropSteamAssemblyParts(level, coalPos);
        }
    }

    /**
     * Stops at the first non-brick block, so blocks above a gap stay in place, and at most four
     * are removed.
     */
    private static void removeChimney(Level level, BlockPos chimneyBase) {
        for (int i = 0; i < CHIMNEY_MAX_HEIGHT; i++) {
            BlockPos pos = chimneyBase.above(i);
            if (!isChimneyBlock(level.getBlockState(pos))) {
                break;
            }
            level.removeBlock(pos, false);
        }
    }

    /**
     * The alternator from findAlternatorNear is refreshed first, then every other alternator in
     * the same box. Because both scans share the box, each alternator in range is refreshed once.
     * The checked list never holds more than that first position.
     */
    public static void refreshNear(Level level, BlockPos changed) {
        if (level.isClientSide()) {
            return;
        }

        List<BlockPos> checked = new ArrayList<>();
        findAlternatorNear(level, changed).ifPresent(pos -> {
            refreshAlternator(level, pos);
            checked.add(pos);
        });

        // An alternator that formed in the first pass is gone from the world, so this scan no
        // longer finds it.
        for (int dx = -SEARCH_RADIUS; dx <= SEARCH_RADIUS; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -SEARCH_RADIUS; dz <= SEARCH_RADIUS; dz++) {
                    BlockPos candidate = changed.offset(dx, dy, dz);
                    if (!checked.contains(candidate) && level.getBlockState(candidate).is(ModBlocks.ALTERNATOR.get())) {
                        refreshAlternator(level, candidate);
                    }
                }
            }
        }
    }

    /**
     * Filters place events: only these blocks trigger a refresh.
     */
    public static boolean isStructureBlock(BlockState state) {
        return state.is(ModBlocks.STEAM_BOILER.get())
            || state.is(ModBlocks.STEAM_TURBINE.get())
            || state.is(ModBlocks.ALTERNATOR.get())
            || isChimneyBlock(state);
    }

    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }
        if (isStructureBlock(event.getPlacedBlock())) {
            refreshNear(level, event.getPos());
        }
    }

    /**
     * A generator flagged as a steam assembly has its normal break cancelled and is dismantled
     * instead; any other break refreshes nearby alternators.
     */
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }
        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        if (state.is(ModBlocks.COAL_STEAM_GENERATOR.get())
            && level.getBlockEntity(pos) instanceof CoalSteamGeneratorBlockEntity coal
            && coal.isSteamMultiblockAssembly()) {
            // Cancel the normal break; the assembly parts are dropped instead.
            event.setCanceled(true);
            dismantleCoalAssembly(level, pos, event.getPlayer());
            return;
        }
        refreshNear(level, pos);
    }

    /**
     * Neighbor updates also refresh, so formation reacts to changes made without an entity placing
     * a block.
     */
    public static void onBlockChange(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) {
            return;
        }
        refreshNear(level, event.getPos());
    }

    /**
     * Handles only boiler and turbine clicks. The event is cancelled with the menu result unless
     * that result is PASS.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!state.is(ModBlocks.STEAM_BOILER.get()) && !state.is(ModBlocks.STEAM_TURBINE.get())) {
            return;
        }

        InteractionResult result = openControllerMenu(event.getLevel(), event.getPos(), event.getEntity());
        if (result != InteractionResult.PASS) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }

    /**
     * The client answers SUCCESS straight away. The server resolves the alternator and opens its
     * menu, sending the alternator position along with it.
     */
    public static InteractionResult openControllerMenu(Level level, BlockPos clicked, Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos origin = resolveMenuOrigin(level, clicked);
        if (origin == null || !(level.getBlockEntity(origin) instanceof AlternatorBlockEntity be)) {
            return InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(be, origin);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * The alternator is resolved on both sides, so the client returns SUCCESS only when one is
     * found. The server returns CONSUME only when the block entity accepted the bucket.
     */
    public static InteractionResult tryFillWaterBucket(Level level, BlockPos clicked, Player player, InteractionHand hand) {
        BlockPos origin = resolveMenuOrigin(level, clicked);
        if (origin == null || !(level.getBlockEntity(origin) instanceof AlternatorBlockEntity be)) {
            return InteractionResult.PASS;
        }

        if (!level.isClientSide()) {
            if (be.tryFillFromWaterBucket(player, hand)) {
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * An alternator resolves to itself. A boiler looks 2 blocks out and a turbine 1 block out in
     * each horizontal direction for an alternator whose facing matches and whose line runs back
     * through the clicked part. For example, a boiler facing west expects an alternator facing
     * east. Anything else falls back to findAlternatorNear, which may return any alternator in the
     * box.
     */
    @Nullable
    public static BlockPos resolveMenuOrigin(Level level, BlockPos clicked) {
        BlockState state = level.getBlockState(clicked);
        if (state.is(ModBlocks.ALTERNATOR.get())) {
            return clicked;
        }
        if (state.is(ModBlocks.STEAM_BOILER.get()) || state.is(ModBlocks.STEAM_TURBINE.get())) {
            Direction partFacing = state.getValue(SteamMultiblockPartBlock.FACING);
            int steps = state.is(ModBlocks.STEAM_BOILER.get()) ? 2 : 1;
            Direction machineFacing = state.is(ModBlocks.STEAM_BOILER.get()) ? partFacing.getOpposite() : partFacing;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos alternatorPos = clicked.relative(dir, steps);
                BlockState altState = level.getBlockState(alternatorPos);
                if (altState.is(ModBlocks.ALTERNATOR.get())
                    && altState.getValue(SteamMultiblockPartBlock.FACING) == machineFacing
                    && validateMachineLine(level, alternatorPos, machineFacing, dir.getOpposite())) {
                    return alternatorPos;
                }
            }
        }
        return findAlternatorNear(level, clicked).orElse(null);
    }
}
