/*
 * Drives the test host through scripted input with Session.run and checks the box tools from the
 * printed output and from Editor's static fields. Each test first turns the editor on. It then
 * picks corners or a target by looking and clicking, opens the panel with key k, and presses
 * buttons and types into fields. Previews are read through Editor.previewCells, and confirmed
 * edits through the JSON printed after "[server] edit".
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** J8 to J13: box tools, block mixes, shapes, copy and paste, text, the magic wand. */
class BoxToolJobsTest {

    /** The editor on with the 4×1×4 box from (3, 63, 3) to (6, 63, 6) selected and the panel open. */
    private static void box() {
        // Left click marks corner (3, 63, 3) and right click marks (6, 63, 6), as the confirmed
        // op's a and b show; key k then opens the panel the buttons need.
        Session.editorOn();
        Session.run("look 3 63 3", "click left", "look 6 63 6", "click right", "key k");
    }

    /**
     * Counts preview cells per block-with-state string, so the counts always sum to the number of
     * previewed cells; a one-block mix over 100 cells gives a single key mapped to 100.
     */
    private static Map<String, Long> blocks() {
        return Editor.previewCells().values().stream().collect(Collectors.groupingBy(Editor::withState, Collectors.counting()));
    }

    @Test
    void aBoxToolPreviewsGhostsSendsOnConfirmAndRefusesWhatIsMissing() {
        box();
        // Walls of the 4×1×4 layer are its 16 cells minus the 2×2 inside: 12. Each previewed block
        // adds a ghost display entity, 30 in the world against the 18 left after Cancel.
        String out = Session.run("button Walls", "type Blocks stone", "button Preview", "entities");
        assertTrue(out.contains("Preview: 12 blocks") && out.contains("[world] 30 display entities"), out);
        assertTrue(Session.run("button Cancel", "entities").contains("[world] 18 display entities"));
        // Confirm sends the op, the mix and both corners as one edit payload.
        out = Session.run("button Confirm");
        assertTrue(out.contains("[server] edit {\"op\":\"walls\",\"mix\":\"stone\",\"a\":[3,63,3],\"b\":[6,63,6]"), out);

        // An unknown block is refused by name before any preview.
        assertTrue(Session.run("type Blocks notablock", "button Preview").contains("\"notablock\" isn't a block"));
        // Replace with an empty Replace field asks for the block first instead of previewing.
        assertTrue(Session.run("type Blocks stone", "button Replace", "type Replace", "button Preview")
                .contains("Type the block to replace."));
        // The test expects the whole 16-cell layer to be grass_block, so Replace finds all 16.
        assertTrue(Session.run("type Replace grass_block", "button Preview").contains("Preview: 16 blocks"));
        // A block that isn't in the box gives an empty preview, not an error.
        assertTrue(Session.run("type Replace minecraft:light_blue_stained_glass", "button Preview").contains("Preview: 0 blocks"));
        // Gradient refuses a single block; with two at the next step it previews all 16 cells.
        assertTrue(Session.run("button Gradient", "button Preview").contains("A gradient needs 2 or more blocks"));
        assertTrue(Session.run("type Blocks stone, andesite", "button Preview").contains("Preview: 16 blocks"));
        // A line runs corner to corner on the diagonal: (3, 63, 3) to (6, 63, 6) is 4 cells.
        assertTrue(Session.run("button Line", "button Preview").contains("Preview: 4 blocks"));
        // Paint with dirt as the mask finds nothing on a grass layer, so nothing changes.
        out = Session.run("button Paint", "type Replace dirt", "button Preview");
        assertTrue(out.contains("Preview: 0 blocks"), "paint changes only the mask's blocks: " + out);
    }

    @Test
    void aMixUsesEveryBlockByItsWeightAndItsState() {
        Session.editorOn();
        // The corners (3, 63, 3) and (12, 63, 12) give a 10×10 layer of 100 cells, enough for the
        // 60% block to outnumber the 40% one.
        Session.run("look 3 63 3", "click left", "look 12 63 12", "click right", "key k", "button Fill", "type Blocks 60% stone, 40% andesite", "button Preview");
        Map<String, Long> n = blocks();
        assertEquals(Set.of("stone", "andesite"), n.keySet());
        assertTrue(n.get("stone") > n.get("andesite"), n.toString());
        // Weights may follow the names without % signs; both blocks still appear.
        Session.run("type Blocks stone 60 andesite 30", "button Preview");
        assertEquals(Set.of("stone", "andesite"), blocks().keySet());
        // The bracketed state is kept on every cell, so all 100 cells share one key.
        Session.run("type Blocks polished_deepslate[axis=x]", "button Preview");
        assertEquals(Map.of("polished_deepslate[axis=x]", 100L), blocks());
    }

    @Test
    void aShapeSitsOnTheBlockLookedAtAndHollowKeepsTheShell() {
        Session.editorOn();
        // The shape settings are typed first. The panel is then closed, the target block looked
        // at, and the panel opened again for Preview.
        Session.run("key k", "button Sphere", "type Blocks glass", "type Size 2", "key esc", "look 5 63 5", "key k");
        Session.run("button Preview");
        Set<BlockPos> solid = Editor.previewCells().keySet();
        // A size 2 sphere sits on top of (5, 63, 5): its cells run from y 64 to 68, centred on y
        // 66, so neither the target block nor y 69 is filled.
        assertTrue(solid.contains(new BlockPos(5, 64, 5)) && solid.contains(new BlockPos(5, 68, 5)));
        assertFalse(solid.contains(new BlockPos(5, 63, 5)) || solid.contains(new BlockPos(5, 69, 5)));
        int full = solid.size();
        // Hollow drops inner cells, the centre (5, 66, 5) among them; the sent op still names the
        // looked-at block at y 63 and radius 2.
        String out = Session.run("button Hollow#2", "button Preview", "button Confirm");
        assertTrue(Editor.previewCells().size() < full && !Editor.previewCells().containsKey(new BlockPos(5, 66, 5)));
        assertTrue(out.contains("\"op\":\"sphere\"") && out.contains("\"at\":[5,63,5]") && out.contains("\"r\":2")
                && out.contains("\"hollow\":true"), out);
    }

    @Test
    void copyThenPasteTurnedAndMirroredMovedByAnArrow() {
        Session.editorOn();
        Session.run("/setblock 3 64 3 oak_stairs[facing=north,half=bottom]", "/setblock 5 64 4 stone",
                "look 3 64 3", "click left", "look 5 64 4", "click right", "key k", "button Copy", "button Confirm");
        // The copied box runs over x 3..5 and z 3..4: 3 wide and 2 long.
        assertEquals(3, Editor.cw);
        assertEquals(2, Editor.cl);
        Session.run("button Cut");
        assertTrue(Session.run("button Confirm").contains("{\"op\":\"cut\""));
        // Turn and Mirror are chosen before the paste is placed by a right click on (10, 63, 10).
        Session.run("button Paste", "button Turn", "button Mirror", "key esc", "look 10 63 10", "click right");
        assertEquals(new BlockPos(10, 63, 10), Editor.shapeAt);
        // The stairs facing north come out facing east after the quarter turn and the x mirror.
        assertTrue(blocks().containsKey("oak_stairs[facing=east,half=bottom]"), blocks().toString());
        // Turned a quarter, the paste is 2×1×3: the x arrow sits 2.5 east of its centre (10.5, 64.5, 10.5).
        Session.run("look 13.0 64.5 10.5", "hold right", "tick", "look 16.0 64.5 10.5", "tick 2", "release right", "tick");
        // Dragging the x arrow from x 13.0 to 16.0 moves the paste 3 blocks east, so its spot goes
        // from x 10 to 13.
        assertEquals(new BlockPos(13, 63, 10), Editor.shapeAt);
        // The confirmed paste carries the new spot, the 90° turn and the x mirror.
        String out = Session.run("key k", "button Confirm");
        assertTrue(out.contains("\"op\":\"paste\"") && out.contains("\"at\":[13,63,10]") && out.contains("\"rot\":90")
                && out.contains("\"mirror\":\"x\""), out);
    }

    @Test
    void textIsWrittenInTheBlockFontFacingThePlayer() {
        Session.editorOn();
        Session.run("key k", "button Text", "type Text HI", "type Size 1", "type Blocks stone", "key esc", "look 12 63 3", "key k");
        // "HI" at size 1 takes 32 cells of the block font.
        assertTrue(Session.run("button Preview").contains("Preview: 32 blocks"));
        // The player looks south-east from the spawn, so the letters stand in one plane across the view.
        assertEquals(1, Editor.previewCells().keySet().stream().map(p -> Editor.shapeAt.getX() == 12 ? p.getX() : p.getZ())
                .distinct().count());
        // A character missing from the font is refused by name.
        assertTrue(Session.run("type Text H~", "button Preview").contains("\"~\" isn't in the block font yet."));
    }

    @Test
    void theWandSelectsTheConnectedBlocksOfOneKind() {
        Session.editorOn();
        // Three gold blocks, each touching the next by a face; the wand starts from (20, 64, 20).
        Session.run("/setblock 20 64 20 gold_block", "/setblock 21 64 20 gold_block", "/setblock 21 65 20 gold_block",
                "look 20 64 20", "key k", "button Magic");
        String out = Session.run("button Confirm");
        assertTrue(out.contains("Selected 3 connected gold block") && out.contains("{\"op\":\"magic\",\"at\":[20,64,20]}"), out);
        // The selection becomes their bounding box, min (20, 64, 20) and max (21, 65, 20), and the
        // block kind goes into from.
        assertEquals(new BlockPos(20, 64, 20), Editor.a);
        assertEquals(new BlockPos(21, 65, 20), Editor.b);
        assertEquals("gold_block", Editor.from);
    }
}
