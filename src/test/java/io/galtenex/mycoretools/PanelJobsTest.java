/*
 * Drives the launched host through Session console commands and checks the editor's panel. The
 * first method walks the on and off cycle: K turns the editor on and toggles the panel, Escape and
 * Alt close or open it, and Shift+K turns the editor off and clears what it drew. The second
 * counts the panel's icon buttons and pages its settings. It also checks that typing into named
 * boxes and pressing toggles writes Editor's static fields. Both methods share one host and
 * Editor's statics, so each starts by joining a server before pressing K.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.Test;

/** J3 and J7: the editor on, its panel and off; what the panel offers. */
class PanelJobsTest {

    /**
     * Reads the children of the screen that is open now, so it may only be called while a panel is
     * shown; with no screen the field is null.
     */
    private static List<AbstractWidget> widgets() { return Minecraft.getInstance().screen.children(); }

    /**
     * Finds an edit box by the label the type command names it by; null means no such box is on
     * the current page, which the settings checks rely on.
     */
    private static EditBox box(String name) {
        return (EditBox) widgets().stream().filter(w -> w instanceof EditBox && w.getMessage().getString().equals(name))
                .findFirst().orElse(null);
    }

    @Test
    void kTurnsTheEditorOnOpensAndClosesThePanelAndShiftKTurnsItOff() {
        Session.run("join", "tick");
        // The first K does two jobs at once, turning the editor on and opening its panel, so one
        // output holds both lines.
        String out = Session.run("key k");
        assertTrue(out.contains("Editor on: left-click corner 1") && out.contains("[screen] open: MyCoreTools"), out);
        assertTrue(Session.run("tick 3", "key k").contains("[screen] closed"));
        assertTrue(Session.run("key k").contains("[screen] open: MyCoreTools"));
        // Once a box has focus after typing, K goes into the box as a letter, so the panel stays
        // open and nothing prints closed.
        assertFalse(Session.run("tick 3", "button Fill", "type Blocks stone", "key k").contains("closed"), "K types into a box");
        Session.run("key esc");
        assertNull(Minecraft.getInstance().screen);

        // Alt opens the panel only while held; releasing it closes the panel on the next tick.
        assertTrue(Session.run("hold alt", "tick").contains("[screen] open"));
        assertTrue(Session.run("release alt", "tick").contains("[screen] closed"));

        // A left click on a block sets corner 1, which draws something, so the count is above zero
        // before Shift+K has anything to clear.
        Session.run("look 3 63 3", "click left");
        assertTrue(Editor.drawnCount() > 0);
        assertTrue(Session.run("key shift+k").contains("Editor off."));
        assertFalse(MyCoreToolsClient.editor);
        assertEquals(0, Editor.drawnCount());
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    void thePanelHasTheToolsActionsSettingsAndSuggestions() {
        Session.run("leave", "join", "tick", "key k");
        // Only icon buttons that carry a tooltip are counted, so the panel's edit boxes and plain
        // buttons don't change the total.
        assertEquals(28 + 9, widgets().stream().filter(w -> w instanceof IconButton && w.getTooltip() != null).count());
        String shown = Session.run("screen");
        for (String a : new String[]{"Sphere", "Ruler", "Preview", "Confirm", "Cancel", "Clear box", "Undo", "Redo",
                "Library", "History", "Symmetry"})
            assertTrue(shown.contains("[" + a + "] - " + a), a);

        Session.run("button ⚙");
        assertNull(box("Blocks"));
        // The first ⚙ hid the Blocks box; a second ⚙ and then ◀ leave a single widget, and ▶
        // brings the box back.
        Session.run("button ⚙", "button ◀");
        assertEquals(1, widgets().size());
        Session.run("button ▶");
        assertInstanceOf(EditBox.class, box("Blocks"));

        // The partial last entry offers completions as visible buttons; pressing one completes
        // only that entry, and the box value is copied straight into Editor.mix.
        Session.run("type Blocks 60% stone, 40% and");
        assertTrue(widgets().stream().anyMatch(w -> w.visible && w.getMessage().getString().equals("andesite")));
        Session.run("button andesite");
        assertEquals("60% stone, 40% andesite", box("Blocks").getValue());
        assertEquals("60% stone, 40% andesite", Editor.mix);
        Session.run("type Replace grass_block");
        assertEquals("grass_block", Editor.from);

        // The Size and Height boxes write to different fields depending on the tool picked. Size 4
        // under Path goes to pathWidth and Height 30 under Scatter goes to density. Under Sphere,
        // Size 7 becomes radius and Height 12 becomes height.
        Session.run("button Path", "type Size 4", "button Scatter", "type Height 30", "button Sphere", "type Size 7", "type Height 12");
        assertEquals(4, Editor.pathWidth);
        assertEquals(30, Editor.density);
        assertEquals(7, Editor.radius);
        assertEquals(12, Editor.height);
        Session.run("button Path");
        // Returning to Path reloads the Size box from pathWidth, so it shows 4 rather than the
        // Sphere's 7.
        assertEquals("4", box("Size").getValue(), "the Size box shows the tool's own field");

        // Each toggle is checked against its value just before the press, since Editor's statics
        // carry over from earlier runs.
        boolean hollow = Editor.shapeHollow, air = Editor.pasteAir;
        Session.run("button Hollow#2", "button Axis", "button Air", "button Turn", "button Mirror", "type Text HELLO");
        assertEquals(!hollow, Editor.shapeHollow);
        assertEquals(!air, Editor.pasteAir);
        assertEquals("x", Editor.axis);
        assertEquals(90, Editor.rot);
        assertEquals("x", Editor.mirror);
        assertEquals("HELLO", Editor.text);
    }
}
