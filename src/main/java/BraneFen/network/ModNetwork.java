/*
 * Registers the mod's custom packets when NeoForge fires RegisterPayloadHandlersEvent, pairing
 * each payload type with its stream codec and handler on a single registrar. Two payloads are
 * server-to-client and seven are client-to-server; a payload type missing from this chain has no
 * registered codec or handler.
 */
package BraneFen.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "electrical_power")
public final class ModNetwork {
    private ModNetwork() {}

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides compare the version string given to versioned, so it has to change whenever
        // any payload's wire format changes. playToClient entries are decoded and handled on the
        // client, playToServer entries on the server.
        event.registrar("electrical_power")
                .versioned("electrical_power")
                .playToClient(
                        ItemPipeTravelPayload.TYPE,
                        ItemPipeTravelPayload.STREAM_CODEC,
                        ItemPipeTravelPayloadHandler::handle
                )
                .playToClient(
                        WindWeatherPayload.TYPE,
                        WindWeatherPayload.STREAM_CODEC,
                        WindWeatherPayloadHandler::handle
                )
                .playToServer(
                        EnergyMonitorConfigPayload.TYPE,
                        EnergyMonitorConfigPayload.STREAM_CODEC,
                        EnergyMonitorConfigPayload::handle
                )
                .playToServer(
                        EnergyRelayActionPayload.TYPE,
                        EnergyRelayActionPayload.STREAM_CODEC,
                        EnergyRelayActionPayload::handle
                )
                .playToServer(
                        WindTurbineOpenMenuPayload.TYPE,
                        WindTurbineOpenMenuPayload.STREAM_CODEC,
                        WindTurbineOpenMenuPayload::handle
                )
                .playToServer(
                        WindTurbinePlaceCablePayload.TYPE,
                        WindTurbinePlaceCablePayload.STREAM_CODEC,
                        WindTurbinePlaceCablePayload::handle
                )
                .playToServer(
                        PipeFaceFilterActionPayload.TYPE,
                        PipeFaceFilterActionPayload.STREAM_CODEC,
                        PipeFaceFilterActionPayload::handle
                )
                .playToServer(
                        MachineIoConfigPayload.TYPE,
                        MachineIoConfigPayload.STREAM_CODEC,
                        MachineIoConfigPayload::handle
                )
                .playToServer(
                        MachineRedstoneControlPayload.TYPE,
                        MachineRedstoneControlPayload.STREAM_CODEC,
                        MachineRedstoneControlPayload::handle
                );
    }
}
