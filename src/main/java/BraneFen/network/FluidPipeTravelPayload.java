/*
 * A network record describing one fluid's trip through a pipe run: the fluid, the ordered pipe
 * positions, the pull, push and final output faces, the destination block, the game tick it
 * started, the flow throughput and the ticks spent per segment. The stream codec writes and reads
 * every field in a fixed order. Decoding builds the record through the canonical constructor, so
 * received packets get the same normalisation as locally built ones.
 */
package BraneFen.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidStack;

public record FluidPipeTravelPayload(
        FluidStack fluid,
        List<BlockPos> path,
        Direction pull,
        Direction push,
        Direction finalOut,
        BlockPos destination,
        long startGameTime,
        int flowThroughputMb,
        int ticksPerSegment
) implements CustomPacketPayload {
    /**
     * Identifies this payload kind on the wire; type() returns it for every instance.
     */
    public static final Type<FluidPipeTravelPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "fluid_pipe_travel"));

    /**
     * Both sides must list the fields in this exact order, and it must match the constructor's
     * parameter order, because the reader rebuilds the record positionally; VAR_LONG and VAR_INT
     * spend fewer bytes on small values such as short tick counts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidPipeTravelPayload> STREAM_CODEC = StreamCodec.composite(
            FluidStack.STREAM_CODEC, FluidPipeTravelPayload::fluid,
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), FluidPipeTravelPayload::path,
            Direction.STREAM_CODEC, FluidPipeTravelPayload::pull,
            Direction.STREAM_CODEC, FluidPipeTravelPayload::push,
            Direction.STREAM_CODEC, FluidPipeTravelPayload::finalOut,
            BlockPos.STREAM_CODEC, FluidPipeTravelPayload::destination,
            ByteBufCodecs.VAR_LONG, FluidPipeTravelPayload::startGameTime,
            ByteBufCodecs.VAR_INT, FluidPipeTravelPayload::flowThroughputMb,
            ByteBufCodecs.VAR_INT, FluidPipeTravelPayload::ticksPerSegment,
            FluidPipeTravelPayload::new);

    public FluidPipeTravelPayload {
        // Stores an unmodifiable copy so later changes to the caller's list do not reach the
        // payload; List.copyOf throws NullPointerException on a null element, so a path containing
        // null cannot be built or decoded.
        path = List.copyOf(new ArrayList<>(path));
        // Throughput is at least 1 (0 or -5 becomes 1) and ticks per segment at least 2 (1 becomes
        // 2); this also applies to decoded values.
        flowThroughputMb = Math.max(1, flowThroughputMb);
        ticksPerSegment = Math.max(2, ticksPerSegment);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
