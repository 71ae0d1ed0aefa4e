// Stand-in for Minecraft's ClientPacketListener: the connection to the server, which takes commands.
package net.minecraft.client.multiplayer;

import standin.Server;

public class ClientPacketListener {
    public void sendCommand(String command) { Server.command(command); }
}
