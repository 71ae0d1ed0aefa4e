/*
 * Feeds Library.handle JSON messages of each type and checks the state it sets. This covers the
 * result list and its message, errors shown through Editor.status, a build decoded onto Editor's
 * clipboard, and the history lists. Version counters are read before each call and expected to
 * have risen by one.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Library.handle shows messages through Editor.status, which needs Minecraft.getInstance(): the host is launched. */
class LibraryHandleTest {
    @BeforeAll
    static void host() { Session.run(); }

    static JsonObject json(String s) { return JsonParser.parseString(s).getAsJsonObject(); }

    static BlockState st(String id) { return Editor.block(id); }

    @Test
    void resultsFillTheListAndSayHowManyOrNothingFound() {
        // waiting is set first, so its clearing shows the answer was taken.
        Library.waiting = true;
        int v = Library.resultsVersion;
        Library.handle(json("{\"type\":\"lib.results\",\"items\":["
                + "{\"id\":1,\"name\":\"Stone castle\",\"category\":\"castle\",\"quality\":4,\"w\":31,\"h\":24,\"l\":31,\"blocks\":23064},"
                + "{\"id\":2,\"name\":\"Royal castle\",\"category\":\"castle\",\"quality\":5,\"w\":96,\"h\":48,\"l\":96,\"blocks\":442368,\"big\":true}]}"));
        // An item without big reads it as false.
        assertEquals(List.of(new Library.Item(1, "Stone castle", "castle", 4, 31, 24, 31, 23064, false),
                new Library.Item(2, "Royal castle", "castle", 5, 96, 48, 96, 442368, true)), Library.results);
        assertEquals("2 found.", Library.message);
        assertFalse(Library.waiting);
        assertEquals(v + 1, Library.resultsVersion);

        Library.handle(json("{\"type\":\"lib.results\",\"items\":[]}"));
        assertTrue(Library.results.isEmpty());
        // An empty list gives a "Nothing found" message instead of a count.
        assertTrue(Library.message.startsWith("Nothing found"), Library.message);
    }

    @Test
    void errorsAreShownAndOnlyAResultsErrorClearsTheResults() {
        Library.results.clear();
        Library.results.add(new Library.Item(6, "Small house", "house", 3, 7, 6, 9, 378, false));
        Library.waiting = true;
        Library.handle(json("{\"type\":\"lib.build\",\"error\":\"There is no build 99 in the library.\"}"));
        // Errors get the §c colour prefix and go to both Library.message and the status line; a
        // build error clears waiting and leaves the results untouched.
        assertEquals("§cThere is no build 99 in the library.", Library.message);
        assertEquals(Library.message, Editor.lastStatus);
        assertFalse(Library.waiting);
        assertEquals(1, Library.results.size());

        int v = Library.resultsVersion;
        // An error on lib.results empties the list and still raises resultsVersion.
        Library.handle(json("{\"type\":\"lib.results\",\"error\":\"Type what to look for.\"}"));
        assertEquals("§cType what to look for.", Editor.lastStatus);
        assertTrue(Library.results.isEmpty());
        assertEquals(v + 1, Library.resultsVersion);
    }

    @Test
    void aBuildDecodesVarintsOntoTheClipboardAndSwitchesToPaste() {
        JsonArray pal = new JsonArray();
        // The palette has 200 names, so index 150 needs a two-byte varint: andesite is 0, stone 1
        // and gold_block 150.
        for (int i = 0; i < 200; i++) pal.add(i == 0 ? "minecraft:andesite" : i == 1 ? "minecraft:stone" : i == 150 ? "minecraft:gold_block" : "minecraft:dirt");
        JsonObject o = json("{\"type\":\"lib.build\",\"name\":\"Hut\",\"w\":2,\"h\":1,\"l\":2}");
        o.add("palette", pal);
        // 150 (two bytes), 1, 999 (two bytes, past the palette); the fourth cell is missing.
        o.addProperty("data", Base64.getEncoder().encodeToString(new byte[]{(byte) 0x96, 0x01, 0x01, (byte) 0xE7, 0x07}));
        Editor.tool = Editor.Tool.FILL;
        // Paste settings are set beforehand, so the reset on loading shows.
        Editor.rot = 90; Editor.mirror = "x"; Editor.pasteAir = true; Editor.shapeAt = new BlockPos(1, 2, 3);
        int v = Library.buildsVersion;

        Library.handle(o);
        // Index 999 lies past the palette and comes out as entry 0, andesite; the missing fourth
        // cell is air.
        assertArrayEquals(new BlockState[]{st("gold_block"), st("stone"), st("andesite"), st("air")}, Editor.clip);
        assertEquals(Editor.Tool.PASTE, Editor.tool);
        assertArrayEquals(new int[]{2, 1, 2}, new int[]{Editor.cw, Editor.ch, Editor.cl});
        assertEquals(0, Editor.rot);
        assertEquals("", Editor.mirror);
        // Loading switches to PASTE and clears the turn, the mirror, air pasting and the placed
        // spot.
        assertFalse(Editor.pasteAir);
        assertNull(Editor.shapeAt);
        assertTrue(Library.message.startsWith("Loaded: Hut (2×1×2)"), Library.message);
        assertEquals(v + 1, Library.buildsVersion);
    }

    @Test
    void badDimensionsAreRefusedAndLeaveTheClipboard() {
        BlockState[] clip = {st("stone")};
        // The cases are a negative width, 100000 × 100000 = 10¹⁰ cells, and 65536 × 65536 = 2³²
        // cells, which wraps to exactly 0 in int arithmetic.
        for (String dims : new String[]{"\"w\":-1,\"h\":2,\"l\":2", "\"w\":100000,\"h\":100000,\"l\":1", "\"w\":2,\"h\":65536,\"l\":65536"}) {
            Editor.clip = clip; Editor.cw = Editor.ch = Editor.cl = 1;
            Editor.tool = Editor.Tool.FILL;
            Library.handle(json("{\"type\":\"lib.build\",\"name\":\"X\"," + dims + ",\"palette\":[\"minecraft:stone\"],\"data\":\"\"}"));
            assertEquals("§cThe build has invalid dimensions.", Library.message, dims);
            assertEquals(Library.message, Editor.lastStatus);
            // The clipboard is still the same array object, and the size and tool stay as set.
            assertSame(clip, Editor.clip);
            assertEquals(1, Editor.cw);
            assertEquals(Editor.Tool.FILL, Editor.tool);
        }
    }

    @Test
    void aHistorySnapshotReplacesBothListsNewestFirstAndKeepsWaiting() {
        History.undo.add("old");
        History.redo.add("old");
        Library.waiting = true;
        int v = History.version;
        Library.handle(json("{\"type\":\"history\",\"undo\":[{\"name\":\"fill\",\"blocks\":1200},{\"name\":\"walls\",\"blocks\":5}],"
                + "\"redo\":[{\"name\":\"sphere\",\"blocks\":33}]}"));
        // Each entry reads "name · count blocks", with the count grouped by %,d under the default
        // locale; the snapshot's order is kept.
        assertEquals(List.of("fill · " + String.format("%,d", 1200) + " blocks", "walls · 5 blocks"), History.undo);
        assertEquals(List.of("sphere · 33 blocks"), History.redo);
        assertEquals(v + 1, History.version);
        // A history snapshot leaves waiting as it was.
        assertTrue(Library.waiting);
    }
}
