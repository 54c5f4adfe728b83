package BraneFen.world.block;

import BraneFen.world.blockentity.LaserDrillControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Laser drill controller. {@link LaserDrillMultiblock} checks the structure around it and opens
 * its menu from its right-click handler; this block only ticks the controller and drops its slots
 * when broken.
 */
public class LaserDrillControllerBlock extends Block implements EntityBlock {
    public LaserDrillControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LaserDrillControllerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The controller's serverTick is not a TickingBlockEntity hook, so it is called directly.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof LaserDrillControllerBlockEntity controller) {
                controller.serverTick();
            }
        };
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level.getBlockEntity(pos) instanceof LaserDrillControllerBlockEntity controller) {
            controller.dropContents(level, pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
