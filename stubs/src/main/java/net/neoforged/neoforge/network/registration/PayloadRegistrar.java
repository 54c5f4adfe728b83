// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar: registers payload types with their codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    private final String namespace;
    private final String version;

    public PayloadRegistrar(String namespace) {
        this(namespace, "1");
    }

    private PayloadRegistrar(String namespace, String version) {
        this.namespace = namespace;
        this.version = version;
    }

    /** A registrar whose payloads carry the given protocol version. */
    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(namespace, version);
    }

    /** A payload the server sends and the client handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadDispatch.register(type, codec, handler, PayloadDispatch.Direction.TO_CLIENT, version);
        return this;
    }

    /** A payload the client sends and the server handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadDispatch.register(type, codec, handler, PayloadDispatch.Direction.TO_SERVER, version);
        return this;
    }
}
