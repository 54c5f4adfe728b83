/*
 * Client-to-server actions from the pipe face filter screen: cycling the filter mode, toggling NBT
 * matching, saving the filter to a memory card or loading it back, scrolling, and setting one
 * ghost slot. Factory methods fill the fields an action does not use with zero and an empty stack.
 * handle runs on the game thread, requires the sender to be within 8 blocks of pos and to have a
 * PipeFaceFilterMenu open, then forwards the action to that menu. Card operations and rejected
 * slot stacks are reported to the player as overlay messages.
 */
package BraneFen.network;

import BraneFen.world.menu.PipeFaceFilterMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * slot holds the ghost slot index for ACTION_SET_SLOT and the scroll row for ACTION_SCROLL; stack
 * is only read for ACTION_SET_SLOT.
 */
public record PipeFaceFilterActionPayload(BlockPos pos, int faceOrdinal, int action, int slot, ItemStack stack)
        implements CustomPacketPayload {
    /**
     * Action codes travel as plain ints; a value with no branch in handle does nothing.
     */
    public static final int ACTION_CYCLE_MODE = 0;
    public static final int ACTION_SET_SLOT = 1;
    public static final int ACTION_TOGGLE_NBT = 2;
    public static final int ACTION_SAVE_FILTER = 3;
    public static final int ACTION_LOAD_FILTER = 4;
    public static final int ACTION_SCROLL = 5;

    public static final Type<PipeFaceFilterActionPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "pipe_face_filter_action"));

    /**
     * The optional item codec is needed because most actions send an empty stack, which the plain
     * ItemStack codec refuses to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PipeFaceFilterActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, PipeFaceFilterActionPayload::pos,
                    ByteBufCodecs.VAR_INT, PipeFaceFilterActionPayload::faceOrdinal,
                    ByteBufCodecs.VAR_INT, PipeFaceFilterActionPayload::action,
                    ByteBufCodecs.VAR_INT, PipeFaceFilterActionPayload::slot,
                    ItemStack.OPTIONAL_STREAM_CODEC, PipeFaceFilterActionPayload::stack,
                    PipeFaceFilterActionPayload::new
            );

    public static PipeFaceFilterActionPayload cycleMode(BlockPos pos, Direction face) {
        return new PipeFaceFilterActionPayload(pos, face.ordinal(), ACTION_CYCLE_MODE, 0, ItemStack.EMPTY);
    }

    public static PipeFaceFilterActionPayload toggleNbt(BlockPos pos, Direction face) {
        return new PipeFaceFilterActionPayload(pos, face.ordinal(), ACTION_TOGGLE_NBT, 0, ItemStack.EMPTY);
    }

    public static PipeFaceFilterActionPayload saveFilter(BlockPos pos, Direction face) {
        return new PipeFaceFilterActionPayload(pos, face.ordinal(), ACTION_SAVE_FILTER, 0, ItemStack.EMPTY);
    }

    public static PipeFaceFilterActionPayload loadFilter(BlockPos pos, Direction face) {
        return new PipeFaceFilterActionPayload(pos, face.ordinal(), ACTION_LOAD_FILTER, 0, ItemStack.EMPTY);
    }

    /** The server's view follows the client's scroll row, so the ghost slots it syncs are the ones shown. */
    public static PipeFaceFilterActionPayload scroll(BlockPos pos, Direction face, int row) {
        return new PipeFaceFilterActionPayload(pos, face.ordinal(), ACTION_SCROLL, row, ItemStack.EMPTY);
    }

    /**
     * Only a one-item copy is sent, so a held stack of 32 arrives with count 1; an empty stack is
     * sent as ItemStack.EMPTY.
     */
    public static PipeFaceFilterActionPayload setSlot(BlockPos pos, Direction face, int slot, ItemStack stack) {
        return new PipeFaceFilterActionPayload(
                pos,
                face.ordinal(),
                ACTION_SET_SLOT,
                slot,
                stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1)
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PipeFaceFilterActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The reach here is 8 blocks, tighter than the 64 used by the machine payloads.
            // faceOrdinal is never read; the open menu decides which pipe face is edited, and pos
            // only serves the distance check.
            if (!payload.pos().closerToCenterThan(player.position(), 8.0D)) return;
            if (!(player.containerMenu instanceof PipeFaceFilterMenu menu)) return;
            if (payload.action() == ACTION_CYCLE_MODE) {
                menu.cycleFilterMode();
            } else if (payload.action() == ACTION_TOGGLE_NBT) {
                menu.toggleMatchNbt();
            } else if (payload.action() == ACTION_SAVE_FILTER) {
                // A false result from the menu selects the failure message, true the success
                // message, for both saving and loading.
                if (!menu.saveFilterToCard(player)) {
                    player.sendOverlayMessage(Component.translatable("gui.electrical_power.pipe_filter.memory_need_card"));
                } else {
                    player.sendOverlayMessage(Component.translatable("gui.electrical_power.pipe_filter.memory_saved"));
                }
            } else if (payload.action() == ACTION_LOAD_FILTER) {
                if (!menu.loadFilterFromCard(player)) {
                    player.sendOverlayMessage(Component.translatable("gui.electrical_power.pipe_filter.memory_load_fail"));
                } else {
                    player.sendOverlayMessage(Component.translatable("gui.electrical_power.pipe_filter.memory_loaded"));
                }
            } else if (payload.action() == ACTION_SCROLL) {
                // The row is passed to the menu as received.
                menu.setScrollRow(payload.slot());
            } else if (payload.action() == ACTION_SET_SLOT) {
                // Only indices 0 to 62 reach the menu; for example 63 or -1 is ignored.
                if (payload.slot() < 0 || payload.slot() >= 63) return;
                if (!menu.setGhostSlot(payload.slot(), payload.stack())) {
                    // A failed set with an empty stack stays silent; only a rejected non-empty
                    // stack gets the need_fluid message.
                    if (!payload.stack().isEmpty()) {
                        player.sendOverlayMessage(Component.translatable("gui.electrical_power.pipe_filter.need_fluid"));
                    }
                }
            }
        });
    }
}
