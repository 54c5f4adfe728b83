/*
 * Tank block whose 0..6 FILL_LEVEL state shows how full its block entity is, and which fills an
 * empty bucket used on it through that entity. fillLevelFromAmount maps a tank amount to the state
 * value.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.TreeExtractorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class TreeExtractorBlock extends SimpleEntityBlock {
    /** Six visual fill steps; the full tank uses the last frame. */
    public static final int FILL_LEVEL_MAX = 6;
    public static final IntegerProperty FILL_LEVEL = IntegerProperty.create("fill_level", 0, FILL_LEVEL_MAX);

    public TreeExtractorBlock(BlockBehaviour.Properties properties) {
        super(properties, TreeExtractorBlockEntity::new);
        registerDefaultState(defaultBlockState().setValue(FILL_LEVEL, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FILL_LEVEL);
    }

    /**
     * Rounds up, so any non-empty tank shows at least frame 1. For example, 1 of 1000 mB gives
     * ceil(0.006) = 1, and 834 gives ceil(5.004) = 6. Non-positive input gives 0, and amounts over
     * capacity are capped at 6.
     */
    public static int fillLevelFromAmount(int amountMb, int capacityMb) {
        if (amountMb <= 0 || capacityMb <= 0) {
            return 0;
        }
        int level = (int) Math.ceil(amountMb * (double) FILL_LEVEL_MAX / capacityMb);
        return Math.min(FILL_LEVEL_MAX, Math.max(1, level));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only an empty bucket is handled. The client reports SUCCESS without checking, and a
        // failed server-side fill falls through to the parent behavior.
        if (stack.is(Items.BUCKET) && level.getBlockEntity(pos) instanceof TreeExtractorBlockEntity extractor) {
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            if (extractor.tryFillEmptyBucket(player, hand)) {
                return InteractionResult.CONSUME;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
