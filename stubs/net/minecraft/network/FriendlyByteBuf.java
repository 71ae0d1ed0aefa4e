// Stand-in for Minecraft's FriendlyByteBuf: a packet buffer over Netty's ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeBytes(byte[] b) { source.writeBytes(b); return this; }

    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf readBytes(byte[] b) { source.readBytes(b); return this; }
}
