package BraneFen.network;

import BraneFen.world.wind.WindWeatherClientState;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Receives wind-weather intensity packets on the client thread and updates the client wind-weather state.
 */
public final class WindWeatherPayloadHandler {
    private WindWeatherPayloadHandler() {
    }

    public static void handle(WindWeatherPayload payload, IPayloadContext context) {
        // The update is deferred to the client main thread, so the client wind state is never
        // written from the network thread.
        context.enqueueWork(() -> WindWeatherClientState.setIntensity(payload.intensity()));
    }
}
