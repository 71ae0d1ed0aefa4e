/*
 * Scripts the land tools through Session and checks their previews and the edit ops sent on
 * confirm or release. The cases are a raise brush stroke, a ground path, scatter with x symmetry,
 * fluid fill and drain, and the ruler's measurement. Each test turns the editor on and picks its
 * tool with the helper below.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** J14 to J19: brushes, path, scatter, symmetry, fluid and drain, the ruler. */
class LandToolJobsTest {

    /**
     * Opens the panel, picks the tool, types stone into Blocks and closes the panel again.
     */
    private static void tool(String name) { Session.run("key k", "button " + name, "type Blocks stone", "key esc"); }

    @Test
    void aBrushStrokeIsDraggedPreviewedAndSentOnRelease() {
        Session.editorOn();
        tool("Raise");
        // Holding left while the look moves draws a stroke; a preview shows before release.
        String out = Session.run("tp 6.5 75 26.5", "look 3 63 30", "hold left", "tick", "look 6 63 30", "tick 4");
        assertTrue(out.contains("Preview: "), out);
        // On release the stroke is sent once, with one point per looked-at spot; r 5 and strength
        // 3 are values this test never sets.
        out = Session.run("look 9 63 30", "tick 4", "release left", "tick");
        assertTrue(out.contains("[server] edit {\"op\":\"brush\",\"kind\":\"raise\",\"r\":5,\"strength\":3,\"mix\":\"stone\","
                + "\"points\":[[3,63,30],[6,63,30],[9,63,30]]}"), out);
    }

    @Test
    void aPathFollowsItsPointsOnTheGround() {
        Session.editorOn();
        tool("Path");
        Session.run("key k", "type Size 2", "key esc");
        // Three right clicks and a left click leave the first two points, as the sent op shows.
        Session.run("look 3 63 8", "click right", "look 8 63 12", "click right", "look 12 63 8", "click right", "click left");
        assertEquals(2, Editor.pathPts.size());
        assertTrue(Editor.previewing);
        // The path's cells stay on the ground layer, y 63.
        assertTrue(Editor.previewCells().keySet().stream().allMatch(p -> p.getY() == 63));
        String out = Session.run("key k", "button Confirm");
        assertTrue(out.contains("{\"op\":\"path\",\"mix\":\"stone\",\"width\":2,\"points\":[[3,63,8],[8,63,12]]}"), out);
    }

    @Test
    void scatterCoversItsShareAndSymmetryMirrorsIt() {
        Session.editorOn();
        tool("Scatter");
        // The 10×10 box gives 100 columns, and Height is set to 25.
        Session.run("look 2 63 2", "click left", "look 11 63 11", "click right", "key k",
                "type Blocks poppy", "type Height 25", "button Preview");
        int n = Editor.previewCells().size();
        // 25% of 100 columns is 25; the 10..45 window allows for random spread.
        assertTrue(n > 10 && n < 45, n + " of 100 columns");
        long seed = Editor.seed;
        String out = Session.run("button Confirm");
        assertTrue(out.contains("\"pct\":25,\"seed\":" + seed), out);
        // The sent seed is the one previewed, and confirming draws a new one.
        assertNotEquals(seed, Editor.seed);

        out = Session.run("button Symmetry", "button Preview", "button Confirm");
        // c2 is twice the centre, 2 + 11 = 13, so a cell at x mirrors to 13 − x; x 2 pairs with
        // 11.
        int c2 = 2 + 11;
        assertTrue(Editor.previewCells().keySet().stream()
                .allMatch(p -> Editor.previewCells().containsKey(new BlockPos(c2 - p.getX(), p.getY(), p.getZ()))));
        assertTrue(out.contains("\"sym\":\"x\",\"c2\":13"), out);
        Session.run("button Symmetry", "button Symmetry");
        // Two more presses bring symmetry back to off.
        assertEquals("", Editor.sym);
    }

    @Test
    void fluidFillsOnlyEmptyCellsAndDrainFindsWaterAndLava() {
        Session.editorOn();
        tool("Fluid");
        Session.run("/setblock 3 64 3 stone", "/setblock 6 65 6 stone", "look 3 64 3", "click left", "look 6 65 6", "click right");
        Session.run("key k");
        assertTrue(Session.run("button Preview").contains("Fluid: type water or lava in the block box."));
        // The box is 4 × 2 × 4 = 32 cells, and the two stone blocks leave 30 air cells.
        assertTrue(Session.run("type Blocks water", "button Preview").contains("Preview: 30 blocks"));
        assertTrue(Session.run("button Confirm").contains("{\"op\":\"replace\",\"from\":\"air\",\"mix\":\"water\",\"a\":[3,64,3],\"b\":[6,65,6]}"));
        // One water and one lava block make 2 cells to drain; each fluid goes out as its own
        // replace op.
        Session.run("/setblock 4 64 4 water", "/setblock 5 64 5 lava", "button Drain");
        assertTrue(Session.run("button Preview").contains("Preview: 2 blocks"));
        String out = Session.run("button Confirm");
        assertTrue(out.contains("{\"op\":\"replace\",\"from\":\"water\",\"mix\":\"air\"")
                && out.contains("{\"op\":\"replace\",\"from\":\"lava\",\"mix\":\"air\""), out);
    }

    @Test
    void theRulerMeasuresBetweenTheTwoPoints() {
        Session.editorOn();
        tool("Ruler");
        Session.run("/setblock 8 66 10 stone", "look 2 63 2", "click left", "look 8 66 10", "click right");
        String out = Session.run("key k", "button Preview");
        // The sizes count both ends: 8 − 2 + 1 = 7, 66 − 63 + 1 = 4 and 10 − 2 + 1 = 9. The
        // straight line is √(6² + 3² + 8²) = √109 ≈ 10.4.
        assertTrue(out.contains("Ruler: 7 × 4 × 9 blocks (x × y × z) · straight line 10.4 blocks"), out);
    }
}
