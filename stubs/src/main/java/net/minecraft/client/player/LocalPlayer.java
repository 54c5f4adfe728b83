// Stand-in for net.minecraft.client.player.LocalPlayer (outside code not served here): only what the mod calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The player the client controls. serverPlayer links it to its in-process server counterpart:
 * payloads the client sends go out as that player, and slot clicks reach its open menu.
 */
public class LocalPlayer extends Player {
    @Nullable
    public final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, String name, @Nullable ServerPlayer serverPlayer) {
        super(level, name);
        this.serverPlayer = serverPlayer;
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }
}
