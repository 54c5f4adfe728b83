/*
 * Client-to-server request to open a wind turbine's menu for the part that was clicked. handle
 * runs on the game thread and hands the sender's level, the player and the clicked position to
 * WindTurbineInteract.tryOpenMenu, turning BlockPos.ZERO into null first.
 */
package BraneFen.network;

import BraneFen.world.wind.WindTurbineInteract;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端点击风力机时通知服务端打开 GUI，指定实际点击的部件坐标。
 */
public record WindTurbineOpenMenuPayload(BlockPos clickedPos) implements CustomPacketPayload {

    public static final Type<WindTurbineOpenMenuPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "wind_turbine_open_menu"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WindTurbineOpenMenuPayload> STREAM_CODEC =
        StreamCodec.composite(
            BlockPos.STREAM_CODEC,
            WindTurbineOpenMenuPayload::clickedPos,
            WindTurbineOpenMenuPayload::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only server players are handled; anything else drops the request.
     */
    public static void handle(WindTurbineOpenMenuPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // BlockPos.ZERO 表示未指定点击的部件
            BlockPos clicked = payload.clickedPos().equals(BlockPos.ZERO) ? null : payload.clickedPos();
            WindTurbineInteract.tryOpenMenu(player.level(), player, clicked);
        });
    }
}
