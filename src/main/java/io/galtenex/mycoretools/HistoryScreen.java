/*
 * Lists the labels in History.undo and History.redo as buttons that ask for a multi-step undo or
 * redo. The screen rebuilds itself whenever History.version differs from the value seen at its
 * last init(). A click only sends the request; the screen stays open and redraws from the new
 * lists when a snapshot bumps the version.
 */
package io.galtenex.mycoretools;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** "History": the undo list, newest first, each with its label, so you pick
 *  where to go back to. Undo and redo are one click each. The screen stays
 *  open between clicks, so several can be taken in a row. */
public final class HistoryScreen extends Screen {

    public HistoryScreen() { super(Component.literal("MyCoreTools history")); }

    @Override public boolean isPauseScreen() { return false; }

    /**
     * Set to History.version at the end of every init(); tick() compares against it.
     */
    private int seen = -1;

    @Override
    protected void init() {
        int x = 10, y = 28, w = Math.min(420, width - 20);
        // Undo rows are 20 pixels apart and at least 3 are shown; a height of 480 allows 20 rows.
        int per = Math.max(3, (height - 80) / 20);

        for (int i = 0; i < Math.min(History.undo.size(), per); i++) {
            // Row i undoes i + 1 steps, so the top row, the newest entry, undoes one step.
            int n = i + 1;
            String t = History.undo.get(i);
            // Labels over 48 characters are cut to 46 characters plus an ellipsis.
            addRenderableWidget(Button.builder(Component.literal(
                            "\u21B6 Undo to here: " + (t.length() > 48 ? t.substring(0, 46) + "\u2026" : t)),
                    b -> History.undoTo(n)).bounds(x, y + i * 20, w, 18).build());
        }
        // Redo rows start 8 pixels below the last undo row shown, and at most 3 of them are
        // listed.
        int ry = y + Math.min(History.undo.size(), per) * 20 + 8;
        for (int i = 0; i < Math.min(History.redo.size(), 3); i++) {
            int n = i + 1;
            String t = History.redo.get(i);
            addRenderableWidget(Button.builder(Component.literal(
                            "\u21B7 Redo: " + (t.length() > 52 ? t.substring(0, 50) + "\u2026" : t)),
                    b -> History.redoTo(n)).bounds(x, ry + i * 20, w, 18).build());
        }
        // Opens a new EditorScreen as a toggle-opened panel.
        addRenderableWidget(Button.builder(Component.literal("Back to the editor"),
                b -> Compat.setScreen(minecraft, new EditorScreen()))
                .bounds(x + w - 140, height - 30, 140, 18).build());
        seen = History.version;
    }

    @Override
    public void tick() {
        // Rebuild once a new history snapshot has arrived.
        if (seen != History.version) rebuildWidgets();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float d) {
        g.fill(0, 0, width, height, 0xD0101826);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        super.extractRenderState(g, mx, my, delta);
        g.text(font, "\u00A7bMyCoreTools \u00A77history \u00B7 newest first"
                + (History.undo.isEmpty() ? " \u00B7 nothing to undo yet" : ""), 10, 10, -1);
    }
}
