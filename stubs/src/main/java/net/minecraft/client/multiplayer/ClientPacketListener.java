// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (outside code not served here): only what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

/** The client's connection; here it only carries the registries the server sent. */
public class ClientPacketListener {
    private final RegistryAccess registryAccess;

    public ClientPacketListener(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
