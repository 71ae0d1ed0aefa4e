/*
 * Shows a non-pausing side panel of tool icons, action icons and an optional settings strip, and
 * reads and writes the static fields of Editor directly instead of keeping its own copy of the
 * settings. init() lays out every widget from the screen size and the static flags collapsed and
 * options. Changing either flag goes through rebuild(), which throws all widgets away and runs
 * init() again. Each box and toggle pushes its value into Editor and then calls
 * Editor.clearPreview(), so a settings change drops the shown preview. tick() watches the hold and
 * toggle keys to close the screen, and the two extract methods draw backgrounds and captions at
 * the positions init() recorded.
 */
package io.galtenex.mycoretools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The editor panel: tool buttons as icons down the left edge, with an
 *  optional settings strip beside them. The game keeps running behind it. */
public final class EditorScreen extends Screen {

    /** Panel folded into a small tab on the left edge: the rest of the screen is the world. */
    static boolean collapsed = false;
    /** "Options" button in the panel: show or hide Block, Mask and the settings. */
    static boolean options = true;

    /** held = opened by holding the hold key: letting go of it closes the panel. */
    private final boolean held;

    /**
     * Created only when init() reaches the settings strip; refresh() checks rBox and hBox for null
     * because init() returns early when the panel is collapsed or options are hidden.
     */
    private EditBox mixBox, fromBox, rBox, hBox, textBox;
    /**
     * The three suggestion buttons under the mix box. The list is cleared at the start of every
     * init(), so a rebuild does not keep buttons from the previous layout.
     */
    private final List<Button> sugg = new ArrayList<>();
    /**
     * Layout values written by init() and read by the extract methods. barW is the icon bar width,
     * optX and optW are the settings strip's left edge and width, and panelW is the panel's right
     * edge.
     */
    private int barW, optX, optW, panelW;
    /**
     * Y positions of the captions drawn by extractRenderState(), each 10 pixels above its box.
     */
    private int labelMixY, labelFromY, labelSizeY;

    /**
     * A panel opened with the toggle key: only a fresh press of that key closes it.
     */
    public EditorScreen() { this(false); }

    /**
     * With held set, tick() closes the screen as soon as the hold key is up.
     */
    public EditorScreen(boolean held) {
        super(Component.literal("MyCoreTools"));
        this.held = held;
    }

    /** Starts as pressed: the toggle key has to be let go before a new press closes the screen. */
    private boolean kWas = true;
    /** Ticks since the screen appeared: the toggle key only closes it after a short grace period. */
    private int age;

    // ---- visuals ----
    private static final int S = 20, GAP = 2;
    /**
     * Fill colours for the icon bar and the settings strip, and the colour of the title text.
     */
    private static final int NAVY = 0xD90B1220, NAVY2 = 0xD9101A2E, CYAN = 0xFF00E5FF;

    @Override
    public void tick() {
        super.tick();
        // Counted before the checks, so the first tick sees age 1 and the toggle key can close the
        // screen from the third tick on.
        age++;
        // Opened by holding: letting go closes it.
        if (held && !EditorKeys.down(EditorKeys.hold)) {
            // Returns straight away, so kWas is not updated on a tick that closes the screen.
            onClose();
            return;
        }
        // The toggle key closes on a fresh press, but not while typing in a box.
        boolean k = EditorKeys.down(EditorKeys.toggle);
        // This is edge detection. If the key is still down from opening the panel, k and kWas are
        // both true and nothing happens. Once it is let go kWas becomes false, and the next press
        // closes the screen. A focused EditBox blocks this so the key can be typed as a letter.
        if (k && !kWas && age > 2 && !(getFocused() instanceof EditBox)) {
            onClose();
            return;
        }
        // Reached only when the screen stays open; it stores this tick's key state for the next
        // edge check.
        kWas = k;
    }

    // The game is not paused while the panel is open.
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Chooses the item drawn on a tool's button.
     */
    private static Item icon(Editor.Tool t) {
        return switch (t) {
            case FILL -> Items.STONE;
            case WALLS -> Items.BRICKS;
            case HOLLOW -> Items.GLASS;
            case OUTLINE -> Items.IRON_BARS;
            case REPLACE -> Items.BUCKET;
            case GRADIENT -> Items.PRISMARINE;
            case PAINT -> Items.INK_SAC;
            case LINE -> Items.STRING;
            case SPHERE -> Items.SNOWBALL;
            case DOME -> Items.BOWL;
            case CYLINDER -> Items.CAULDRON;
            case CONE -> Items.POINTED_DRIPSTONE;
            case PYRAMID -> Items.CHISELED_SANDSTONE;
            case COPY -> Items.PAPER;
            case CUT -> Items.SHEARS;
            case PASTE -> Items.SLIME_BALL;
            case TEXT -> Items.OAK_SIGN;
            case MAGIC -> Items.AMETHYST_SHARD;
            case RAISE -> Items.PISTON;
            case LOWER -> Items.IRON_SHOVEL;
            case SMOOTH -> Items.SMOOTH_STONE;
            case MELT -> Items.MAGMA_CREAM;
            case BRUSH -> Items.BRUSH;
            case PATH -> Items.DIRT_PATH;
            case SCATTER -> Items.WHEAT_SEEDS;
            case FLUID -> Items.WATER_BUCKET;
            case DRAIN -> Items.SPONGE;
            case RULER -> Items.SPYGLASS;
            // Any tool not listed above is shown with stone.
            default -> Items.STONE;
        };
    }

    /** What the tool does: the second line of its tooltip. */
    private static String what(Editor.Tool t) {
        // The returned text becomes the tooltip's second line.
        return switch (t) {
            case FILL -> "Fill the selection with the block mix";
            case WALLS -> "Only the 4 side walls of the selection";
            case HOLLOW -> "Walls, floor and roof (hollow box)";
            case OUTLINE -> "Only the edges of the selection";
            case REPLACE -> "Swap the mask blocks for the block mix";
            case GRADIENT -> "Blend blocks from one side to the other";
            case PAINT -> "Recolour surfaces: only the mask blocks change";
            case LINE -> "A line between the 2 corners (Size = thickness)";
            case SPHERE -> "A ball (Size = radius)";
            case DOME -> "Half a ball";
            case CYLINDER -> "A cylinder (Size = radius, Height)";
            case CONE -> "A cone (Size = radius, Height)";
            case PYRAMID -> "A pyramid (Size, Height)";
            case COPY -> "Copy the selection";
            case CUT -> "Copy and clear the selection";
            case PASTE -> "Paste with move arrows (Turn, Mirror, Air)";
            case TEXT -> "Write text in blocks";
            case MAGIC -> "Select connected blocks of the same kind";
            case RAISE -> "Brush: raise the ground";
            case LOWER -> "Brush: lower the ground";
            case SMOOTH -> "Brush: smooth the ground";
            case MELT -> "Brush: melt/erode edges";
            case BRUSH -> "Brush: paint the surface with the mix";
            case PATH -> "Right-click points: a smooth path (Size = width)";
            case SCATTER -> "Scatter blocks on top of the ground (Density %)";
            case FLUID -> "Fill empty space with water or lava";
            case DRAIN -> "Remove water and lava";
            case RULER -> "Measure the distance between 2 points";
            // An empty description makes IconButton leave the tooltip's second line out.
            default -> "";
        };
    }

    /**
     * Lowercases the enum name and capitalises its first letter, so CYLINDER becomes "Cylinder".
     */
    private static String nameOf(Editor.Tool t) {
        String n = t.name().toLowerCase(Locale.ROOT);
        return n.substring(0, 1).toUpperCase() + n.substring(1);
    }

    /** The tool's display name, the same as the panel shows. */
    static String label(Editor.Tool t) { return nameOf(t); }

    /** One icon button: hover shows name + what it does, selected is tinted. */
    private IconButton icon(int x, int y, Item item, String name, String what,
                            Runnable run, BooleanSupplier sel) {
        // Registers the button with the screen and returns it, so it is drawn and receives clicks.
        return addRenderableWidget(
                new IconButton(x, y, S, new ItemStack(item), name, what, run, sel));
    }

    @Override
    protected void init() {
        // Cleared before the collapsed check as well, so the folded layout keeps no stale
        // suggestion buttons.
        sugg.clear();

        // Tucked away: only a small tab on the left edge.
        if (collapsed) {
            // The tab is 14 by 24 pixels, centred on the left edge; clicking it clears collapsed
            // and rebuilds the full panel.
            var open = Button.builder(Component.literal("\u25B6"),
                            b -> { collapsed = false; rebuild(); })
                    .bounds(0, height / 2 - 12, 14, 24).build();
            open.setTooltip(Tooltip.create(Component.literal(
                    "\u00A7bMyCoreTools\n\u00A77Open the editor panel")));
            addRenderableWidget(open);
            // Records the tab width. The collapsed branch of extractBackground draws its own
            // 16-pixel band and does not read this value.
            panelW = 14;
            return;
        }

        // Short screens get 4 columns so the grid has fewer rows.
        var tools = Editor.Tool.values();
        // Under 330 pixels of height there are 4 columns, otherwise 3.
        int cols = (height < 330) ? 4 : 3;
        // Width of the bar: 4 pixels of left margin, then 22 pixels per column, then 2. Three
        // columns give 72 and four give 94.
        barW = 4 + cols * (S + GAP) + 2;
        int x0 = 4, y0 = 18;

        for (int i = 0; i < tools.length; i++) {
            Editor.Tool t = tools[i];
            // Fills the grid row by row. With 3 columns, tool 4 lands in column 1 of row 1, at
            // (26, 40). Choosing a tool calls refresh() so the Size and Height boxes show that
            // tool's own fields.
            icon(x0 + (i % cols) * (S + GAP), y0 + (i / cols) * (S + GAP), icon(t),
                    nameOf(t), what(t),
                    () -> { Editor.tool = t; Editor.clearPreview(); refresh(); },
                    () -> Editor.tool == t);
        }

        // Starts the action grid 6 pixels below the last tool row. The row count is rounded up
        // with (n + cols - 1) / cols; for example 28 tools in 3 columns give 10 rows, so ay = 18 +
        // 220 + 6 = 244.
        int ay = y0 + ((tools.length + cols - 1) / cols) * (S + GAP) + 6;
        int k = 0;
        // Each entry is {item, name, tooltip text, action}, cast back to those types below. The
        // order of the entries sets each icon's place in the grid.
        for (Object[] a : new Object[][] {
                {Items.ENDER_EYE, "Preview", "Show the change as a see-through ghost first",
                        (Runnable) Editor::preview},
                {Items.EMERALD, "Confirm", "Build it (one undo step)", (Runnable) Editor::confirm},
                {Items.BARRIER, "Cancel", "Drop the preview: nothing changes",
                        (Runnable) () -> { Editor.clearPreview(); Editor.status("Preview dropped: nothing changed."); }},
                {Items.STRUCTURE_VOID, "Clear box", "Clear the selection", (Runnable) Editor::clearSelection},
                {Items.RECOVERY_COMPASS, "Undo", "Undo the last change", (Runnable) Editor::undo},
                {Items.COMPASS, "Redo", "Redo what you undid", (Runnable) Editor::redo},
                {Items.BOOKSHELF, "Library", "MyCoreStudio models + AI: paste them with the move arrows",
                        (Runnable) () -> Compat.setScreen(minecraft, new LibraryScreen())},
                {Items.CLOCK, "History", "Your recent changes: undo back to any of them", (Runnable) () ->
                        { History.ask(); Compat.setScreen(minecraft, new HistoryScreen()); }},
                {Items.TOTEM_OF_UNDYING, "Symmetry",
                        "Mirror brushes, paths and scatter (off / x / z): click to switch", (Runnable) () -> {
                    // Cycles symmetry through off, x, z and back to off.
                    Editor.sym = Editor.sym.isEmpty() ? "x" : Editor.sym.equals("x") ? "z" : "";
                    Editor.clearPreview();
                    rebuild();
                }},
        }) {
            // Uses the same grid arithmetic as the tools, with the count restarting at ay.
            int cx = x0 + (k % cols) * (S + GAP), cy = ay + (k / cols) * (S + GAP);
            // Only Symmetry gets a selected check, which lights up while a mirror axis is set. The
            // other entries pass null, and IconButton treats null as never selected.
            icon(cx, cy, (Item) a[0], (String) a[1], (String) a[2], (Runnable) a[3],
                    "Symmetry".equals(a[1]) ? () -> !Editor.sym.isEmpty() : null);
            k++;
        }

        // Options button: show or hide Block / Mask / the settings strip.
        var opt = Button.builder(Component.literal("\u2699"),
                        b -> { options = !options; rebuild(); })
                .bounds(barW - 30, 3, 13, 12).build();
        // The gear button sits 30 pixels in from the bar's right edge and the fold tab 16 pixels
        // in. Both are in the band above the first icon row.
        opt.setTooltip(Tooltip.create(Component.literal(
                "\u00A7bOptions\n\u00A77Show or hide the block mix and tool settings")));
        addRenderableWidget(opt);
        // The tab on the bar's top: fold the panel into the edge, view the whole world.
        var fold = Button.builder(Component.literal("\u25C0"),
                        b -> { collapsed = true; rebuild(); })
                .bounds(barW - 16, 3, 13, 12).build();
        fold.setTooltip(Tooltip.create(Component.literal(
                "\u00A7bFold the panel\n\u00A77See the whole world; the \u25B6 tab brings it back")));
        addRenderableWidget(fold);

        // With options hidden the panel is just the bar; the early return leaves the settings
        // boxes uncreated.
        panelW = barW;
        if (!options) return; // just the icon bar

        // ---- settings strip to the right of the icons ----
        optX = barW + 2;
        // The strip is a fifth of the screen width, kept between 110 and 146. A width of 640 gives
        // 128, 400 gives 110, and 1000 gives 146.
        optW = Math.max(110, Math.min(146, width / 5));
        panelW = optX + optW + 4;
        // Widgets are inset 2 pixels on each side of the strip. The first box starts at 28, below
        // the tool name at y 5 and its own caption at y 18.
        int cx = optX + 2, cw = optW - 4, ry = 28;

        labelMixY = ry - 10;
        mixBox = addRenderableWidget(
                new EditBox(font, cx, ry, cw, 16, Component.literal("Blocks")));
        mixBox.setMaxLength(200);
        // The stored value is loaded before the responder is attached, so loading it does not
        // clear the preview.
        mixBox.setValue(Editor.mix);
        // Each edit writes Editor.mix, drops the preview and refills the suggestion buttons.
        mixBox.setResponder(v -> { Editor.mix = v; Editor.clearPreview(); suggestions(v); });
        mixBox.setTooltip(Tooltip.create(Component.literal(
                "\u00A7bBlock or mix\n\u00A77One block (stone) or a mix: 60% stone, 40% andesite. Use [states] too.")));

        // Three buttons are stacked 14 pixels apart, starting 18 pixels under the box. They stay
        // hidden until suggestions() gives them text, and clicking one passes its label to pick().
        for (int i = 0; i < 3; i++) {
            var sb = Button.builder(Component.literal(""),
                            b -> pick(b.getMessage().getString()))
                    .bounds(cx, ry + 18 + i * 14, cw, 13).build();
            sb.visible = false;
            sugg.add(addRenderableWidget(sb));
        }

        // The 72-pixel step clears the box and all three suggestion rows, which end about 59
        // pixels below its top, and leaves room for the next caption.
        ry += 72;
        labelFromY = ry - 10;
        fromBox = addRenderableWidget(
                new EditBox(font, cx, ry, cw, 16, Component.literal("Replace / mask")));
        fromBox.setMaxLength(200);
        fromBox.setValue(Editor.from);
        fromBox.setResponder(v -> { Editor.from = v; Editor.clearPreview(); });
        fromBox.setTooltip(Tooltip.create(Component.literal(
                "\u00A7bReplace / paint mask\n\u00A77Which blocks Replace and Paint change (empty = all)")));

        ry += 28;
        labelSizeY = ry - 10;
        // The Size and Height boxes share the width with a 4-pixel gap; a cw of 124 gives 60 each.
        int half = (cw - 4) / 2;
        rBox = addRenderableWidget(
                new EditBox(font, cx, ry, half, 16, Component.literal("Size")));
        // Writes to whichever field the current tool uses for its size. Empty or non-numeric text
        // is ignored, but the preview is still dropped.
        rBox.setResponder(v -> {
            try { setSize(Integer.parseInt(v.trim())); } catch (NumberFormatException ignored) { }
            Editor.clearPreview();
        });
        hBox = addRenderableWidget(
                new EditBox(font, cx + half + 4, ry, half, 16, Component.literal("Height")));
        // Loaded before the responder is attached, like the mix box.
        hBox.setValue(String.valueOf(second()));
        hBox.setResponder(v -> {
            try {
                int n = Integer.parseInt(v.trim());
                // The same box means different things per tool. Brush tools get a strength clamped
                // to 1–8, so typing 12 stores 8. Scatter gets a density clamped to 1–100. Every
                // other tool gets its height, with no limit.
                if (Editor.tool.brush()) Editor.strength = Math.max(1, Math.min(8, n));
                else if (Editor.tool == Editor.Tool.SCATTER) Editor.density = Math.max(1, Math.min(100, n));
                else Editor.height = n;
            } catch (NumberFormatException ignored) { }
            Editor.clearPreview();
        });

        ry += 20;
        // Three toggles share the row with 2-pixel gaps; a cw of 124 gives 40 each.
        int third = (cw - 4) / 3;
        // Each toggle updates its Editor field and its own label in place, so no rebuild is
        // needed.
        addRenderableWidget(toggle(cx, ry, third, Editor.shapeHollow ? "Hollow \u2714" : "Hollow",
                "Shapes are hollow inside", b -> {
            Editor.shapeHollow = !Editor.shapeHollow;
            b.setMessage(Component.literal(Editor.shapeHollow ? "Hollow \u2714" : "Hollow"));
            Editor.clearPreview();
        }));
        addRenderableWidget(toggle(cx + third + 2, ry, third, "Axis " + Editor.axis,
                "Which way shapes point (y up, x, z)", b -> {
            // Cycles the axis y → x → z → y; any other stored value goes to y.
            Editor.axis = Editor.axis.equals("y") ? "x" : Editor.axis.equals("x") ? "z" : "y";
            b.setMessage(Component.literal("Axis " + Editor.axis));
            Editor.clearPreview();
        }));
        addRenderableWidget(toggle(cx + 2 * (third + 2), ry, third,
                Editor.pasteAir ? "Air \u2714" : "Air",
                "Paste also copies air (clears what is in the way)", b -> {
            Editor.pasteAir = !Editor.pasteAir;
            b.setMessage(Component.literal(Editor.pasteAir ? "Air \u2714" : "Air"));
            Editor.clearPreview();
        }));

        ry += 18;
        addRenderableWidget(toggle(cx, ry, half, "Turn " + Editor.rot + "\u00B0",
                "Turn the paste by 90\u00B0", b -> {
            // Steps the turn by 90 and wraps, so 270 becomes 0.
            Editor.rot = (Editor.rot + 90) % 360;
            b.setMessage(Component.literal("Turn " + Editor.rot + "\u00B0"));
            Editor.clearPreview();
        }));
        addRenderableWidget(toggle(cx + half + 4, ry, half, mirrorLabel(),
                "Mirror the paste (off / x / z)", b -> {
            // Cycles the mirror through off, x, z and back to off, the same way as symmetry.
            Editor.mirror = Editor.mirror.isEmpty() ? "x"
                    : Editor.mirror.equals("x") ? "z" : "";
            b.setMessage(Component.literal(mirrorLabel()));
            Editor.clearPreview();
        }));

        ry += 18;
        textBox = addRenderableWidget(
                new EditBox(font, cx, ry, cw, 16, Component.literal("Text")));
        textBox.setMaxLength(40);
        textBox.setValue(Editor.text);
        textBox.setResponder(v -> { Editor.text = v; Editor.clearPreview(); });
        textBox.setTooltip(Tooltip.create(Component.literal(
                "\u00A7bText\n\u00A77What the Text tool writes")));

        // Fills the Size and Height boxes from the current tool's fields.
        refresh();
    }

    /**
     * A 16-pixel-high button with a grey tooltip, used for every toggle in the strip.
     */
    private static Button toggle(int x, int y, int w, String label, String tip, Button.OnPress press) {
        var b = Button.builder(Component.literal(label), press).bounds(x, y, w, 16).build();
        b.setTooltip(Tooltip.create(Component.literal("\u00A77" + tip)));
        return b;
    }

    /** Widgets are chosen in init(): a layout change has to throw them away
     *  and build them over. */
    private void rebuild() { clearWidgets(); init(); }

    // ---- the tool knows where its radius / height live ----
    private static int sizeOf() {
        // Picks the Editor field the Size box stands for: PATH uses pathWidth, LINE uses thick,
        // TEXT uses textSize, and every other tool uses radius.
        return Editor.tool == Editor.Tool.PATH ? Editor.pathWidth
                : Editor.tool == Editor.Tool.LINE ? Editor.thick
                : Editor.tool == Editor.Tool.TEXT ? Editor.textSize : Editor.radius;
    }
    private static void setSize(int v) {
        // Only the path width is clamped, to 1 through ToolMath.MAX_WIDTH. The other fields take
        // any parsed number, including zero or a negative one.
        if (Editor.tool == Editor.Tool.PATH) Editor.pathWidth = Math.max(1, Math.min(ToolMath.MAX_WIDTH, v));
        else if (Editor.tool == Editor.Tool.LINE) Editor.thick = v;
        else if (Editor.tool == Editor.Tool.TEXT) Editor.textSize = v;
        else Editor.radius = v;
    }
    /**
     * An empty mirror reads "Mirror"; "x" reads "Mirror x".
     */
    private static String mirrorLabel() {
        return Editor.mirror.isEmpty() ? "Mirror" : "Mirror " + Editor.mirror;
    }
    /**
     * Uses the same branches as the Height box's responder, so the value shown and the field
     * written always match.
     */
    private static int second() {
        return Editor.tool.brush() ? Editor.strength
                : Editor.tool == Editor.Tool.SCATTER ? Editor.density : Editor.height;
    }

    private void refresh() {
        if (rBox != null) rBox.setValue(String.valueOf(sizeOf()));
        if (hBox != null) hBox.setValue(String.valueOf(second()));
    }

    private void suggestions(String typed) {
        // Asks for up to 4 matches, but the loop stops at the buttons that exist, so only the
        // first three are shown and the rest are hidden.
        List<String> s = Editor.suggest(typed, 4);
        for (int i = 0; i < sugg.size(); i++) {
            var b = sugg.get(i);
            b.visible = i < s.size();
            if (b.visible) b.setMessage(Component.literal(s.get(i)));
        }
    }

    private void pick(String id) {
        String v = mixBox.getValue();
        // Finds the last comma or space, which marks the start of the word being typed.
        int cut = Math.max(v.lastIndexOf(','), v.lastIndexOf(' '));
        // Keeps everything up to that separator and adds a space after a comma. "60% stone, 40%
        // and" keeps "60% stone, 40% " and "stone,and" keeps "stone, ". With no separator the
        // whole value is replaced.
        String head = (cut >= 0) ? v.substring(0, cut + 1)
                + (v.charAt(cut) == ',' ? " " : "") : "";
        mixBox.setValue(head + id);
        // Refreshes the suggestion buttons after the pick.
        suggestions("");
    }

    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float d) {
        // When collapsed, only a 16 by 28 band behind the tab is filled.
        if (collapsed) {
            // Just the small tab: the rest of the screen stays clear.
            g.fill(0, height / 2 - 14, 16, height / 2 + 14, NAVY);
            return;
        }
        g.fill(0, 0, barW, height, NAVY);
        // A one-pixel line down the bar's right edge.
        g.fill(barW - 1, 0, barW, height, 0x6600E5FF);
        if (options) {
            // The strip background runs from optX to panelW, so it matches the layout init()
            // built.
            g.fill(optX, 0, panelW, height, NAVY2);
            g.fill(panelW - 1, 0, panelW, height, 0x6600E5FF);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float d) {
        // The widgets are drawn first, so the captions below are drawn over them.
        super.extractRenderState(g, mx, my, d);
        if (collapsed) return; // just the tab
        g.text(font, "\u00A7bMCT", 5, 5, CYAN);

        // Just the icons when Options is hidden: no labels, no settings.
        if (options) {
            g.text(font, "\u00A7bBlock or mix", optX + 2, labelMixY, -1);
            g.text(font, "\u00A77Mask", optX + 2, labelFromY, -1);
            // The size caption follows the tool, using the same order of checks as second(): brush
            // tools first, then PATH, then SCATTER, then the Size/Height default.
            g.text(font, Editor.tool.brush() ? "\u00A77Size  Strength"
                    : Editor.tool == Editor.Tool.PATH ? "\u00A77Width"
                    : Editor.tool == Editor.Tool.SCATTER ? "\u00A77Size  Density %" : "\u00A77Size  Height",
                    optX + 2, labelSizeY, -1);

            g.text(font, "\u00A77Tool: \u00A7b" + nameOf(Editor.tool), optX + 2, 5, -1);
        }
        // The status text starts 6 pixels past the panel's right edge, whether or not the settings
        // strip is shown.
        int sx = panelW + 6;
        g.text(font, "\u00A77Selection: \u00A7f" + Editor.size(), sx, 6, -1);

        g.text(font, "\u00A78Let go of Alt, K or Esc: back to the game \u00B7 hover an icon to see what it does",
                sx, height - 12, -1);
    }
}
