/*
 * Lets the meter be placed only by clicking an existing V2 energy cable. The cable must pass three
 * checks in order, and each failing check returns FAIL with its own message. The checks run on
 * both sides, but only the server sends messages. On the server, the cable is replaced by the
 * meter block turned along the cable's axis. The meter's block entity then records which cable it
 * replaced, so that removing the meter later can restore that same cable.
 */
package BraneFen.item;

import BraneFen.world.block.EnergyRelayCableBlock;
import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places the energy meter only onto an existing straight energy cable, along that cable's axis.
 */
public final class EnergyRelayCableBlockItem extends BlockItem {
    public EnergyRelayCableBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState clicked = level.getBlockState(pos);
        Player player = context.getPlayer();
        if (!(clicked.getBlock() instanceof V2EnergyCableBlock)) {
            if (!level.isClientSide() && player != null) {
                player.sendSystemMessage(Component.translatable("message.electrical_power.energy_meter.place_on_straight"));
            }
            return InteractionResult.FAIL;
        }
        // A null axis means the clicked cable is not a straight segment.
        Direction.Axis axis = EnergyRelayCableBlock.axisFromStraightCable(clicked);
        if (axis == null) {
            if (!level.isClientSide() && player != null) {
                player.sendSystemMessage(Component.translatable("message.electrical_power.energy_meter.straight_only"));
            }
            return InteractionResult.FAIL;
        }
        // A further check, this time against the cable's surroundings in the level, that must also
        // pass before placement.
        if (!EnergyRelayCableBlock.isCableOnlyStraight(level, pos, clicked)) {
            if (!level.isClientSide() && player != null) {
                player.sendSystemMessage(Component.translatable("message.electrical_power.energy_meter.no_machine"));
            }
            return InteractionResult.FAIL;
        }

        // Past every check, the client predicts SUCCESS and leaves the actual replacement to the
        // server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        Block relayBlock = getBlock();
        // FAIL if this item's block is not an EnergyRelayCableBlock, since stateForAxis and the
        // record of the replaced cable both need it.
        if (relayBlock instanceof EnergyRelayCableBlock relay) {
            BlockState placed = relay.stateForAxis(axis);
            // UPDATE_ALL notifies neighbors and syncs clients. If placement fails, the item is not
            // used up.
            if (!level.setBlock(pos, placed, Block.UPDATE_ALL)) {
                return InteractionResult.FAIL;
            }
            if (level.getBlockEntity(pos) instanceof EnergyRelayCableBlockEntity meter) {
                // Records the original cable block so that removing the meter can put the same
                // cable back.
                meter.setReplacedCable(clicked.getBlock());
            }
            level.playSound(
                    null,
                    pos,
                    placed.getSoundType().getPlaceSound(),
                    SoundSource.BLOCKS,
                    1.0F,
                    0.8F + level.getRandom().nextFloat() * 0.2F);
            // One item is used up only when a player who is not in creative mode placed it; with
            // no player, the stack is left as it is.
            if (player != null && !player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }
}
