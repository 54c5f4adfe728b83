/*
 * Passes each received ItemPipeTravelPayload to a replaceable consumer, with handle deferring the
 * call to the game thread through enqueueWork; until setClientHandler installs a consumer,
 * payloads are dropped by the no-op default.
 */
package BraneFen.network;

import java.util.function.Consumer;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * 客户端收包入口；实际表现逻辑通过 {@link #setClientHandler(Consumer)} 注册。
 */
public final class ItemPipeTravelPayloadHandler {
    /**
     * volatile so a handler installed on one thread is seen by the thread that runs queued work.
     */
    private static volatile Consumer<ItemPipeTravelPayload> clientHandler = p -> {};

    private ItemPipeTravelPayloadHandler() {}

    public static void setClientHandler(Consumer<ItemPipeTravelPayload> handler) {
        clientHandler = handler != null ? handler : p -> {};
    }

    public static void handle(ItemPipeTravelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> clientHandler.accept(payload));
    }
}
