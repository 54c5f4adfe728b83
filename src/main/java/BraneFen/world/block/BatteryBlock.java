/*
 * Battery block that keeps its tier, ticks its block entity on the server, and on use opens the
 * menu of the cluster master that BatteryMultiblock.getMaster returns for the clicked position.
 * The static isBattery and tierFor test any block state without a cast.
 */
package BraneFen.world.block;

import BraneFen.world.battery.BatteryTier;
import BraneFen.world.blockentity.BatteryBlockEntity;
import BraneFen.world.blockentity.TickingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * One battery block per tier. Same-tier batteries that touch form a cluster in
 * {@link BatteryMultiblock}; using any member opens the cluster master's menu.
 */
public class BatteryBlock extends Block implements EntityBlock {
    /**
     * Set once at construction and read through tierFor; non-battery states give null there
     * instead.
     */
    private final BatteryTier tier;

    public BatteryBlock(BlockBehaviour.Properties properties, BatteryTier tier) {
        super(properties);
        this.tier = tier;
    }

    public static boolean isBattery(BlockState state) {
        return state.getBlock() instanceof BatteryBlock;
    }

    /** Null for any block that is not a battery. */
    @Nullable
    public static BatteryTier tierFor(BlockState state) {
        return state.getBlock() instanceof BatteryBlock battery ? battery.tier : null;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BatteryBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks; the ticker runs serverTick on any block entity implementing
        // TickingBlockEntity and ignores the rest.
        if (level.isClientSide()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> {
            if (be instanceof TickingBlockEntity ticking) {
                ticking.serverTick();
            }
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The client reports SUCCESS straight away; whether a menu opens is decided on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The master is looked up on every click rather than stored in this block.
        BatteryBlockEntity master = BatteryMultiblock.getMaster(level, pos);
        // The master's position goes to the client, so its menu is built on the same block entity
        // as the server's.
        if (master != null && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(master, master.getBlockPos());
            return InteractionResult.CONSUME;
        }
        // Reached when no master is found or the player is not a ServerPlayer; nothing opens.
        return InteractionResult.PASS;
    }
}
