/*
 * Sends a wind intensity from server to clients. The codec wraps WindIntensity.CODEC through
 * ByteBufCodecs.fromCodec, so the wire form follows that codec. WindWeatherPayloadHandler then
 * applies the value to the client state on the client thread.
 */
package BraneFen.network;

import BraneFen.world.wind.WindIntensity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server tells clients which wind-weather visual profile to render.
 */
public record WindWeatherPayload(WindIntensity intensity) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WindWeatherPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("electrical_power", "wind_weather"));

    public static final StreamCodec<RegistryFriendlyByteBuf, WindWeatherPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.fromCodec(WindIntensity.CODEC), WindWeatherPayload::intensity,
            WindWeatherPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
