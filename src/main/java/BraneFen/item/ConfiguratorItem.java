/*
 * Handles right-clicks of a configuring tool on conduits and on energy meter blocks. Clicking a
 * meter swaps it back to the plain cable it replaced and hands the meter item back to the player.
 * On a configurable conduit, the face the player aimed at is worked out from the exact click
 * point. If the block across that face is not of the same network, repeated clicks step that side
 * through AUTO, PULL and PUSH, then lock the link, and a further click unlocks it back to AUTO. If
 * the neighbor is of the same network, a click disconnects a connected edge or reconnects a locked
 * one. The client makes the same state change to predict it, while only the server path refreshes
 * neighbors and energy networks, plays sounds and messages the player.
 */
package BraneFen.item;

import BraneFen.registry.ModBlocks;
import BraneFen.world.block.ConduitConnections;
import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.NetworkConduitBlock;
import BraneFen.world.block.NetworkConduitLike;
import BraneFen.world.block.SimpleNetworkConduitBlock;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.blockentity.ConduitConnectionHolder;
import BraneFen.world.blockentity.ConduitSideMode;
import BraneFen.world.blockentity.ConduitSideModeHolder;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;
import BraneFen.world.energy.EnergyCircuitCapabilityRefresh;
import BraneFen.world.energy.EnergyNetworkEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public final class ConfiguratorItem extends Item {
    public ConfiguratorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        // Without a player there is nobody to message or refund, so the click is passed on.
        if (player == null) {
            return InteractionResult.PASS;
        }

        BlockState state = level.getBlockState(pos);
        // Tested before the conduit checks, so a meter is removed whichever of its faces was
        // clicked.
        if (state.getBlock() instanceof EnergyRelayCableBlock) {
            return removeEnergyMeter(level, pos, player);
        }
        if (!isConfigurableConduit(state)) {
            return InteractionResult.PASS;
        }

        // Carries the precise click location, not just the clicked face, into the aimed-face
        // lookup.
        BlockHitResult hit = new BlockHitResult(context.getClickLocation(), context.getClickedFace(), pos, false);
        Direction aimedFace = resolveAimedFace(pos, hit);
        if (aimedFace == null) {
            return InteractionResult.PASS;
        }

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof ConduitSideModeHolder holder)) {
            return InteractionResult.PASS;
        }

        // Comes before the ConduitConnectionHolder test, so a block that only holds side modes can
        // still cycle its foreign faces.
        if (isForeignNeighbor(state, level, pos, aimedFace)) {
            return cycleForeignFace(level, pos, state, player, holder, aimedFace);
        }

        if (!(be instanceof ConduitConnectionHolder)) {
            return InteractionResult.PASS;
        }

        BooleanProperty connectionProperty = connectionProperty(state, aimedFace);
        // A null property, for a block type connectionProperty does not handle, counts as not
        // connected.
        boolean edgeAlreadyConnected = connectionProperty != null && state.getValue(connectionProperty);
        if (edgeAlreadyConnected) {
            return toggleConnection(level, pos, aimedFace, true);
        }
        // Not connected but locked means the link was cut earlier, so this click clears the lock
        // and reconnects.
        if (ConduitConnections.isLinkLocked(level, pos, aimedFace)) {
            return toggleConnection(level, pos, aimedFace, false);
        }

        // Reached for a same-network face that is neither connected nor locked; nothing changes.
        return InteractionResult.PASS;
    }

    /**
     * A locked face is always unlocked and reset to AUTO first. Otherwise the cycle only starts on
     * an edge whose connection property is currently true.
     */
    private static InteractionResult cycleForeignFace(Level level, BlockPos pos, BlockState state, Player player, ConduitSideModeHolder holder, Direction aimedFace) {
        if (ConduitConnections.isLinkLocked(level, pos, aimedFace)) {
            // The client applies the same unlock and reset so it shows the result at once, but
            // skips the refresh and the message.
            if (level.isClientSide()) {
                ConduitConnections.setLinkLocked(level, pos, aimedFace, false);
                holder.setSideMode(aimedFace, ConduitSideMode.AUTO);
                return InteractionResult.SUCCESS;
            }
            ConduitConnections.setLinkLocked(level, pos, aimedFace, false);
            holder.setSideMode(aimedFace, ConduitSideMode.AUTO);
            afterConnectionChange(level, pos, aimedFace);
            player.sendSystemMessage(Component.translatable(translationKeyForMode(ConduitSideMode.AUTO)));
            return InteractionResult.CONSUME;
        }

        BooleanProperty connectionProperty = connectionProperty(state, aimedFace);
        // An unconnected foreign face that is not locked is left alone.
        if (connectionProperty == null || !state.getValue(connectionProperty)) {
            return InteractionResult.PASS;
        }

        ConduitSideMode current = holder.getSideMode(aimedFace);
        // The client runs the same step to predict it. The server reads the mode before stepping,
        // so both sides see the same starting mode.
        if (level.isClientSide()) {
            applyForeignCycleStep(level, pos, holder, aimedFace, current);
            return InteractionResult.SUCCESS;
        }

        ConduitSideMode next = applyForeignCycleStep(level, pos, holder, aimedFace, current);
        // Null means the step locked the link, which is handled like a disconnect: neighbors are
        // refreshed and the lower-pitched sound plays. Any other result is a plain mode change and
        // is announced by name.
        if (next == null) {
            afterConnectionChange(level, pos, aimedFace);
            playConnectionSound(level, pos, true);
        } else {
            player.sendSystemMessage(Component.translatable(translationKeyForMode(next)));
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Returns the new mode, or null when the link was locked instead. For example, AUTO becomes
     * PULL, and PULL becomes PUSH. PUSH leaves the stored mode at PUSH and sets the lock. The
     * switch has no default, so these three cases must cover every ConduitSideMode constant for it
     * to compile.
     */
    @Nullable
    private static ConduitSideMode applyForeignCycleStep(Level level, BlockPos pos, ConduitSideModeHolder holder, Direction aimedFace, ConduitSideMode current) {
        return switch (current) {
            case AUTO -> {
                holder.setSideMode(aimedFace, ConduitSideMode.PULL);
                yield ConduitSideMode.PULL;
            }
            case PULL -> {
                holder.setSideMode(aimedFace, ConduitSideMode.PUSH);
                yield ConduitSideMode.PUSH;
            }
            case PUSH -> {
                ConduitConnections.setLinkLocked(level, pos, aimedFace, true);
                yield null;
            }
        };
    }

    /**
     * A disconnect value of true sets the lock and false clears it. The client only mirrors the
     * lock, while the server also refreshes and plays the sound.
     */
    private static InteractionResult toggleConnection(Level level, BlockPos pos, Direction aimedFace, boolean disconnect) {
        if (level.isClientSide()) {
            ConduitConnections.setLinkLocked(level, pos, aimedFace, disconnect);
            return InteractionResult.SUCCESS;
        }
        ConduitConnections.setLinkLocked(level, pos, aimedFace, disconnect);
        afterConnectionChange(level, pos, aimedFace);
        playConnectionSound(level, pos, disconnect);
        return InteractionResult.CONSUME;
    }

    /**
     * Connections around the block are always refreshed. The energy network is invalidated on both
     * sides of the edge only if either end is a V2 cable, judged from the states after the change.
     */
    private static void afterConnectionChange(Level level, BlockPos pos, Direction aimedFace) {
        ConduitConnections.refreshAround(level, pos);
        BlockPos neighborPos = pos.relative(aimedFace);
        boolean cableEdge = level.getBlockState(pos).getBlock() instanceof V2EnergyCableBlock
                || level.getBlockState(neighborPos).getBlock() instanceof V2EnergyCableBlock;
        if (cableEdge) {
            EnergyNetworkEngine.invalidateAround(level, pos);
            EnergyCircuitCapabilityRefresh.scheduleAround(level, pos);
            EnergyNetworkEngine.invalidateAround(level, neighborPos);
            EnergyCircuitCapabilityRefresh.scheduleAround(level, neighborPos);
        }
    }

    /**
     * Passing a null player plays the sound to every nearby player, the clicker included. It uses
     * the block's own place sound at 0.75 pitch for a disconnect and 1.05 for a connect.
     */
    private static void playConnectionSound(Level level, BlockPos pos, boolean disconnect) {
        level.playSound(
                null,
                pos,
                level.getBlockState(pos).getSoundType().getPlaceSound(),
                SoundSource.BLOCKS,
                0.8F,
                disconnect ? 0.75F : 1.05F);
    }

    private static boolean isConfigurableConduit(BlockState state) {
        return state.getBlock() instanceof SimpleNetworkConduitBlock || state.getBlock() instanceof NetworkConduitBlock;
    }

    @Nullable
    private static Direction resolveAimedFace(BlockPos pos, BlockHitResult hit) {
        return SimpleNetworkConduitBlock.resolveAimedFaceFromHit(pos, hit);
    }

    /**
     * Returns null for any other block type, which callers read as "no connection on this face".
     */
    @Nullable
    private static BooleanProperty connectionProperty(BlockState state, Direction direction) {
        if (state.getBlock() instanceof SimpleNetworkConduitBlock) {
            return SimpleNetworkConduitBlock.connectionProperty(direction);
        }
        if (state.getBlock() instanceof NetworkConduitBlock) {
            return NetworkConduitBlock.connectionProperty(direction);
        }
        return null;
    }

    /**
     * The client returns SUCCESS without touching anything. The server puts the cable back and
     * refunds the meter.
     */
    private static InteractionResult removeEnergyMeter(Level level, BlockPos pos, Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Copper cable is the fallback when no meter block entity is found to say which cable it
        // replaced.
        Block cableBlock = ModBlocks.ENERGY_CABLE_COPPER.get();
        if (level.getBlockEntity(pos) instanceof EnergyRelayCableBlockEntity meter) {
            cableBlock = meter.resolveReplacedCable();
        }
        // Fails if the recorded block is not a V2 cable; a null result also fails this test.
        if (!(cableBlock instanceof V2EnergyCableBlock cable)) {
            return InteractionResult.FAIL;
        }

        BlockState restored = cable.defaultBlockState();
        // UPDATE_ALL notifies neighbors and sends the change to clients. If the block can't be set,
        // nothing after this runs and no meter is returned.
        if (!level.setBlock(pos, restored, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }

        // The default state is restored first, so the cable's own connections and then those of
        // each neighboring conduit are recomputed against the new block.
        cable.refreshConnections(level, pos);
        for (Direction dir : Direction.values()) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);
            if (neighborState.getBlock() instanceof SimpleNetworkConduitBlock neighborCable) {
                neighborCable.refreshConnections(level, neighborPos);
            }
        }
        // The energy network is invalidated only once the block and its connections are in their
        // final state.
        EnergyNetworkEngine.invalidateAround(level, pos);
        EnergyCircuitCapabilityRefresh.scheduleAround(level, pos);

        // The pitch is random between 0.9 and 1.1.
        level.playSound(
                null,
                pos,
                restored.getSoundType().getPlaceSound(),
                SoundSource.BLOCKS,
                1.0F,
                0.9F + level.getRandom().nextFloat() * 0.2F);

        // Players in creative mode get no meter back. If the inventory cannot take it, the meter
        // is dropped at the player instead.
        if (!player.getAbilities().instabuild) {
            ItemStack meterStack = new ItemStack(ModBlocks.ENERGY_METER.get());
            if (!player.getInventory().add(meterStack)) {
                player.drop(meterStack, false, Prediction.SERVER_ONLY);
            }
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Example: for a NetworkConduitLike block, a neighbor of the same network is not foreign. For
     * other conduits, only V2 cables and energy meters count as non-foreign.
     */
    private static boolean isForeignNeighbor(BlockState state, Level level, BlockPos pos, Direction towardNeighbor) {
        Block neighbor = level.getBlockState(pos.relative(towardNeighbor)).getBlock();
        if (state.getBlock() instanceof NetworkConduitLike conduit) {
            return !conduit.isSameNetworkAs(neighbor);
        }
        return !(neighbor instanceof V2EnergyCableBlock) && !(neighbor instanceof EnergyRelayCableBlock);
    }

    /**
     * Builds the chat key from the mode name in lower case, so PULL gives the key ending in
     * ".pull".
     */
    private static String translationKeyForMode(ConduitSideMode mode) {
        return "message.electrical_power.conduit_side_mode." + mode.name().toLowerCase();
    }
}
