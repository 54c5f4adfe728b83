/*
 * Passes received fluid-travel payloads to a replaceable consumer on the game thread; until a
 * consumer is installed, payloads are silently dropped.
 */
package BraneFen.network;

import java.util.function.Consumer;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class FluidPipeTravelPayloadHandler {
    private static volatile Consumer<FluidPipeTravelPayload> clientHandler = payload -> {
    };

    private FluidPipeTravelPayloadHandler() {
    }

    public static void setClientHandler(Consumer<FluidPipeTravelPayload> handler) {
        clientHandler = handler != null ? handler : payload -> {
        };
    }

    public static void handle(FluidPipeTravelPayload payload, IPayloadContext context) {
        // The handler field is read when the queued task runs, not when the packet arrives.
        context.enqueueWork(() -> clientHandler.accept(payload));
    }
}
