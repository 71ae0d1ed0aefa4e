/*
 * Checks how MyCoreToolsClient.onHello handles the server's hello answer, given as UTF-8 JSON
 * bytes. An answer that isn't a JSON object changes nothing. An object with ok false records the
 * refusal, prints it in chat and keeps the editor from opening.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

class ClientHelloTest {
    static final String TOO_OLD = "Your MyCoreTools mod 0.9.0 (protocol 1) is too old: this server needs 1.0.0 or newer, protocol 1.";

    /**
     * Keeps only the chat lines of the printed output, in order.
     */
    static List<String> chat(String printed) {
        return printed.lines().filter(l -> l.startsWith("[chat] ")).toList();
    }

    @Test
    void anAnswerThatIsNotAJsonObjectChangesNothing() {
        MyCoreToolsClient.serverOk = true;
        MyCoreToolsClient.serverMessage = "ready";
        // Broken JSON, a JSON array and the empty string must each leave serverOk and
        // serverMessage as they were set.
        for (String s : new String[]{"not json {", "[1,2]", ""}) {
            MyCoreToolsClient.onHello(s.getBytes(StandardCharsets.UTF_8));
            assertTrue(MyCoreToolsClient.serverOk, s);
            assertEquals("ready", MyCoreToolsClient.serverMessage, s);
        }
    }

    @Test
    void aRefusalIsToldInChatAndKeepsTheEditorOff() {
        // An empty run starts the host, so chat, tick and key commands can run.
        Session.run();
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("message", TOO_OLD);
        MyCoreToolsClient.serverOk = true;
        // serverOk is set true just before, so the assertions show the refusal turned it false.
        MyCoreToolsClient.onHello(o.toString().getBytes(StandardCharsets.UTF_8));
        assertFalse(MyCoreToolsClient.serverOk);
        assertEquals(TOO_OLD, MyCoreToolsClient.serverMessage);
        // The refusal form: the message alone, without "Press K for the editor."
        assertEquals(List.of("[chat] [MyCoreTools] " + TOO_OLD), chat(Session.run("tick")));

        // Pressing K only repeats the refusal in chat; no screen opens and the editor stays off.
        String k = Session.run("key k");
        assertEquals(List.of("[chat] [MyCoreTools] " + TOO_OLD), chat(k));
        assertFalse(k.contains("[screen] open"), k);
        assertFalse(MyCoreToolsClient.editor);
    }
}
