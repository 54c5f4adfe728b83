/*
 * Lithography machine block. Its block entity comes from the factory passed to
 * BlockbenchMachineBlock, and the block adds a LIT flag that starts false. A water bucket used on
 * it is routed to the block entity's tank fill on the server; a refused fill falls back to the
 * parent's item handling.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.LithographyMachineBlockEntity;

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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Lithography machine. Its model does not fill the cube, and its renderer reads {@link #FACING}.
 * A water bucket used on it fills the water tank.
 */
public class LithographyMachineBlock extends BlockbenchMachineBlock {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public LithographyMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, LithographyMachineBlockEntity::new);
        // The default state is built from the parent's default, so the parent's own property
        // values are kept and only LIT is set.
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The parent's properties are registered first and LIT is added on top. Without LIT
        // registered here, the setValue call in the constructor would throw.
        super.createBlockStateDefinition(builder);
        builder.add(LIT);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Only water buckets are handled here. A refused fill falls through to the parent
        // behaviour.
        if (stack.is(Items.WATER_BUCKET) && level.getBlockEntity(pos) instanceof LithographyMachineBlockEntity machine) {
            if (level.isClientSide()) {
                // The client answers SUCCESS without changing the tank; the fill itself happens
                // only on the server.
                return InteractionResult.SUCCESS;
            }
            // The player and hand are passed so the block entity can act on the held bucket. False
            // means the fill was refused, and the code falls through.
            if (machine.tryFillFromWaterBucket(player, hand)) {
                return InteractionResult.CONSUME;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
