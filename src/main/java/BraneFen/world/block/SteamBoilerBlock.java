/*
 * Defines the boiler part of the steam generator multiblock, a box two blocks tall turned to its
 * placement facing. Outline, collision, visual and interaction shape queries all return this same
 * box, and the block blocks skylight and uses the shape for light occlusion. Clicking with a water
 * bucket tries to fill the boiler through SteamGeneratorMultiblock. Any other click, with an empty
 * hand or another item, opens the controller menu through the same helper.
 */
package BraneFen.world.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SteamBoilerBlock extends SteamMultiblockPartBlock {
    /**
     * The box runs from 0 to 32 pixels high, so it also covers the block space above the boiler.
     */
    private static final VoxelShape BOX_NORTH = Block.box(0, 0, 0, 16, 32, 16);
    /**
     * Builds one shape for each horizontal direction by rotating the north-facing box.
     */
    private static final Map<Direction, VoxelShape> BOX_BY_FACING =
            Shapes.rotateHorizontal(BOX_NORTH);

    public SteamBoilerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike the solar transformer, the facing matches the player's look direction instead of
        // its opposite. The boiler is always placed as not formed.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection())
                .setValue(FORMED, false);
    }

    private static VoxelShape shapeFor(BlockState state) {
        VoxelShape shape = BOX_BY_FACING.get(state.getValue(FACING));
        // Falls back to a full cube if the facing has no rotated shape.
        return shape != null ? shape : Shapes.block();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean useShapeForLightOcclusion(BlockState state) {
        // Light occlusion follows the two-block box, not a full cube.
        return true;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Skylight does not pass down through the boiler.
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
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state);
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return shapeFor(state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // An empty-handed click goes straight to the multiblock controller menu.
        return SteamGeneratorMultiblock.openControllerMenu(level, pos, player);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only a water bucket is handled specially; any other held item opens the controller menu
        // like an empty hand.
        if (stack.is(Items.WATER_BUCKET)) {
            return SteamGeneratorMultiblock.tryFillWaterBucket(level, pos, player, hand);
        }
        return SteamGeneratorMultiblock.openControllerMenu(level, pos, player);
    }
}
