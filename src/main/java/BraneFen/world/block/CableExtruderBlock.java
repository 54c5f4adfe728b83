/*
 * Extruder block whose block entity SimpleEntityBlock builds from CableExtruderBlockEntity::new.
 * This class adds a LIT state and routes rubber buckets to the block entity's rubber tank, leaving
 * every other use to the parent.
 */
package BraneFen.world.block;

import BraneFen.registry.ModTags;
import BraneFen.world.blockentity.CableExtruderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cable extruder: coats bare cable with rubber. A rubber bucket used on it fills the rubber tank.
 */
public class CableExtruderBlock extends SimpleEntityBlock {
    /**
     * Vanilla lit property, declared in createBlockStateDefinition and false in the default state.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CableExtruderBlock(BlockBehaviour.Properties properties) {
        super(properties, CableExtruderBlockEntity::new);
        // defaultBlockState() already has LIT here because the state definition is built during
        // the Block constructor.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are added first so LIT joins them rather than replacing them.
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only rubber buckets are handled here. A refused fill falls through to the parent
        // behaviour.
        if (stack.is(ModTags.RUBBER_BUCKETS) && level.getBlockEntity(pos) instanceof CableExtruderBlockEntity extruder) {
            // The client answers SUCCESS for any rubber bucket on an extruder, before the server
            // knows whether the fill succeeds.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            if (extruder.tryFillFromRubberBucket(player, hand)) {
                return InteractionResult.CONSUME;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
