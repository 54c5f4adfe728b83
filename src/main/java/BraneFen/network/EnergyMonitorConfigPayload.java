/*
 * Packet carrying an energy monitor's display settings, acted on when the receiving context has a
 * ServerPlayer. The codec writes the position, three booleans and three varints in record order.
 * The handler defers to the game thread, checks that the block entity at the position is an
 * EnergyMonitorBlockEntity and that the player is within 64 blocks of its centre, then copies the
 * fields into a fresh EnergyMonitorDisplayPrefs and applies it. Any failed check drops the packet
 * without a reply.
 */
package BraneFen.network;

import BraneFen.world.blockentity.EnergyMonitorBlockEntity;
import BraneFen.world.monitor.EnergyMonitorDisplayPrefs;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnergyMonitorConfigPayload(
        BlockPos pos,
        boolean showTotals,
        boolean showNames,
        boolean useFePerSecond,
        int sortMode,
        int fontScaleTenths,
        int themeColor
) implements CustomPacketPayload {
    public static final Type<EnergyMonitorConfigPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "energy_monitor_config"));

    /**
     * StreamCodec.composite calls the constructor with decoded values in the listed order, so this
     * order must match the record components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnergyMonitorConfigPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,
                    EnergyMonitorConfigPayload::pos,
                    ByteBufCodecs.BOOL,
                    EnergyMonitorConfigPayload::showTotals,
                    ByteBufCodecs.BOOL,
                    EnergyMonitorConfigPayload::showNames,
                    ByteBufCodecs.BOOL,
                    EnergyMonitorConfigPayload::useFePerSecond,
                    ByteBufCodecs.VAR_INT,
                    EnergyMonitorConfigPayload::sortMode,
                    ByteBufCodecs.VAR_INT,
                    EnergyMonitorConfigPayload::fontScaleTenths,
                    ByteBufCodecs.VAR_INT,
                    EnergyMonitorConfigPayload::themeColor,
                    EnergyMonitorConfigPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(EnergyMonitorConfigPayload payload, IPayloadContext context) {
        // enqueueWork moves the lookup and mutation onto the game thread instead of the network
        // thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            BlockEntity be = player.level().getBlockEntity(payload.pos());
            if (!(be instanceof EnergyMonitorBlockEntity monitor)) {
                return;
            }
            // Distance is measured from the block centre; the player must be strictly closer than
            // 64 blocks.
            if (!payload.pos().closerToCenterThan(player.position(), 64.0)) {
                return;
            }
            EnergyMonitorDisplayPrefs prefs = new EnergyMonitorDisplayPrefs();
            prefs.showTotals = payload.showTotals();
            prefs.showNames = payload.showNames();
            prefs.useFePerSecond = payload.useFePerSecond();
            prefs.sortMode = payload.sortMode();
            // Font scale is clamped to 5..30 tenths, i.e. 0.5x to 3.0x; a value of 42 becomes 30
            // and 0 becomes 5.
            prefs.fontScaleTenths = Math.max(5, Math.min(30, payload.fontScaleTenths()));
            prefs.themeColor = payload.themeColor();
            monitor.applyDisplayPrefs(prefs);
        });
    }
}
