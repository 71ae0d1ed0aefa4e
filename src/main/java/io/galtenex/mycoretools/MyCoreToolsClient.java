/*
 * Connects the client's game events to the editor and the server handshake. On join, the state is
 * reset and a hello is sent, but only when the server advertised the channel. onHello records
 * whether the server confirmed it and reports the result in chat. tick reads the toggle key.
 * Without confirmation a press only explains why nothing happens. Otherwise the first press turns
 * the editor on, Shift plus the key turns it off, and other presses or holding the hold key open
 * the panel. While the editor is on, attack and use clicks become selection corners instead of
 * vanilla actions. Data payloads go straight to Library.
 */
package io.galtenex.mycoretools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.slf4j.LoggerFactory;

public final class MyCoreToolsClient {

    public static final int PROTOCOL = 1;
    public static final String MOD_VERSION = "1.0.1";

    /** Did the connected server confirm it runs our plugin? */
    public static volatile boolean serverOk;
    /** The message the server sent with its answer. */
    public static volatile String serverMessage = "";
    /**
     * These three fields are volatile because onHello writes them on the calling thread while tick
     * reads them on the client thread.
     */
    public static volatile String serverPlugin = "";

    public static boolean editor;
    public static String loader = "?";

    /** Sends one payload to the server. */
    public static Consumer<RawPayload> send = p -> {};

    public static void onData(byte[] data) {
        Library.onData(data);
    }

    /** The server's confirm/deny answer to our hello. */
    public static void onHello(byte[] data) {
        // Log the raw answer for diagnosis.
        LoggerFactory.getLogger("MyCoreTools").info("server answered: {}",
                new String(data, StandardCharsets.UTF_8));
        JsonObject o;
        try {
            o = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return;
        }
        // A missing or false "ok" counts as a refusal.
        serverOk = o.has("ok") && o.get("ok").getAsBoolean();
        serverMessage = o.has("message") ? o.get("message").getAsString() : "";
        serverPlugin = o.has("plugin") ? o.get("plugin").getAsString() : "";
        // Report the outcome in chat.
        Minecraft mc = Minecraft.getInstance();
        // The chat line is built on the client thread. A confirmation is shown in green with the
        // key hint, and a refusal in red with the server's message.
        mc.execute(() -> say(mc, (serverOk ? "§b[MyCoreTools] §a" : "§b[MyCoreTools] §c") + serverMessage
                + (serverOk ? " Press " + EditorKeys.name() + " for the editor." : "")));
    }

    public static void onJoin(boolean serverHasMyCoreTools) {
        // Resetting on every join means a previous server's confirmation is never reused. Without
        // a hello, serverOk stays false.
        serverOk = false;
        serverMessage = "";
        editor = false;
        if (serverHasMyCoreTools) sendHello(MOD_VERSION, PROTOCOL);
    }

    public static void onDisconnect() {
        serverOk = false;
        editor = false;
        // Leaving the server also clears the Editor state, so nothing carries over to the next
        // server.
        Editor.reset();
    }

    /** Sends the hello handshake over the plugin channel. */
    public static void sendHello(String mod, int protocol) {
        JsonObject hello = new JsonObject();
        hello.addProperty("mod", mod);
        hello.addProperty("protocol", protocol);
        hello.addProperty("loader", loader);
        // The hello tells the server the mod version, protocol number, loader name and game
        // version, for the server's answer to be based on.
        hello.addProperty("mc", SharedConstants.getCurrentVersion().name());
        send.accept(new RawPayload(RawPayload.HELLO.id(), hello.toString().getBytes(StandardCharsets.UTF_8)));
    }

    public static void preTick(Minecraft client) {
        Reach.preTick(client);
    }

    public static void tick(Minecraft client) {
        // The consumeClick loop handles every press queued since the last tick, not just one.
        while (EditorKeys.toggle.consumeClick()) {
            if (!serverOk) {
                say(client, "§b[MyCoreTools] §c" + (serverMessage.isEmpty()
                        ? "This server doesn't have MyCoreTools (or it didn't answer)." : serverMessage));
                continue;
            }
            if (!editor) {
                editor = true;
                Compat.setScreen(client, new EditorScreen());
                say(client, "§b[MyCoreTools] §fEditor on: left-click corner 1, right-click corner 2. "
                        + EditorKeys.name() + " opens the panel (or hold " + EditorKeys.holdName() + "); "
                        + "Shift+" + EditorKeys.name() + " turns the editor off.");
            } else if (client.hasShiftDown()) {
                editor = false;
                Editor.reset();
                say(client, "§b[MyCoreTools] §fEditor off.");
            } else {
                // Second tap without Shift: open the panel.
                Compat.setScreen(client, new EditorScreen());
            }
        }
        // Hold-to-open: while the hold key is down and no screen is open, show the panel.
        if (editor && serverOk && Compat.screen(client) == null && client.player != null
                && EditorKeys.down(EditorKeys.hold)) {
            Compat.setScreen(client, new EditorScreen(true));
        }
        DevShots.tick(client);
        DevTasks.tick(client);
    }

    /** Returns true to swallow the vanilla attack. */
    public static boolean attack(BlockPos pos) {
        if (!editor) return false;
        Editor.corner(true, pos);
        return true;
    }

    public static boolean use(BlockPos pos) {
        if (!editor) return false;
        Editor.corner(false, pos);
        return true;
    }

    public static void say(Minecraft mc, String text) {
        // Does nothing without a player, for example before joining a world.
        if (mc.player != null) Compat.chat(mc, Component.literal(text));
    }
}
