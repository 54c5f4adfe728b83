/*
 * Client-to-server request that sets a machine's redstone mode. set encodes the mode as its enum
 * ordinal, STREAM_CODEC sends the position and that number, and handle runs on the game thread,
 * checks that the sender is a server player within reach and that the block entity is
 * MachineIoConfigurable, then applies the decoded mode.
 */
package BraneFen.network;

import BraneFen.machine.io.MachineIoConfigurable;
import BraneFen.machine.io.MachineRedstoneMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * modeOrdinal is an enum ordinal, so client and server must share the same order of
 * MachineRedstoneMode constants for a number to mean the same mode.
 */
public record MachineRedstoneControlPayload(BlockPos pos, int modeOrdinal) implements CustomPacketPayload {
    public static final Type<MachineRedstoneControlPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "machine_redstone_control"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MachineRedstoneControlPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, MachineRedstoneControlPayload::pos,
                    ByteBufCodecs.VAR_INT, MachineRedstoneControlPayload::modeOrdinal,
                    MachineRedstoneControlPayload::new
            );

    public static MachineRedstoneControlPayload set(BlockPos pos, MachineRedstoneMode mode) {
        return new MachineRedstoneControlPayload(pos, mode.ordinal());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(MachineRedstoneControlPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Same 64-block reach as the IO config request, but unlike that handler a machine with
            // no IO channels still accepts the change.
            if (!payload.pos().closerToCenterThan(player.position(), 64.0D)) return;
            BlockEntity be = player.level().getBlockEntity(payload.pos());
            if (!(be instanceof MachineIoConfigurable machine)) return;
            // Turning the received number into a mode is left to MachineRedstoneMode.fromOrdinal.
            machine.setRedstoneMode(MachineRedstoneMode.fromOrdinal(payload.modeOrdinal()));
        });
    }
}
