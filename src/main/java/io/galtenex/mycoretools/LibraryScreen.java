/*
 * A screen for searching the build library with a minimum-star filter, asking the AI for a build,
 * and picking a result from a paged list. Requests go through Library and their answers arrive
 * later. tick compares Library.resultsVersion with the version recorded by the last init and
 * rebuilds the widgets when they differ. Paging also rebuilds through init. Typed text survives
 * each rebuild because init reads the old boxes before replacing them.
 */
package io.galtenex.mycoretools;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Search the library or describe a build for the AI. Clicking a result loads it onto the
 *  clipboard. */
public final class LibraryScreen extends Screen {

    private EditBox q, ai;
    private int quality;
    /**
     * The results version the current widgets show, recorded at the end of init. It starts at -1,
     * which never equals a version before the first init.
     */
    private int seen = -1;
    private int page;
    /**
     * Minimum star ratings that the quality button cycles through, where 0 means any rating.
     */
    private static final int[] QUALITIES = {0, 3, 4, 5};
    /**
     * Static, so the last search is kept after the screen closes and reopens.
     */
    private static String lastQ = "castle";

    public LibraryScreen() {
        super(Component.literal("MyCoreTools library"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        int x = 10, y = 26, w = Math.min(380, width - 20);
        // A rebuild (new results, paging) keeps what is typed in both boxes.
        String typedQ = q == null ? lastQ : q.getValue(), typedAi = ai == null ? "" : ai.getValue();
        q = addRenderableWidget(new EditBox(font, x, y, w - 150, 18, Component.literal("Search")));
        q.setMaxLength(60);
        q.setValue(typedQ);
        addRenderableWidget(Button.builder(Component.literal(qLabel()), b -> {
            // Cycles the index 0→1→2→3→0 and relabels the button in place, with no rebuild.
            quality = (quality + 1) % QUALITIES.length;
            b.setMessage(Component.literal(qLabel()));
        }).bounds(x + w - 146, y, 70, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Search"), b -> {
            lastQ = q.getValue();
            // A new search starts again from page 0. Its results show up later through tick.
            page = 0;
            Library.search(lastQ, QUALITIES[quality]);
        }).bounds(x + w - 72, y, 72, 18).build());

        ai = addRenderableWidget(new EditBox(font, x, y + 24, w - 150, 18,
                Component.literal("Ask MyCoreStudio AI")));
        ai.setMaxLength(160);
        ai.setHint(Component.literal("✨ or ask the AI: a small medieval house…"));
        ai.setValue(typedAi);
        addRenderableWidget(Button.builder(Component.literal("✨ Make it"), b -> {
            // Prompts shorter than 3 characters after trimming are ignored. The screen closes, so
            // the reply is shown through Editor.status.
            if (ai.getValue().trim().length() >= 3) {
                Library.ai(ai.getValue().trim());
                Compat.setScreen(minecraft, null);
            }
        }).bounds(x + w - 146, y + 24, 146, 18).build());

        int ry = y + 50;
        // Rows of 20 px fit below the boxes, and there are at least 3. For example, a height of
        // 240 gives ry = 76 and (240 - 76 - 40) / 20 = 6 rows.
        int per = Math.max(3, (height - ry - 40) / 20);
        int from = page * per;
        for (int i = from; i < Math.min(Library.results.size(), from + per); i++) {
            Library.Item it = Library.results.get(i);
            String label = (it.big() ? "§8" : "") + it.name() + " · " + it.w() + "×" + it.h() + "×" + it.l()
                    + " · " + "★".repeat(Math.max(1, Math.min(5, it.quality())));
            // Labels over 60 characters are cut to 58 characters plus an ellipsis. The "§8" prefix
            // counts toward that length.
            Button b = Button.builder(Component.literal(label.length() > 60 ? label.substring(0, 58) + "…" : label),
                    bt -> {
                        Library.get(it.id());
                        Compat.setScreen(minecraft, null);
                    }).bounds(x, ry + (i - from) * 20, w, 18).build();
            // Big items are greyed out and can't be clicked, so they can't be loaded from here.
            b.active = !it.big();
            addRenderableWidget(b);
        }
        if (Library.results.size() > per) {
            addRenderableWidget(Button.builder(Component.literal("◀"), b -> {
                if (page > 0) { page--; rebuildWidgets(); }
            }).bounds(x, height - 30, 30, 18).build());
            addRenderableWidget(Button.builder(Component.literal("▶"), b -> {
                // Moves forward only while a further page exists. For example, with 14 results and
                // 6 per page, pages 0 to 2 are reachable, and on page 2 the check (3 × 6 = 18) ≥
                // 14 stops it.
                if ((page + 1) * per < Library.results.size()) { page++; rebuildWidgets(); }
            }).bounds(x + 34, height - 30, 30, 18).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Back to the editor"),
                b -> Compat.setScreen(minecraft, new EditorScreen()))
                .bounds(x + w - 140, height - 30, 140, 18).build());
        seen = Library.resultsVersion;
    }

    private String qLabel() {
        return QUALITIES[quality] == 0 ? "Any ★" : QUALITIES[quality] + "★+";
    }

    @Override
    public void tick() {
        // New results always go back to the first page.
        if (seen != Library.resultsVersion) {
            page = 0;
            rebuildWidgets();
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float d) {
        g.fill(0, 0, width, height, 0xD0101826);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float d) {
        super.extractRenderState(g, mx, my, d);
        g.text(font, "§bMyCoreTools §7library · GalteNex's rated schematics and models", 10, 10, 0xFFFFFFFF);
        // Formatting codes ("§" plus one character) are stripped so the whole message is drawn in
        // grey. It starts at x = 76, to the right of the paging buttons.
        g.text(font, "§7" + Library.message.replaceAll("§.", ""), 76, height - 25, 0xFFFFFFFF);
    }
}
