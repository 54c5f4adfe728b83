/*
 * Packet asking the server to act on an energy relay cable: rename it, reset its running total, or
 * toggle its measure mode. The action is an integer code matched against the three constants, and
 * the name string matters only for rename. The handler runs on the game thread and needs a
 * ServerPlayer, an EnergyRelayCableBlockEntity at the position, and the player within 8 blocks of
 * its centre.
 */
package BraneFen.network;

import BraneFen.world.blockentity.EnergyRelayCableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnergyRelayActionPayload(BlockPos pos, int action, String name) implements CustomPacketPayload {
    /**
     * Codes travel as VAR_INT; a value matching none of them passes all branches and does nothing.
     */
    public static final int ACTION_RENAME = 0;
    public static final int ACTION_RESET = 1;
    public static final int ACTION_TOGGLE_MODE = 2;

    public static final Type<EnergyRelayActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "energy_meter_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EnergyRelayActionPayload> STREAM_CODEC = StreamCodec.composite(
        BlockPos.STREAM_CODEC, EnergyRelayActionPayload::pos,
        ByteBufCodecs.VAR_INT, EnergyRelayActionPayload::action,
        ByteBufCodecs.STRING_UTF8, EnergyRelayActionPayload::name,
        EnergyRelayActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EnergyRelayActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                BlockEntity be = player.level().getBlockEntity(payload.pos());
                if (be instanceof EnergyRelayCableBlockEntity relay) {
                    // The range check runs after the type check; 8 blocks is a much shorter reach
                    // than the monitor packet's 64.
                    if (!payload.pos().closerToCenterThan(player.position(), 8.0)) return;
                    // Reset and toggle ignore the name field.
                    if (payload.action() == ACTION_RESET) relay.resetTotal();
                    else if (payload.action() == ACTION_RENAME) relay.setCustomName(payload.name());
                    else if (payload.action() == ACTION_TOGGLE_MODE) relay.toggleMeasureMode();
                }
            }
        });
    }
}
