// Stand-in for net.neoforged.neoforge.client.network.ClientPacketDistributor (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadDispatch;

/** Client-to-server sends: encoded, decoded and handled in-process as the local player's server player. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || player.serverPlayer == null) {
            throw new IllegalStateException("No connection: the local player is not logged in to a server");
        }
        PayloadDispatch.sendToServer(player.serverPlayer, payload);
        for (CustomPacketPayload extra : payloads) {
            PayloadDispatch.sendToServer(player.serverPlayer, extra);
        }
    }
}
