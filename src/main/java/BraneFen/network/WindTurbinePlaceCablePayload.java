/*
 * Carries a client request to place the held cable block item against a wind-turbine mast, and
 * places it on the server only after checking everything again there. The client builds it through
 * the enum-taking constructor, and the stream codec writes hand and face as var-ints. handle
 * defers to the server thread, where placeCable checks the held item, the mast, the computed
 * outside position and the player's reach before calling BlockItem.place. A failed check drops the
 * request silently, and nothing is sent back.
 */
package BraneFen.network;

import BraneFen.world.block.V2EnergyCableBlock;
import BraneFen.world.wind.WindTurbineStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client tells server to place the held V2 cable item on a mast surface; server re-checks mast body + position validity.
 */
public record WindTurbinePlaceCablePayload(int handOrdinal, BlockPos aimPos, int faceOrdinal, Vec3 hitLocation)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WindTurbinePlaceCablePayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("electrical_power", "wind_turbine_place_cable"));

    /**
     * Field order here is the wire order, and the constructor reference takes the four components
     * in the same order, so reordering one side alone would misread packets.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WindTurbinePlaceCablePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WindTurbinePlaceCablePayload::handOrdinal,
            BlockPos.STREAM_CODEC, WindTurbinePlaceCablePayload::aimPos,
            ByteBufCodecs.VAR_INT, WindTurbinePlaceCablePayload::faceOrdinal,
            Vec3.STREAM_CODEC, WindTurbinePlaceCablePayload::hitLocation,
            WindTurbinePlaceCablePayload::new);

    /**
     * Turns the enums into ints for the wire: the hand by ordinal, the face by its 3D data value,
     * which face() reads back through Direction.from3DDataValue.
     */
    public WindTurbinePlaceCablePayload(InteractionHand hand, BlockPos aimPos, Direction face, Vec3 hitLocation) {
        this(hand.ordinal(), aimPos, face.get3DDataValue(), hitLocation);
    }

    public InteractionHand hand() {
        InteractionHand[] values = InteractionHand.values();
        // The ordinal comes from the client, so an out-of-range value falls back to MAIN_HAND
        // instead of throwing; with two hands, 7 or -1 both give MAIN_HAND.
        return handOrdinal >= 0 && handOrdinal < values.length ? values[handOrdinal] : InteractionHand.MAIN_HAND;
    }

    public Direction face() {
        return Direction.from3DDataValue(faceOrdinal);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WindTurbinePlaceCablePayload payload, IPayloadContext context) {
        // enqueueWork runs the placement on the main thread, since it reads and changes the level,
        // and the player check limits it to server-side players.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) {
                return;
            }
            placeCable(serverPlayer, payload);
        });
    }

    private static void placeCable(ServerPlayer player, WindTurbinePlaceCablePayload payload) {
        Level level = player.level();
        ItemStack stack = player.getItemInHand(payload.hand());
        // Only a BlockItem whose block is a V2EnergyCableBlock passes, checked against the stack
        // the server sees in that hand.
        if (!(stack.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof V2EnergyCableBlock)) {
            return;
        }

        BlockPos aim = payload.aimPos();
        // A null mast base means the aimed block is not part of a mast that accepts cables, so the
        // request ends here.
        if (WindTurbineStructure.findMastBaseForCablePlacement(level, aim) == null) {
            return;
        }
        BlockPos placePos = WindTurbineStructure.energyCablePlacePosOutsideMast(
                level, aim, payload.face(), payload.hitLocation());
        if (placePos == null) {
            return;
        }

        // Allows 2.5 blocks beyond the player's interaction range, compared as squared
        // eye-to-block-center distances; a range of 4.5 gives a reach of 7 and a limit of 49.
        double reach = player.blockInteractionRange() + 2.5D;
        if (player.getEyePosition().distanceToSqr(Vec3.atCenterOf(placePos)) > reach * reach) {
            return;
        }

        // Builds a hit at the center of the target position, facing back toward the aimed face, so
        // the normal BlockItem placement runs as if the player had clicked there.
        BlockHitResult placeHit = new BlockHitResult(
                Vec3.atCenterOf(placePos), payload.face().getOpposite(), placePos, false);
        BlockPlaceContext placeContext = new BlockPlaceContext(level, player, payload.hand(), stack, placeHit);
        blockItem.place(placeContext);
    }
}
