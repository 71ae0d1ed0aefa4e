/*
 * Checks the edits that go through the server: undo and redo, the history screen, and the library
 * search, load and AI request. Each is driven from the panel, and the History and Library statics
 * are read after a tick brings the server's reply. twoChanges selects the 4 by 1 by 4 box from (3,
 * 63, 3) to (6, 63, 6), then confirms a fill and then walls. Both entries therefore read 16
 * blocks.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** J20 to J22: undo and redo, the history, the library and the AI. */
class ServerJobsTest {

    /** Two fills sent to the server, the panel open. */
    private static void twoChanges() {
        Session.editorOn();
        Session.run("look 3 63 3", "click left", "look 6 63 6", "click right", "key k", "button Fill", "button Confirm",
                "button Walls", "button Confirm", "tick");
    }

    @Test
    void undoAndRedoMoveTheServersHistory() {
        twoChanges();
        // History.undo lists the newest change first, so walls comes before fill.
        assertEquals(List.of("walls · 16 blocks", "fill · 16 blocks"), History.undo);
        // One undo sends the op as JSON; after the tick, walls has moved from the undo list to the
        // redo list.
        assertTrue(Session.run("button Undo", "tick").contains("[server] edit {\"op\":\"undo\"}"));
        assertEquals(List.of("fill · 16 blocks"), History.undo);
        assertEquals(List.of("walls · 16 blocks"), History.redo);
        assertTrue(Session.run("button Redo", "tick").contains("[server] edit {\"op\":\"redo\"}"));
        // Redo moves walls back, so the undo list has both entries again and the redo list is
        // empty.
        assertEquals(2, History.undo.size());
        assertTrue(History.redo.isEmpty());
    }

    @Test
    void theHistoryScreenUndoesToARowAndRebuildsOnANewSnapshot() {
        twoChanges();
        String out = Session.run("button History", "tick", "screen");
        assertTrue(out.contains("[server] edit {\"op\":\"history\"}"), out);
        // Rows are listed newest first, so walls appears above fill.
        assertTrue(out.indexOf("↶ Undo to here: walls · 16 blocks") < out.indexOf("↶ Undo to here: fill · 16 blocks"), out);
        // The second Undo to here row is the older fill, so undoing to it takes two steps and the
        // request carries n 2.
        assertTrue(Session.run("button Undo to here#2").contains("{\"op\":\"undo.n\",\"n\":2}"));
        out = Session.run("tick", "screen");
        // After the new snapshot arrives nothing is left to undo, and both changes show as redo
        // rows.
        assertFalse(out.contains("Undo to here"), out);
        assertTrue(out.contains("↷ Redo: fill · 16 blocks") && out.contains("↷ Redo: walls · 16 blocks"), out);
        Session.run("button Back to the editor");
        assertInstanceOf(EditorScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void theLibraryFindsFiltersLoadsBuildsAndAsksTheAi() {
        Session.editorOn();
        Session.run("key k", "button Library", "type Search castle", "button Search", "tick");
        assertEquals(5, Library.results.size());
        String out = Session.run("screen");
        assertTrue(out.contains("[Royal castle · 96×48×96 · ★★★★★] (greyed out)"), out);
        // Pressing the quality button steps the filter from Any to 3, 4 and then 5 stars, so the
        // next search keeps only quality 5.
        Session.run("button Any ★", "button 3★+", "button 4★+", "button Search", "tick");
        assertTrue(Library.results.stream().allMatch(i -> i.quality() >= 5) && !Library.results.isEmpty());
        // The press on 5★+ moves the filter on from 5 stars, and the three-word query then finds
        // 13 results.
        Session.run("button 5★+", "type Search castle house tree", "button Search", "tick");
        assertEquals(13, Library.results.size());
        // 13 results don't fit on one page, so Cherry tree shows only after ▶.
        assertFalse(Session.run("screen").contains("Cherry tree"));
        assertTrue(Session.run("button ▶", "screen").contains("Cherry tree"));
        Session.run("button ◀", "type Search zzqx", "button Search", "tick");
        assertTrue(Library.message.startsWith("Nothing found"));

        // Loading a result switches to the paste tool with the build's size as the clip size.
        Session.run("type Search small house", "button Search", "tick", "button Small house", "tick");
        assertEquals(Editor.Tool.PASTE, Editor.tool);
        assertEquals(List.of(7, 6, 9), List.of(Editor.cw, Editor.ch, Editor.cl));
        assertTrue(Session.run("look 10 63 10", "click right").contains("Preview: 238 blocks"));

        Session.run("key k", "button Library", "type Ask ab");
        // A two-letter request is not sent to the server.
        assertFalse(Session.run("button ✨ Make it").contains("ai.build"));
        out = Session.run("type Ask a small house", "button ✨ Make it", "tick");
        assertTrue(out.contains("{\"op\":\"ai.build\",\"q\":\"a small house\"}") && out.contains("Loaded: MyCoreStudio AI: a small house"), out);
        assertEquals(Editor.Tool.PASTE, Editor.tool);
    }
}
