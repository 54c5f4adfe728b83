// Stand-in for NeoForge's payload channel: delivers payloads in-process (no network is rebuilt).
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Each send encodes the payload with its registered STREAM_CODEC into a RegistryFriendlyByteBuf, decodes a
 * fresh copy from the bytes and runs the handler registered for the other side with that copy.
 * Client-bound payloads are handled only when a client is attached ({@link #setClientPlayerLookup}).
 */
public final class PayloadDispatch {
    public enum Direction { TO_CLIENT, TO_SERVER }

    /** One delivered payload: the decoded copy and who received it. */
    public record Sent(Direction direction, CustomPacketPayload payload, Player receiver, boolean handled) {
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {
    }

    private static final Map<Identifier, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();
    @Nullable private static Function<ServerPlayer, Player> clientPlayerLookup;

    private PayloadDispatch() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction, String version) {
        if (REGISTRATIONS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        REGISTRATIONS.put(type.id(), new Registration<>(codec, handler, direction, version));
    }

    /** Number of registered payload types. */
    public static int registeredCount() {
        return REGISTRATIONS.size();
    }

    /** Set by the client side: maps the server player a payload is sent to onto the client's local player (or null). */
    public static void setClientPlayerLookup(@Nullable Function<ServerPlayer, Player> lookup) {
        clientPlayerLookup = lookup;
    }

    /** What was delivered so far, oldest first. */
    public static List<Sent> sent() {
        return Collections.unmodifiableList(SENT);
    }

    public static void clearSent() {
        SENT.clear();
    }

    /** Forgets all registrations (a new launch registers them again). */
    public static void reset() {
        REGISTRATIONS.clear();
        SENT.clear();
    }

    /** Server to one client. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Player receiver = clientPlayerLookup == null ? null : clientPlayerLookup.apply(target);
        deliver(Direction.TO_CLIENT, payload, receiver == null ? target : receiver, receiver != null);
    }

    /** Client to server: the sender is the server-side player the client plays as. */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(Direction.TO_SERVER, payload, sender, true);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Direction direction, CustomPacketPayload payload, Player receiver, boolean handle) {
        Identifier id = payload.type().id();
        Registration<T> registration = (Registration<T>) REGISTRATIONS.get(id);
        if (registration == null) {
            throw new IllegalStateException("Payload " + id + " was not registered");
        }
        if (registration.direction() != direction) {
            throw new IllegalStateException("Payload " + id + " is registered for " + registration.direction() + ", not " + direction);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        registration.codec().encode(buf, (T) payload);
        T copy = registration.codec().decode(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " unread bytes");
        }
        SENT.add(new Sent(direction, copy, receiver, handle));
        if (handle) {
            registration.handler().handle(copy, new Context(receiver));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
