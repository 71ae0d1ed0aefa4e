/*
 * Checks how the test host starts the mod and what happens on joining a server. The launch log
 * must name the Fabric entrypoint, the payload types, the event hooks and the key bindings. It
 * also checks the hello exchange with a server that has the plugin, one without it, and one that
 * needs a newer mod.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** J1 and J2: the host loads the mod; the handshake on joining. */
class LaunchJobsTest {

    @Test
    void theHostLoadsTheModThroughItsClientEntrypoint() {
        // LAUNCH holds what the host printed while loading the mod.
        String out = Session.LAUNCH;
        assertTrue(out.contains("client entrypoint io.galtenex.mycoretools.fabric.FabricEntry"), out);
        assertTrue(out.contains("payload types to the server [mycoretools:hello, mycoretools:edit], to the client "
                + "[mycoretools:hello, mycoretools:data]; receivers [mycoretools:data, mycoretools:hello]"), out);
        assertTrue(out.contains("attack block 1, use block 1, join 1, disconnect 1, tick start 1, tick end 1"), out);
        assertTrue(out.contains("'Editor on/off and panel' (K) 'Hold for the panel' (Left Alt)"), out);
    }

    @Test
    void joiningSendsHelloAndTheAnswerDecidesTheEditor() {
        String out = Session.run("join", "tick");
        assertTrue(out.contains("[server] hello {\"mod\":\"1.0.1\",\"protocol\":1,\"loader\":\"fabric\",\"mc\":\"stand-in\"}"), out);
        assertTrue(out.contains("[chat] [MyCoreTools] MyCoreTools plugin 1.0.0 is ready on this server. Press K for the editor."), out);
        assertTrue(Session.run("key k").contains("Editor on"));

        // Leaving turns off both the editor and the server flag and leaves nothing drawn.
        out = Session.run("leave");
        assertFalse(MyCoreToolsClient.editor || MyCoreToolsClient.serverOk);
        assertEquals(0, Editor.drawnCount());

        // With no plugin, no hello is sent and K explains why.
        out = Session.run("join noplugin", "tick", "key k");
        assertFalse(out.contains("[server] hello"), out);
        assertTrue(out.contains("This server doesn't have MyCoreTools"), out);

        // A server needing 2.0.0 refuses mod 1.0.1; the refusal drops the "Press K" hint and the
        // editor stays off.
        out = Session.run("leave", "join 2.0.0", "tick", "key k");
        assertTrue(out.contains("[chat] [MyCoreTools] Your MyCoreTools mod 1.0.1 (protocol 1) is too old"), out);
        assertFalse(out.contains("Press K"), out);
        assertFalse(MyCoreToolsClient.editor);
    }
}
