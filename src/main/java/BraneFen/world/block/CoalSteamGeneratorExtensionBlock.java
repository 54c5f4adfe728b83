/*
 * Invisible, non-occluding cell of the generator's volume that forwards menu opening and
 * water-bucket fills to the generator master. The master is resolved on each use from the position
 * stored in the cell's block entity. A missing entity, a recorded BlockPos.ZERO, or a position
 * that no longer holds a generator all yield null. On the client both interactions answer SUCCESS
 * at once and leave the outcome to the server.
 */
package BraneFen.world.block;

import BraneFen.world.blockentity.CoalSteamGeneratorBlockEntity;
import BraneFen.world.blockentity.CoalSteamGeneratorExtensionBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible cell of the coal steam generator's volume. Clicks go to the master recorded in
 * {@link CoalSteamGeneratorExtensionBlockEntity}; breaking it is handled by
 * {@link CoalSteamGeneratorMultiblock}, which takes the master down with it.
 */
public class CoalSteamGeneratorExtensionBlock extends Block implements EntityBlock {
    public CoalSteamGeneratorExtensionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CoalSteamGeneratorExtensionBlockEntity(pos, state);
    }

    @Nullable
    private static CoalSteamGeneratorBlockEntity master(Level level, BlockPos pos) {
        // BlockPos.ZERO is read as "no master recorded", so the second lookup is skipped.
        if (!(level.getBlockEntity(pos) instanceof CoalSteamGeneratorExtensionBlockEntity ext)
                || ext.getMasterPos().equals(BlockPos.ZERO)) {
            return null;
        }
        // The instanceof test gives null when the recorded position now holds some other block or
        // nothing.
        return level.getBlockEntity(ext.getMasterPos()) instanceof CoalSteamGeneratorBlockEntity gen ? gen : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The master's model draws the whole machine.
        return RenderShape.INVISIBLE;
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        // Sky light passes down through the cell as it would through air, since the block draws
        // nothing.
        return true;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        // An empty occlusion shape keeps neighbouring faces from being culled against a cell that
        // is never drawn.
        return Shapes.empty();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        CoalSteamGeneratorBlockEntity gen = master(level, pos);
        // PASS when no master is recorded or the master is gone.
        if (gen != null && player instanceof ServerPlayer serverPlayer) {
            // Opening on the master's position lets the client build the menu on the generator's
            // block entity, not on this cell.
            serverPlayer.openMenu(gen, gen.getBlockPos());
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A water bucket fills the master's tank, as on the generator itself.
        if (stack.is(Items.WATER_BUCKET)) {
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            CoalSteamGeneratorBlockEntity gen = master(level, pos);
            // When no master resolves or the tank refuses the water, handling falls through to the
            // parent.
            if (gen != null && gen.tryFillFromWaterBucket(player, hand)) {
                return InteractionResult.CONSUME;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
    }
}
