// Stand-in for Minecraft's LocalPlayer: the player of this client; chat and the action bar go to the console.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import standin.Host;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection = new ClientPacketListener();

    public LocalPlayer(Level level, GameProfile profile) { super(level, profile); }

    public void respawn() {}

    @Override public void sendSystemMessage(Component c) { Host.chat = Host.print("[chat] " + c.getString()); }

    public void sendOverlayMessage(Component c) { Host.overlay = Host.print("[action bar] " + c.getString()); }
}
