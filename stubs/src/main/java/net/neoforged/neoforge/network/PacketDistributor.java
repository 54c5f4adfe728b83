// Stand-in for net.neoforged.neoforge.network.PacketDistributor (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.PayloadDispatch;

/** Server-to-client sends, delivered in-process through PayloadDispatch. */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadDispatch.sendToClient(player, payload);
        for (CustomPacketPayload extra : payloads) {
            PayloadDispatch.sendToClient(player, extra);
        }
    }

    /** Every player in the level whose position lies in that chunk's view (same dimension, within view distance). */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            ChunkPos at = player.chunkPosition();
            if (Math.abs(at.x() - chunkPos.x()) <= VIEW_DISTANCE && Math.abs(at.z() - chunkPos.z()) <= VIEW_DISTANCE) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            sendToPlayer(player, payload, payloads);
        }
    }

    private static final int VIEW_DISTANCE = 10;
}
