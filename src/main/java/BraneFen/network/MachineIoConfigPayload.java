/*
 * Client-to-server request that changes a machine's per-face, per-channel IO mode or flips its
 * automatic input or output switch. The four factory methods build one payload per action and fill
 * fields that action does not use with zero. handle runs on the game thread, checks the sender,
 * distance, block entity and indices, then calls the matching MachineIoConfigurable method.
 */
package BraneFen.network;

import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineIoFaceMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * action decides which other fields count: faceOrdinal and channelIndex only for cycle and set,
 * modeOrdinal only for set.
 */
public record MachineIoConfigPayload(
        BlockPos pos,
        int faceOrdinal,
        int channelIndex,
        int action,
        int modeOrdinal
) implements CustomPacketPayload {
    /**
     * Action codes travel as plain ints; a code outside 0 to 3 passes every check in handle and
     * then changes nothing.
     */
    public static final int ACTION_CYCLE = 0;
    public static final int ACTION_SET = 1;
    public static final int ACTION_TOGGLE_AUTO_INPUT = 2;
    public static final int ACTION_TOGGLE_AUTO_OUTPUT = 3;

    public static final Type<MachineIoConfigPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "machine_io_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineIoConfigPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, MachineIoConfigPayload::pos,
                    ByteBufCodecs.VAR_INT, MachineIoConfigPayload::faceOrdinal,
                    ByteBufCodecs.VAR_INT, MachineIoConfigPayload::channelIndex,
                    ByteBufCodecs.VAR_INT, MachineIoConfigPayload::action,
                    ByteBufCodecs.VAR_INT, MachineIoConfigPayload::modeOrdinal,
                    MachineIoConfigPayload::new
            );

    public static MachineIoConfigPayload cycle(BlockPos pos, Direction face, int channelIndex) {
        return new MachineIoConfigPayload(pos, face.ordinal(), channelIndex, ACTION_CYCLE, 0);
    }

    public static MachineIoConfigPayload set(BlockPos pos, Direction face, int channelIndex, MachineIoFaceMode mode) {
        return new MachineIoConfigPayload(pos, face.ordinal(), channelIndex, ACTION_SET, mode.ordinal());
    }

    public static MachineIoConfigPayload toggleAutoInput(BlockPos pos) {
        // Toggle payloads send zeros for face, channel and mode, and handle returns before reading
        // them.
        return new MachineIoConfigPayload(pos, 0, 0, ACTION_TOGGLE_AUTO_INPUT, 0);
    }

    public static MachineIoConfigPayload toggleAutoOutput(BlockPos pos) {
        return new MachineIoConfigPayload(pos, 0, 0, ACTION_TOGGLE_AUTO_OUTPUT, 0);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MachineIoConfigPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Requests from anything but a server player, or from more than 64 blocks from the
            // block's centre, are dropped without a reply.
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!payload.pos().closerToCenterThan(player.position(), 64.0D)) return;
            BlockEntity be = player.level().getBlockEntity(payload.pos());
            // A machine with no IO channels ignores every action, the two toggles included.
            if (!(be instanceof MachineIoConfigurable machine) || machine.ioChannels().isEmpty()) return;
            // Toggles flip the server's current value instead of sending a target value, so two
            // quick requests cancel each other out.
            if (payload.action() == ACTION_TOGGLE_AUTO_INPUT) {
                machine.setAutoInputEnabled(!machine.isAutoInputEnabled());
                return;
            }
            if (payload.action() == ACTION_TOGGLE_AUTO_OUTPUT) {
                machine.setAutoOutputEnabled(!machine.isAutoOutputEnabled());
                return;
            }
            Direction[] dirs = Direction.values();
            // The face index is bounded to the six Direction constants before indexing; for
            // example 6 is dropped.
            if (payload.faceOrdinal() < 0 || payload.faceOrdinal() >= dirs.length) return;
            Direction face = dirs[payload.faceOrdinal()];
            int channel = payload.channelIndex();
            // The channel is checked against the machine's current channel list; with 3 channels
            // only 0, 1 and 2 pass.
            if (channel < 0 || channel >= machine.ioChannels().size()) return;
            if (payload.action() == ACTION_CYCLE) {
                machine.applyIoCycle(face, channel);
            } else if (payload.action() == ACTION_SET) {
                // Turning the received number into a mode is left to
                // MachineIoFaceMode.fromOrdinal.
                machine.setIoFaceMode(face, channel, MachineIoFaceMode.fromOrdinal(payload.modeOrdinal()));
            }
        });
    }
}
