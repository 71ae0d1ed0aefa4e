/*
 * One record type carries raw bytes for every channel, tagged with the channel id. The codec
 * writes the bytes with no length prefix and reads back all remaining readable bytes, so each
 * packet body is exactly one payload.
 */
package io.galtenex.mycoretools;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** One raw byte[] payload for all MyCoreTools channels. */
public record RawPayload(Identifier id, byte[] data) implements CustomPacketPayload {

    public static final Type<RawPayload> HELLO =
            new Type<>(Identifier.fromNamespaceAndPath("mycoretools", "hello"));
    public static final Type<RawPayload> EDIT =
            new Type<>(Identifier.fromNamespaceAndPath("mycoretools", "edit"));
    public static final Type<RawPayload> DATA =
            new Type<>(Identifier.fromNamespaceAndPath("mycoretools", "data"));

    /**
     * The id is fixed when the codec is made, so each channel needs its own codec. Received
     * payloads take that id, not anything read from the bytes.
     */
    public static StreamCodec<FriendlyByteBuf, RawPayload> codec(Identifier id) {
        return StreamCodec.of(
                (buf, payload) -> buf.writeBytes(payload.data()),
                buf -> {
                    byte[] b = new byte[buf.readableBytes()];
                    buf.readBytes(b);
                    return new RawPayload(id, b);
                });
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Builds a fresh Type from the stored id on each call, so a payload reports the channel it
        // was created for.
        return new Type<>(id);
    }
}
