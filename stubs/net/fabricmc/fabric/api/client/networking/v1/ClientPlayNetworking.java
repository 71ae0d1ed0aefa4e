// Stand-in for Fabric API's ClientPlayNetworking: payloads to and from the in-process server stand-in,
// each written through its registered codec into a FriendlyByteBuf and read back on the other side.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import standin.Server;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface Context { Minecraft client(); }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().codec(type.id()) == null)
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id() + ": its payload type isn't registered");
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) { return Server.declares(type.id()); }

    public static void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.serverboundPlay().codec(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " isn't registered to be sent");
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        Server.receive(id, buf);
    }

    /** The channels that have a receiver: for the host. */
    public static java.util.Set<Identifier> receivers() { return RECEIVERS.keySet(); }

    /** For the host: a payload from the server, read through its codec and handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(Identifier id, byte[] data) {
        StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistry.clientboundPlay().codec(id);
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (codec == null || handler == null) return false;
        handler.receive(codec.decode(new FriendlyByteBuf(Unpooled.wrappedBuffer(data))), Minecraft::getInstance);
        return true;
    }
}
