/*
 * Defines the nacelle block, which faces one horizontal direction and has no block entity. Each
 * instance records its WindTier in a static map when constructed, so tierFor can find a block's
 * tier from the Block alone. Placement turns it away from the player's horizontal view, and its
 * outline and collision shapes are both the model cell at its own position for that facing. Using
 * it with an empty hand passes the click to WindTurbineInteract.openMenu.
 */
package BraneFen.world.block;

import BraneFen.world.wind.NacelleModelVoxelShapes;
import BraneFen.world.wind.WindTier;
import BraneFen.world.wind.WindTurbineInteract;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Nacelle on top of a wind turbine mast; one block per tier. The model spans several cells: this
 * block keeps its own cell, and the controller fills the others with invisible
 * {@link WindTurbineNacelleExtensionBlock}s.
 */
public class WindTurbineNacelleBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Keys are compared by identity, so a lookup only matches the exact block object that
     * registered itself. Two blocks built with the same tier each get their own entry.
     */
    private static final Map<Block, WindTier> TIERS = new IdentityHashMap<>();

    public WindTurbineNacelleBlock(BlockBehaviour.Properties properties, WindTier tier) {
        super(properties);
        // The entry is added before the block is used anywhere, so tierFor answers for every
        // constructed nacelle.
        TIERS.put(this, tier);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    /** Null for any block that is not a nacelle. */
    @Nullable
    public static WindTier tierFor(Block block) {
        return TIERS.get(block);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The rotor side faces the placing player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** This block's own cell of the model; the extensions carry the rest. */
    private static VoxelShape shapeFor(BlockState state) {
        // Offset ZERO picks the cell at this block's own position; the shape for that cell depends
        // on FACING.
        return NacelleModelVoxelShapes.cell(state.getValue(FACING), BlockPos.ZERO);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Sky light passes straight down, so the part-block model does not darken the cells below
        // it.
        return true;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same cell as the outline, so what the player can target is also what
        // blocks movement.
        return shapeFor(state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Whatever the shared handler returns is passed back unchanged.
        return WindTurbineInteract.openMenu(level, pos, player);
    }
}
