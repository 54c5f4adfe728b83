/*
 * Carries one item stack, the pipe path it travels, the pull, push and final directions and its
 * destination from server to client, together with the game time it set off and how many ticks
 * each path segment takes. STREAM_CODEC writes and reads the fields in declaration order and
 * builds decoded payloads through the compact constructor, so values received by the client are
 * normalised exactly like ones created on the server.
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
import net.minecraft.world.item.ItemStack;

/**
 * 物品沿管线行进的路径数据，由服务端下发给客户端。
 * <p>
 * {@code startGameTime}：出发时的 {@code gameTime}；{@code ticksPerSegment} 至少为 4。
 */
public record ItemPipeTravelPayload(
    ItemStack stack,
    List<BlockPos> path,
    Direction pull,
    Direction push,
    Direction finalOut,
    BlockPos destination,
    long startGameTime,
    int ticksPerSegment
) implements CustomPacketPayload {

    public static final Type<ItemPipeTravelPayload> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("electrical_power", "item_pipe_travel"));

    /**
     * Accessors and codecs must stay in constructor parameter order; the path is written as a list
     * of positions, and time and speed as variable-length numbers.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemPipeTravelPayload> STREAM_CODEC =
        StreamCodec.composite(
            ItemStack.STREAM_CODEC,
            ItemPipeTravelPayload::stack,
            BlockPos.STREAM_CODEC.apply(net.minecraft.network.codec.ByteBufCodecs.list()),
            ItemPipeTravelPayload::path,
            Direction.STREAM_CODEC,
            ItemPipeTravelPayload::pull,
            Direction.STREAM_CODEC,
            ItemPipeTravelPayload::push,
            Direction.STREAM_CODEC,
            ItemPipeTravelPayload::finalOut,
            BlockPos.STREAM_CODEC,
            ItemPipeTravelPayload::destination,
            ByteBufCodecs.VAR_LONG,
            ItemPipeTravelPayload::startGameTime,
            ByteBufCodecs.VAR_INT,
            ItemPipeTravelPayload::ticksPerSegment,
            ItemPipeTravelPayload::new
        );

    public ItemPipeTravelPayload {
        // The path is copied into an unmodifiable list so later edits to the caller's list do not
        // change a payload already built; List.copyOf throws on null entries. The clamp turns a
        // speed of 2 into 4 and leaves 10 as it is.
        path = List.copyOf(new ArrayList<>(path));
        ticksPerSegment = Math.max(4, ticksPerSegment);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
