/*
 * Checks selection with the editor on. A left and a right click set corners 1 and 2, the action
 * bar reports size and count, and the frame is drawn as display entities. A face handle under the
 * crosshair lights up, and dragging it with the right button moves only its face. The middle
 * button copies a block with its state into the mix. Each method starts from Session.editorOn.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** J4 to J6: select a box, resize it by a face handle, pick a block with its state. */
class SelectJobsTest {

    @Test
    void clicksSetTheCornersAndDrawTheFrame() {
        Session.editorOn();
        String out = Session.run("look 3 63 3", "click left", "look 8 63 6", "click right", "entities");
        // From (3, 63, 3) to (8, 63, 6) inclusive is 6 by 1 by 4, giving 24 blocks.
        assertTrue(out.contains("[action bar] [MyCoreTools] Corner 2 at 8, 63, 6 · 6×1×4 (24 blocks)"), out);
        assertTrue(out.contains("[world] 18 display entities"), out);
        assertTrue(Session.run("look 0 200 0", "click left").contains("Nothing in sight (up to 256 blocks)."));
        out = Session.run("key k", "button Clear box", "entities");
        assertTrue(out.contains("Selection cleared.") && out.contains("[world] 0 display entities"), out);
        assertNull(Editor.a);
    }

    @Test
    void aFaceHandleLightsUpAndDragsOnlyItsFace() {
        Session.editorOn();
        Session.run("look 3 63 3", "click left", "look 8 63 6", "click right");
        // The top handle sits 0.6 above the top face's centre, at (6, 64.6, 5).
        Session.run("look 6.0 64.6 5.0", "tick");
        assertEquals(2, Editor.litKnob);
        assertEquals("Block{minecraft:cyan_concrete}", Editor.knobs[2].state.toString());
        // The look moves up 3 from 64.6 to 67.6, so the top face goes from y 63 to 67 while corner
        // 1 stays where it was.
        Session.run("hold right", "tick", "look 6.0 67.6 5.0", "tick 2", "release right", "tick");
        assertEquals(new BlockPos(3, 63, 3), Editor.a);
        assertEquals(new BlockPos(8, 67, 6), Editor.b);
        // After release dragFace is back to -1, meaning no face is being dragged.
        assertEquals(-1, Reach.dragFace);
    }

    @Test
    void theMiddleButtonPicksTheBlockWithItsState() {
        Session.editorOn();
        Session.run("/setblock 4 64 4 oak_stairs[facing=east,half=top]", "look 4 64 4", "click middle");
        assertEquals("oak_stairs[facing=east,half=top]", Editor.mix);
    }
}
