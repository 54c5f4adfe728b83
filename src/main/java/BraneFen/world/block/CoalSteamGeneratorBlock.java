/*
 * Coal-fired steam generator block that adds a LIT state to the FACING property it inherits. When
 * placed on the server, it asks CoalSteamGeneratorMultiblock to place its extension blocks using
 * the placed facing. While lit, the client emits chimney smoke in a direction taken from the block
 * entity's synced alternator direction, then from a chimney scan, then from the facing. Using a
 * water bucket on it fills the block entity's tank, and every shape query returns the same box,
 * rotated to the block's facing.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Coal-fired steam generator block.
 * <p>
 * The shape is defined for the north facing and rotated for every other
 * horizontal facing, so the hitbox follows the block's facing.
 * Rendering runs through {@link RenderShape#MODEL}.
 */
public class CoalSteamGeneratorBlock extends SimpleEntityBlock {
    /**
     * Reuses the vanilla lit property. animateTick reads it to decide whether to emit smoke at
     * all.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * North-facing (default) hitbox: a main body extending beyond the block
     * along Z plus a two-block-tall chimney column.
     */
    private static final VoxelShape BOX_NORTH = Shapes.or(
            /* main body (X 0..16, Y 0..16, Z -16..26) */
            Block.box(0, 0, -16, 16, 16, 26),
            /* chimney column (X 5..11, Y 0..32, Z 26..32) */
            Block.box(5, 0, 26, 11, 32, 32));

    /**
     * Holds one rotated copy of BOX_NORTH for each horizontal direction. shapeFor reads it by the
     * state's FACING value.
     */
    private static final Map<Direction, VoxelShape> BOX_BY_FACING = Shapes.rotateHorizontal(BOX_NORTH);

    public CoalSteamGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties, CoalSteamGeneratorBlockEntity::new);
        // New generators start unlit, whatever facing the inherited default state carries.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super keeps the inherited properties registered, including FACING, which onPlace
        // and shapeFor read. A state without a registered property throws when getValue asks for
        // it.
        super.createBlockStateDefinition(builder);
        builder.add(new Property[]{LIT});
    }

    /**
     * Client-side animation tick: while lit, spawns chimney smoke on
     * roughly one tick in three via {@link CoalSteamGeneratorParticles}.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos,
            RandomSource random) {
        if (!state.getValue(LIT)) {
            return;
        }
        if (random.nextInt(3) != 0) {
            return;
        }
        CoalSteamGeneratorParticles.spawnChimneySmoke(level, pos,
                resolveTowardAlternator(level, pos, state), random);
    }

    /**
     * Returns the BE's synced direction toward the paired alternator.
     * If there is none but the BE is part of a multiblock assembly, scans
     * the four horizontal neighbours for a chimney and returns the direction
     * that points away from it. Falls back to the block's facing.
     */
    public static Direction resolveTowardAlternator(Level level, BlockPos pos, BlockState state) {
        if (level.getBlockEntity(pos) instanceof CoalSteamGeneratorBlockEntity gen) {
            // A non-null synced direction wins outright, so the chimney scan and the facing
            // fallback are reached only when the block entity has none.
            Direction synced = gen.getSteamLineTowardAlternator();
            if (synced != null) {
                return synced;
            }
            // The chimney scan runs only for an assembled multiblock. A lone generator goes
            // straight to its facing.
            if (gen.isSteamMultiblockAssembly()) {
                Direction fromChimney = findTowardAlternatorFromChimney(level, pos);
                if (fromChimney != null) {
                    return fromChimney;
                }
            }
        }
        return state.getValue(FACING);
    }

    @Nullable
    private static Direction findTowardAlternatorFromChimney(Level level, BlockPos masterPos) {
        for (Direction candidate : Direction.Plane.HORIZONTAL) {
            // Looks one block behind each candidate direction. For example, a chimney in the west
            // neighbour makes EAST the result. If several neighbours are chimneys, the first in
            // Direction.Plane.HORIZONTAL order wins.
            if (SteamGeneratorMultiblock.isChimneyBlockState(level.getBlockState(masterPos.relative(candidate.getOpposite(), 1)))) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only the server places the extension blocks, using the facing of the newly placed state.
        if (!level.isClientSide()) {
            CoalSteamGeneratorMultiblock.placeExtensions(level, pos, state.getValue(FACING));
        }
    }

    /**
     * Fills the generator's water tank from a water bucket.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!stack.is(Items.WATER_BUCKET)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }
        if (!(level.getBlockEntity(pos) instanceof CoalSteamGeneratorBlockEntity gen)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        }
        // The client reports success without touching the tank. The fill itself happens only in
        // the server branch below.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // CONSUME is returned only when the block entity reports a fill. A refused fill falls
        // through to the default item handling.
        if (gen.tryFillFromWaterBucket(player, hand)) {
            return InteractionResult.CONSUME;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }

    private static VoxelShape shapeFor(BlockState state) {
        VoxelShape s = BOX_BY_FACING.get(state.getValue(FACING));
        // A facing with no entry in the map, such as a vertical one, gets a plain full-block shape
        // instead of null.
        return s != null ? s : Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected boolean isCollisionShapeFullBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline, collision, visual and interaction shapes are all the same box, so what the
        // player can click matches what blocks movement. That box reaches into neighbouring block
        // spaces, since the body spans Z -16 to 26.
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shapeFor(state);
    }
}
