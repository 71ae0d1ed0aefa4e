package io.galtenex.mycoretools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.math.Transformation;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The client side of the editor: works out the blocks a tool would change,
 * shows them as a preview with display entities, and sends confirmed edits
 * to the server.
 */
public final class Editor {

    /** The tool the player is currently using. */
    public enum Tool {
        FILL, WALLS, HOLLOW, OUTLINE, REPLACE, GRADIENT, PAINT, LINE,
        SPHERE, DOME, CYLINDER, CONE, PYRAMID,
        COPY, CUT, PASTE, TEXT, MAGIC,
        RAISE, LOWER, SMOOTH, MELT, BRUSH,
        PATH, SCATTER, FLUID, DRAIN, RULER;

        /** Is it a brush (acts on a dragged stroke)? */
        public boolean brush() { return this == RAISE || this == LOWER || this == SMOOTH
                || this == MELT || this == BRUSH; }

        /** The brush kind name: "paint" for Brush, otherwise the tool's own name. */
        String brushKind() { return this == BRUSH ? "paint" : name().toLowerCase(java.util.Locale.ROOT); }

        /** Is it a shape placed at the spot you're looking at? */
        boolean shape() {
            return this == SPHERE || this == DOME || this == CYLINDER || this == CONE || this == PYRAMID;
        }

        /** Does it place at the spot you look at rather than inside the box? */
        boolean atCursor() { return shape() || this == PASTE || this == TEXT || this == MAGIC; }

        /** Does it use the block palette? */
        boolean needsMix() { return this != DRAIN && this != RULER && this != COPY
                && this != CUT && this != PASTE && this != MAGIC
                && this != RAISE && this != LOWER && this != SMOOTH && this != MELT; }
    }

    public static Tool tool = Tool.FILL;
    /** The palette as typed: one block or "stone 60, andesite 30, gravel 10". */
    public static String mix = "stone_bricks";
    /** Paint/Replace: the block you paint over (empty = any for Paint). */
    public static String from = "";
    /** Gradient axis: "x", "y" or "z". */
    public static String axis = "y";
    /** The selection: the two corners of the box you're editing. */
    public static BlockPos a, b;
    /** Brush and shape size; brush strength. */
    public static int radius = 5, strength = 3;
    /** The dragged stroke's centers. */
    public static final java.util.List<int[]> stroke = new java.util.ArrayList<>();
    /** Path: the points you place and its width. Scatter: coverage and seed. */
    public static final java.util.List<int[]> pathPts = new java.util.ArrayList<>();
    public static int pathWidth = 3;
    public static int density = 10;
    /** Symmetry: "" off, "x" (left-right), "z" (front-back). */
    public static String sym = "";
    /** Twice the mirror plane's coordinate: the selection's center, or the player's position without a selection. */
    public static int symC2() {
        Minecraft mc = Minecraft.getInstance();
        // The sum of the two corners is twice the center. Even-width boxes therefore keep a
        // half-block plane without fractions: corners at x 10 and 13 give 23, a plane at 11.5.
        if (a != null && b != null) return sym.equals("x") ? a.getX() + b.getX() : a.getZ() + b.getZ();
        BlockPos p = mc.player.blockPosition();
        // Without a selection, the plane runs through the player's own block.
        return 2 * (sym.equals("x") ? p.getX() : p.getZ());
    }

    /** The changes plus their mirror image when symmetry is on. */
    static java.util.Map<Long, String> mirrored(java.util.Map<Long, String> ch) {
        // With symmetry off, the same map is returned, not a copy.
        return sym.isEmpty() ? ch : ToolMath.mirror(ch, sym, symC2());
    }
    /**
     * The seed stays fixed until a scatter is sent, so repeated previews show the same pattern.
     */
    public static long seed = new java.util.Random().nextLong();
    /** Shape height and hollowness. */
    public static int height = 10;
    public static boolean shapeHollow = false;
    /** Text: the letter scale (1 to 6). */
    public static int textSize = 1;
    /** Line thickness; paste rotation in degrees, mirror, air, and the text to write. */
    public static int thick = 0, rot = 0;
    public static String mirror = "";  // "", "x" = flip front-back, "z" = flip left-right
    public static String text = "MYCORE";
    public static boolean pasteAir = false;
    /** The copied clipboard, kept on the client. */
    public static int cw, ch, cl;
    public static BlockState[] clip;
    /** The preview draws no ghosts beyond this many blocks. */
    static final int MAX_GHOST = 6000;

    /** Where a shape, paste or text goes: locked on first use so you don't
     * keep having to look at the same spot. */
    public static BlockPos shapeAt;

    /** The block you are aiming at. */
    static BlockPos target() {
        return Reach.far();
    }

    /** Whether a preview is shown. */
    public static boolean previewing;

    public static String lastStatus = "";

    /** Client-only display entities: ghost blocks, removal marks, the
     * selection frame and its handles. */
    private static final java.util.List<net.minecraft.world.entity.Entity> drawn = new java.util.ArrayList<>();
    /**
     * Each drawn entity takes the next id counting down from a large negative number. That keeps
     * them unique among themselves and away from the non-negative ids of server entities.
     */
    private static int nextId = -1_000_000;

    /** Set a corner of the selection. */
    public static void corner(boolean first, BlockPos p) {
        // Stored immutable, since the caller may reuse a mutable position.
        if (first) a = p.immutable(); else b = p.immutable();
        previewing = false;
        clearDrawn();
        drawSelection();
        status("Corner " + (first ? 1 : 2) + " at " + p.getX() + ", " + p.getY() + ", " + p.getZ()
                + (a != null && b != null ? " · " + size() : ""));
    }

    public static String size() {
        if (a == null || b == null) return "no selection";
        int[] s = dims();
        // The block count is multiplied as a long, so boxes over about 2.1 billion blocks don't
        // overflow.
        return s[0] + "×" + s[1] + "×" + s[2] + " ("
                + String.format("%,d", (long) s[0] * s[1] * s[2]) + " blocks)";
    }

    /**
     * Sizes count both end blocks. It needs both corners set.
     */
    static int[] dims() {
        return new int[]{
            Math.abs(a.getX() - b.getX()) + 1,
            Math.abs(a.getY() - b.getY()) + 1,
            Math.abs(a.getZ() - b.getZ()) + 1};
    }

    /** Clear the selection, the preview, and the frame. */
    public static void clearSelection() {
        a = null;
        b = null;
        clearPreview();
        clearDrawn();
        status("Selection cleared.");
    }

    /** Redraw the selection frame and handles, dropping any preview. */
    public static void redrawSelection() {
        previewing = false;
        clearDrawn();
        drawSelection();
    }

    /** A weighted list of blocks. at(x,y,z) picks from the coordinates alone,
     * so the same spot always gets the same block. */
    record Pal(java.util.List<BlockState> states, java.util.List<Integer> weights, int total) {
        BlockState at(int x, int y, int z) {
            if (states.size() == 1) return states.get(0);
            // hash can return exactly 1.0, which makes r equal total. The loop then never goes
            // below zero and the fallback after it picks the last block. With weights 60, 30, 10
            // and a hash of 0.75, r is 75: 75-60 leaves 15, 15-30 goes negative, so the second
            // block is chosen.
            int r = (int) (hash(x, y, z) * total);
            for (int i = 0; i < states.size(); i++) {
                r -= weights.get(i);
                if (r < 0) return states.get(i);
            }
            return states.get(states.size() - 1);
        }
    }

    /** Deterministic number in [0,1] for a coordinate. */
    static double hash(int x, int y, int z) {
        // Only the mixing matters here: nearby coordinates should give unrelated values. The
        // multipliers have no meaning of their own.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h = (h ^ (h >>> 13)) * 1274126177;
        // The mask reads the mixed int as unsigned, and dividing by 2^32-1 maps it onto [0,1] with
        // both ends included. The same coordinate always gives the same value.
        return ((h ^ (h >>> 16)) & 0xFFFFFFFFL) / 4294967295.0;
    }

    /** The id of a block, "minecraft:" included. */
    static String id(BlockState s) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString();
    }

    /** Read a block with an optional state, e.g. polished_deepslate[axis=x] or
     * lantern[hanging=true]. Unknown properties and values are ignored.
     * Returns null if the name isn't a block. */
    public static BlockState block(String id) {
        String s = id.trim().toLowerCase(java.util.Locale.ROOT).replace(' ', '_');
        int br = s.indexOf('[');
        if (br >= 0) s = s.substring(0, br);
        net.minecraft.resources.Identifier key = net.minecraft.resources.Identifier.tryParse(s.contains(":") ? s : "minecraft:" + s);
        if (key == null) return null;
        java.util.Optional<net.minecraft.world.level.block.Block> bl =
                net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(key);
        BlockState st = bl.map(net.minecraft.world.level.block.Block::defaultBlockState).orElse(null);
        // The properties: axis=x,facing=up. Only the ones that exist are applied, so
        // any property works without naming it here.
        int b0 = id.indexOf('['), b1 = id.lastIndexOf(']');
        if (st != null && b0 >= 0 && b1 > b0) {
            for (String kv : id.substring(b0 + 1, b1).split(",")) {
                String[] p = kv.split("=", 2);
                if (p.length < 2) continue;
                for (net.minecraft.world.level.block.state.properties.Property<?> pr : st.getProperties()) {
                    if (!pr.getName().equals(p[0].trim().toLowerCase(java.util.Locale.ROOT))) continue;
                    st = withValue(st, pr, p[1].trim().toLowerCase(java.util.Locale.ROOT));
                }
            }
        }
        return st;
    }

    /**
     * The type parameter captures the property's value type, so the parsed value can be passed to
     * setValue. This can't be done through a Property<?> directly.
     */
    private static <T extends Comparable<T>> BlockState withValue(BlockState st, net.minecraft.world.level.block.state.properties.Property<T> pr, String v) {
        return pr.getValue(v).map(x -> st.setValue(pr, x)).orElse(st);
    }

    /** A block with its state as text, without the "minecraft:" namespace,
     * e.g. stone_bricks or oak_stairs[facing=north,...]. */
    public static String withState(BlockState s) {
        String t = s.toString();
        // Reads BlockState.toString's "Block{namespace:name}[props]" form. If it doesn't match,
        // the plain id is used.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{([^}]+)\\}(\\[.*\\])?").matcher(t);
        return m.find() ? m.group(1).replace("minecraft:", "") + (m.group(2) == null ? "" : m.group(2))
                : id(s).replace("minecraft:", "");
    }

    /** The palette: "deepslate, stone, diorite" or with weights "stone 60, andesite 30". */
    static Pal pal(String text) {
        // Properties like [axis=x,waterlogged=false] contain a comma, so don't split inside brackets.
        java.util.List<String> parts = new java.util.ArrayList<>(java.util.Arrays.asList(
                text.trim().split("\\s*(?:,|;|\\+|\\band\\b)\\s*(?![^\\[]*\\])")));
        // The spaces form: "block weight block weight", with nothing to separate them except spaces.
        if (parts.size() == 1) {
            // Only an even number of space-separated words is paired as name and weight: "stone 60
            // andesite 30" becomes "stone 60" and "andesite 30". An odd count stays one part.
            String[] t = text.trim().split("\\s+");
            if (t.length > 1 && t.length % 2 == 0) {
                parts.clear();
                for (int i = 0; i < t.length; i += 2) parts.add(t[i] + " " + t[i + 1]);
            }
        }
        java.util.List<BlockState> st = new java.util.ArrayList<>();
        java.util.List<Integer> w = new java.util.ArrayList<>();
        int total = 0;
        for (String part : parts) {
            if (part.isBlank()) continue;
            String blk = part.trim();
            int wt = 1;
            // The weight may come before or after the name, up to three digits, with an optional
            // %. A part without one weighs 1.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d{1,3})\\s*%?\\s*(\\S+)$").matcher(blk);
            java.util.regex.Matcher m2 = java.util.regex.Pattern.compile("^(\\S+)\\s+(\\d{1,3})\\s*%?$").matcher(blk);
            if (m.find()) { wt = Integer.parseInt(m.group(1)); blk = m.group(2); }
            else if (m2.find()) { wt = Integer.parseInt(m2.group(2)); blk = m2.group(1); }
            BlockState s = block(blk);
            // One unknown name rejects the whole palette rather than placing only the known
            // blocks.
            if (s == null) return null;          // a name that isn't a block → don't place anything
            // A weight of 0 is counted as 1, so every listed block can still appear and total is
            // never 0.
            st.add(s); w.add(Math.max(1, wt)); total += Math.max(1, wt);
        }
        return st.isEmpty() ? null : new Pal(st, w, total);
    }

    /** Suggestions as you type: the id part being typed (after the comma / space / start,
     * minus any digits+% of weight), with the exact prefix first and then contains, up to max. */
    public static java.util.List<String> suggest(String typed, int max) {
        String t = typed.trim().toLowerCase(java.util.Locale.ROOT);
        // Suggests for the last entry only, after the final separator, with a leading weight such
        // as "60" or "60%" removed.
        int cut = Math.max(t.lastIndexOf(','), t.lastIndexOf(' '));
        String last = cut >= 0 ? t.substring(cut + 1).replaceAll("^\\d+%?", "") : t;
        java.util.List<String> out = new java.util.ArrayList<>();
        if (last.isEmpty()) return out;
        for (net.minecraft.resources.Identifier id : net.minecraft.core.registries.BuiltInRegistries.BLOCK.keySet()) {
            String p = id.getPath();
            if (p.startsWith(last)) out.add(p);
        }
        // Substring matches are only added while prefix matches leave room.
        if (out.size() < max) {
            for (net.minecraft.resources.Identifier id : net.minecraft.core.registries.BuiltInRegistries.BLOCK.keySet()) {
                String p = id.getPath();
                if (!p.startsWith(last) && p.contains(last)) out.add(p);
            }
        }
        // The sort is stable, so words of equal length keep prefix matches ahead of contains
        // matches.
        out.sort(java.util.Comparator.comparingInt(String::length));
        return out.subList(0, Math.min(max, out.size()));
    }

    /** Collect all the cells of the current selection & tool, one block per coordinate
     * (the last one overrides). AIR means "remove the block". Returns null if
     * something is missing (e.g. no block under the crosshair, the paint block
     * isn't a block) and sets err to the message for the user. */
    static java.util.Map<BlockPos, BlockState> cells(String[] err) {
        Minecraft mc = Minecraft.getInstance();
        Pal m = tool.needsMix() ? pal(mix) : null;
        if (tool.needsMix() && m == null) { err[0] = "\"" + mix + "\" isn't a block (or mix) in this Minecraft version."; return null; }
        java.util.Map<BlockPos, BlockState> out = new java.util.LinkedHashMap<>();
        // Paste and Text go where you look, not in a selection box.
        if (tool == Tool.PASTE || tool == Tool.TEXT) {
            // The spot is locked on first use and stays until a confirm clears it.
            BlockPos at = shapeAt != null ? shapeAt : target();
            if (at == null) { err[0] = "Look at a block: it goes on top of it."; return null; }
            shapeAt = at;
            if (tool == Tool.PASTE) {
                if (clip == null) { err[0] = "Copy something first."; return null; }
                pasteCells(out, at);
            } else {
                textCells(out, at, m, err);
            }
            return err[0] == null ? out : null;
        }
        // The empty map previews nothing; the wand selects on confirm.
        if (tool == Tool.MAGIC) return out;  // it doesn't place anything: confirm selects
        // A brush works along the dragged stroke; the changes are worked out here for the preview.
        if (tool.brush()) {
            if (stroke.isEmpty()) { err[0] = "Hold left-click and drag over the land to brush."; return null; }
            java.util.Map<Long, String> ch = mirrored(BrushMath.apply(
                    (px, py, pz) -> id(mc.level.getBlockState(new BlockPos(px, py, pz))),
                    tool.brushKind(), radius, strength, stroke.toArray(new int[0][]),
                    (px, py, pz) -> id(m.at(px, py, pz))));
            for (java.util.Map.Entry<Long, String> c : ch.entrySet()) {
                long k = c.getKey(); BlockState st = block(c.getValue());
                // The long key packs a position that BrushMath's kx/ky/kz unpack. An id that isn't
                // a block turns into air, which means removal.
                out.put(new BlockPos(BrushMath.kx(k), BrushMath.ky(k), BrushMath.kz(k)),
                        st == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : st);
            }
            return out;
        }
        if (tool == Tool.RULER) {
            // An empty map still counts as success, so the preview shows the measurement.
            if (a != null && b != null) return out;  // the ruler doesn't draw, it just measures
            err[0] = "Ruler: click two points (left-click and right-click)."; return null;
        }
        // Fluid fills the air in the box; Drain removes the water and lava in it.
        if (tool == Tool.FLUID || tool == Tool.DRAIN) {
            if (a == null || b == null) { err[0] = "Select the area first."; return null; }
            // Checks the raw trimmed text, so only lowercase water or lava, with or without
            // "minecraft:", passes.
            if (tool == Tool.FLUID && !mix.trim().matches("(minecraft:)?(water|lava)"))
                { err[0] = "Fluid: type water or lava in the block box."; return null; }
            BlockState fl = tool == Tool.FLUID ? block(mix) : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
            BlockPos lo = new BlockPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
            BlockPos hi = new BlockPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
            for (BlockPos q : BlockPos.betweenClosed(lo, hi)) {
                BlockState w = mc.level.getBlockState(q);
                String k = id(w); boolean wet = k.equals("minecraft:water") || k.equals("minecraft:lava");
                // betweenClosed reuses one mutable position, so each key must be made immutable
                // before it is stored. Fluid targets only air cells; Drain targets only water and
                // lava, at any level.
                if (tool == Tool.FLUID ? w.isAir() : wet) out.put(q.immutable(), fl);
            }
            return out;
        }
        // Path and Scatter follow the land.
        if (tool == Tool.PATH || tool == Tool.SCATTER) {
            BrushMath.World look = (px, py, pz) -> id(mc.level.getBlockState(new BlockPos(px, py, pz)));
            BrushMath.Mix mx = (px, py, pz) -> id(m.at(px, py, pz));
            java.util.Map<Long, String> ch;
            if (tool == Tool.PATH) {
                if (pathPts.size() < 2) { err[0] = "Right-click at least 2 points on the ground for the path (it curves through them)."; return null; }
                ch = ToolMath.path(look, pathPts.toArray(new int[0][]), pathWidth, mx);
            } else {
                if (a == null || b == null) { err[0] = "Select the area to scatter in first."; return null; }
                ch = ToolMath.scatter(look, new int[]{a.getX(), a.getY(), a.getZ()},
                        new int[]{b.getX(), b.getY(), b.getZ()}, density, mx, seed);
            }
            for (java.util.Map.Entry<Long, String> c : mirrored(ch).entrySet()) {
                long k = c.getKey(); BlockState st = block(c.getValue());
                out.put(new BlockPos(BrushMath.kx(k), BrushMath.ky(k), BrushMath.kz(k)),
                        st == null ? net.minecraft.world.level.block.Blocks.AIR.defaultBlockState() : st);
            }
            return out;
        }
        if (tool.shape()) {
            BlockPos at = shapeAt != null ? shapeAt : target();
            if (at == null) { err[0] = "Look at a block: the shape goes on top of it."; return null; }
            shapeAt = at;
            // Clamped so a typed value can't make an empty or enormous shape: radius 1 to 60,
            // height 1 to 255.
            int r = Math.max(1, Math.min(60, radius)), h = Math.max(1, Math.min(255, height));
            String k = tool.name().toLowerCase(java.util.Locale.ROOT);
            // Rows to scan, from the base at y=0: a sphere needs 2r+1, a dome or pyramid r+1, a
            // cylinder or cone the height. With r=5 a sphere scans 11 rows.
            int H = k.equals("sphere") ? 2 * r + 1 : (k.equals("dome") || k.equals("pyramid")) ? r + 1 : h;
            for (int y = 0; y < H; y++) for (int z = -r; z <= r; z++) for (int x = -r; x <= r; x++) {
                if (!inside(k, x, y, z, r, h)) continue;
                // A cell is skipped when its x, z and upper neighbours are all inside. The one
                // below is only checked for spheres, so the sphere keeps a closed bottom while the
                // other shapes come out with an open base.
                if (shapeHollow && inside(k, x + 1, y, z, r, h) && inside(k, x - 1, y, z, r, h)
                        && inside(k, x, y + 1, z, r, h) && inside(k, x, y, z + 1, r, h)
                        && inside(k, x, y, z - 1, r, h)
                        && !(k.equals("sphere") && !inside(k, x, y - 1, z, r, h))) continue;
                // One above the aimed block, so the shape sits on it instead of replacing it.
                int wx = at.getX() + x, wy = at.getY() + 1 + y, wz = at.getZ() + z;
                out.put(new BlockPos(wx, wy, wz), m.at(wx, wy, wz));
            }
            return out;
        }
        if (a == null || b == null) { err[0] = "Select a box first: left-click one corner, right-click the other."; return null; }
        // A line runs from corner to corner.
        if (tool == Tool.LINE) { lineCells(out, m); return out; }
        // An empty map: copying places nothing, it captures on confirm.
        if (tool == Tool.COPY) return out;  // copying doesn't place anything: but confirm copies
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        net.minecraft.world.level.block.Block fromBlock = null;
        // For Paint, the mask is optional; Replace needs one.
        if (tool == Tool.PAINT && !from.isBlank()) {
            BlockState f = block(from);
            if (f == null) { err[0] = "\"" + from + "\" isn't a block."; return null; }
            fromBlock = f.getBlock();
        }
        if (tool == Tool.REPLACE) {
            BlockState f = block(from);
            if (f == null) { err[0] = "Type the block to replace."; return null; }
            fromBlock = f.getBlock();
        }
        int n = m == null ? 0 : m.states().size();
        int ax = axis.equals("x") ? 0 : axis.equals("z") ? 2 : 1;
        // At least 1, so a box that is one block thick along the axis doesn't divide by zero.
        int span = Math.max(1, ax == 0 ? x1 - x0 : ax == 1 ? y1 - y0 : z1 - z0);
        if (tool == Tool.GRADIENT && n < 2) { err[0] = "A gradient needs 2 or more blocks in order, e.g. deepslate, stone, diorite."; return null; }
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            boolean bx = x == x0 || x == x1, by = y == y0 || y == y1, bz = z == z0 || z == z1;
            BlockPos p = new BlockPos(x, y, z);
            switch (tool) {
                // Walls cover the four sides at full height, with no floor or ceiling.
                case WALLS -> { if (bx || bz) out.put(p, m.at(x, y, z)); }
                // Hollow fills the shell and clears everything inside it to air.
                case HOLLOW -> out.put(p, (bx || by || bz) ? m.at(x, y, z) : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                // An edge is where two boundary conditions meet.
                case OUTLINE -> { if ((bx && by) || (by && bz) || (bx && bz)) out.put(p, m.at(x, y, z)); }
                // Only the Block is compared, so every state of it is replaced.
                case REPLACE -> { if (mc.level != null && mc.level.getBlockState(p).getBlock() == fromBlock) out.put(p, m.at(x, y, z)); }
                case GRADIENT -> {
                    int c = ax == 0 ? x - x0 : ax == 1 ? y - y0 : z - z0;
                    // The noise moves a cell by at most half a band. With 3 blocks, the bottom row
                    // gives t*n in [-0.5, 0.5], which floors to -1 or 0 and is clamped to 0. The
                    // top row gives [2.5, 3.5], which is clamped to 2.
                    double t = (double) c / span + (hash(x, y, z) - 0.5) / n;  // a little noise so the bands blend
                    out.put(p, m.states().get(Math.max(0, Math.min(n - 1, (int) Math.floor(t * n)))));
                }
                case PAINT -> {
                    BlockState now = mc.level.getBlockState(p);
                    // Paint changes only solid, non-air blocks that also match the mask, if one is
                    // set.
                    if (!now.isAir() && now.isSolid() && (fromBlock == null || now.getBlock() == fromBlock))
                        out.put(p, m.at(x, y, z));
                }
                case CUT -> out.put(p, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                default -> out.put(p, m.at(x, y, z));
            }
        }
        return out;
    }

    /** Parametric shape: is the cell inside? (y=0 is the base touching the
     * ground). Sphere: sphere. Dome: hemisphere. Cylinder: column.
     * Cone: narrowing to a point. Pyramid: stepped pyramid. */
    static boolean inside(String k, int x, int y, int z, int r, int h) {
        return switch (k) {
            // The center is raised to y=r so the sphere's bottom touches y=0. The +0.5 rounds the
            // surface out and avoids single-block spikes at the poles.
            case "sphere" -> x * x + (y - r) * (y - r) + z * z < (r + 0.5) * (r + 0.5) && y >= 0 && y <= 2 * r;
            case "dome" -> y >= 0 && y <= r && x * x + y * y + z * z < (r + 0.5) * (r + 0.5);
            case "cylinder" -> y >= 0 && y < h && x * x + z * z < (r + 0.5) * (r + 0.5);
            // The radius shrinks linearly from r at the base toward 0.5 at the top row.
            case "cone" -> y >= 0 && y < h && Math.hypot(x, z) < r * (1.0 - (double) y / h) + 0.5;
            // Every layer is one block narrower on each side, so the top (y=r) is a single block.
            case "pyramid" -> y >= 0 && y <= r && Math.abs(x) <= r - y && Math.abs(z) <= r - y;
            default -> false;
        };
    }

    /** Collect a line: a tube of radius thick from A to B with the mix. */
    static void lineCells(java.util.Map<BlockPos, BlockState> out, Pal m) {
        // Tube radius is kept between 0 (a one-block line) and 10.
        int r = Math.max(0, Math.min(10, thick));
        // About two samples per block of distance, so consecutive centers are never more than half
        // a block apart and the line has no gaps. A 10-block line gives len 21, that is 22
        // centers. len is at least 1, so t never divides by zero.
        int len = (int) Math.ceil(Math.hypot(Math.hypot(b.getX() - a.getX(), b.getY() - a.getY()),
                b.getZ() - a.getZ()) * 2) + 1;
        for (int k = 0; k <= len; k++) {
            double t = (double) k / len;
            int cx = (int) Math.round(a.getX() + (b.getX() - a.getX()) * t);
            int cy = (int) Math.round(a.getY() + (b.getY() - a.getY()) * t);
            int cz = (int) Math.round(a.getZ() + (b.getZ() - a.getZ()) * t);
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dy * dy + dz * dz <= (r + 0.5) * (r + 0.5)) {
                    BlockPos q = new BlockPos(cx + dx, cy + dy, cz + dz);
                    // The first sample to reach a cell keeps it, so overlapping tube slices don't
                    // overwrite each other.
                    out.putIfAbsent(q, m.at(q.getX(), q.getY(), q.getZ()));
                }
            }
        }
    }

    /** Copy the selection to the clipboard (on the client): its size and blocks. */
    public static boolean copy() {
        if (a == null || b == null) return false;
        var mc = Minecraft.getInstance();
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        cw = Math.abs(a.getX() - b.getX()) + 1;
        ch = Math.abs(a.getY() - b.getY()) + 1;
        cl = Math.abs(a.getZ() - b.getZ()) + 1;
        // Laid out with x fastest, then z, then y. pasteCells reads with the same index.
        clip = new BlockState[cw * ch * cl];
        for (int y = 0; y < ch; y++) for (int z = 0; z < cl; z++) for (int x = 0; x < cw; x++)
            clip[x + z * cw + y * cw * cl] = mc.level.getBlockState(new BlockPos(x0 + x, y0 + y, z0 + z));
        return true;
    }

    /** Paste the clipboard: rotate (90 steps), mirror, rotate the states
     * too so stairs/axis also follow, without/with air. */
    static void pasteCells(java.util.Map<BlockPos, BlockState> out, BlockPos at) {
        // Folds any multiple of 90 into 0..3 clockwise quarter turns, negatives included: rot =
        // -90 gives 3, rot = 450 gives 1. This indexes Rotation.values(), which runs NONE,
        // CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90.
        int turns = ((rot / 90) % 4 + 4) % 4;
        Rotation R = Rotation.values()[turns];
        for (int y = 0; y < ch; y++) for (int z = 0; z < cl; z++) for (int x = 0; x < cw; x++) {
            BlockState d = clip[x + z * cw + y * cw * cl];
            // Air in the clip is skipped unless pasteAir is set, so existing blocks show through
            // gaps.
            if (!pasteAir && d.isAir()) continue;
            int nx = x, nz = z;
            if (mirror.equals("x")) nx = cw - 1 - nx;
            if (mirror.equals("z")) nz = cl - 1 - nz;
            int w = cw, l = cl;
            // Each quarter turn maps (nx, nz) to (l-1-nz, nx) and swaps the width and length, so
            // later turns use the rotated size. With a 3×2 clip, cell (2,0) becomes (1,2) in a 2×3
            // footprint.
            for (int t = 0; t < turns; t++) { int tx = nx; nx = l - 1 - nz; nz = tx; int tw = w; w = l; l = tw; }
            // The block state is mirrored before it is rotated, in the same order as the
            // coordinates, so stairs and logs face the same way as their moved positions.
            BlockState state = mirror.equals("x") ? d.mirror(Mirror.FRONT_BACK)
                    : mirror.equals("z") ? d.mirror(Mirror.LEFT_RIGHT) : d;
            // Centers the rotated footprint on the locked spot by subtracting half of the rotated
            // width and length, and puts it one block above that spot.
            out.put(new BlockPos(at.getX() + nx - w / 2, at.getY() + 1 + y, at.getZ() + nz - l / 2),
                    state.rotate(R));
        }
    }

    static final java.util.Map<Character, String[]> FONT = new java.util.HashMap<>();
    static {
        String[][] f = {  //  0=empty  1=filled
            {"A","01110","10001","10001","11111","10001","10001","10001"},
            {"B","11110","10001","10001","11110","10001","10001","11110"},
            {"C","01111","10000","10000","10000","10000","10000","01111"},
            {"D","11110","10001","10001","10001","10001","10001","11110"},
            {"E","11111","10000","10000","11110","10000","10000","11111"},
            {"F","11111","10000","10000","11110","10000","10000","10000"},
            {"G","01111","10000","10000","10011","10001","10001","01111"},
            {"H","10001","10001","10001","11111","10001","10001","10001"},
            {"I","11111","00100","00100","00100","00100","00100","11111"},
            {"J","00111","00010","00010","00010","00010","10010","01100"},
            {"K","10001","10010","10100","11000","10100","10010","10001"},
            {"L","10000","10000","10000","10000","10000","10000","11111"},
            {"M","10001","11011","10101","10101","10001","10001","10001"},
            {"N","10001","11001","10101","10011","10001","10001","10001"},
            {"O","01110","10001","10001","10001","10001","10001","01110"},
            {"P","11110","10001","10001","11110","10000","10000","10000"},
            {"Q","01110","10001","10001","10001","10101","10010","01101"},
            {"R","11110","10001","10001","11110","10100","10010","10001"},
            {"S","01111","10000","10000","01110","00001","00001","11110"},
            {"T","11111","00100","00100","00100","00100","00100","00100"},
            {"U","10001","10001","10001","10001","10001","10001","01110"},
            {"V","10001","10001","10001","10001","10001","01010","00100"},
            {"W","10001","10001","10001","10101","10101","10101","01010"},
            {"X","10001","10001","01010","00100","01010","10001","10001"},
            {"Y","10001","10001","01010","00100","00100","00100","00100"},
            {"Z","11111","00001","00010","00100","01000","10000","11111"},
            {"0","01110","10011","10101","10101","11001","10001","01110"},
            {"1","00100","01100","00100","00100","00100","00100","01110"},
            {"2","01110","10001","00001","00010","00100","01000","11111"},
            {"3","11110","00001","00001","01110","00001","00001","11110"},
            {"4","00010","00110","01010","10010","11111","00010","00010"},
            {"5","11111","10000","11110","00001","00001","10001","01110"},
            {"6","01110","10000","10000","11110","10001","10001","01110"},
            {"7","11111","00001","00010","00100","01000","01000","01000"},
            {"8","01110","10001","10001","01110","10001","10001","01110"},
            {"9","01110","10001","10001","01111","00001","00001","01110"},
            {" ","00000","00000","00000","00000","00000","00000","00000"},
            {".","00000","00000","00000","00000","00000","01100","01100"},
            {"!","00100","00100","00100","00100","00100","00000","00100"},
            {"?","01110","10001","00001","00110","00100","00000","00100"},
            {"-","00000","00000","00000","11111","00000","00000","00000"},
            {":","00000","01100","01100","00000","01100","01100","00000"},
            {"'","00100","00100","01000","00000","00000","00000","00000"},
            {"&","01100","10010","10100","01000","10101","10010","01101"},
        };
        // Drops the label and keeps the 7 rows, each 5 columns wide.
        for (String[] r : f) FONT.put(r[0].charAt(0), java.util.Arrays.copyOfRange(r, 1, 8));
    }

    /** The text in the block font, scaled by textSize (up to 6), facing the player. */
    static void textCells(java.util.Map<BlockPos, BlockState> out, BlockPos at, Pal m, String[] err) {
        // Upper-cased first, because the font only has capital letters.
        String t = text.toUpperCase(java.util.Locale.ROOT);
        if (t.isBlank()) { err[0] = "Type the text."; return; }
        // Every character is checked before anything is placed, so an unknown one gives an error
        // and no partial text.
        for (char c : t.toCharArray()) if (!FONT.containsKey(c)) { err[0] = "\"" + c + "\" isn't in the block font yet."; return; }
        int sc = Math.max(1, Math.min(6, textSize));
        Direction f = Minecraft.getInstance().player.getDirection().getOpposite();
        int total = t.length() * 6 - 1;
        for (int ci = 0; ci < t.length(); ci++) {
            String[] g = FONT.get(t.charAt(ci));
            for (int ry = 0; ry < 7; ry++) for (int cx = 0; cx < 5; cx++) {
                if (g[ry].charAt(cx) != '1') continue;
                // Each glyph is 5 wide plus a 1-column gap, so n letters span 6n-1 columns,
                // centered on the spot. For "MYCORE" the total is 35 and columns run from -17 to
                // 17. Row 0 is the glyph's top, so it is flipped to v=6.
                int u0 = ci * 6 + cx - total / 2, v0 = 6 - ry;
                for (int i = 0; i < sc; i++) for (int j = 0; j < sc; j++) {
                    int uu = u0 * sc + i, vv = v0 * sc + j;
                    // The text stands in the plane across the player's view. Negating u when
                    // facing NORTH or EAST keeps it reading left to right from where the player
                    // stands.
                    int x = switch (f) { case NORTH -> -uu; case EAST -> 0; case WEST -> 0; default -> uu; };
                    int z = switch (f) { case NORTH -> 0; case EAST -> -uu; case WEST -> uu; default -> 0; };
                    int wx = at.getX() + x, wy = at.getY() + 1 + vv, wz = at.getZ() + z;
                    out.put(new BlockPos(wx, wy, wz), m.at(wx, wy, wz));
                }
            }
        }
    }

    /** The magic wand: select the box around the connected blocks of the same
     * kind as the one at the spot, to then paint/fill only that block. */
    public static int magic(BlockPos at) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.world.level.block.Block t = mc.level.getBlockState(at).getBlock();
        // Air isn't selected at all, and the selection is left unchanged.
        if (mc.level.getBlockState(at).isAir()) return 0;
        java.util.ArrayDeque<BlockPos> st = new java.util.ArrayDeque<>();
        java.util.Set<BlockPos> seen = new java.util.HashSet<>();
        st.push(at); seen.add(at);
        int x0 = at.getX(), y0 = at.getY(), z0 = at.getZ(), x1 = x0, y1 = y0, z1 = z0;
        // Stops after 100,000 cells, so a huge connected area gives a box around only the part
        // visited so far.
        while (!st.isEmpty() && seen.size() < 100_000) {
            BlockPos c = st.pop();
            for (Direction d : Direction.values()) {
                BlockPos n = c.relative(d);
                // Matches the Block only, ignoring its state, and spreads through the six face
                // neighbours.
                if (!seen.contains(n) && mc.level.getBlockState(n).getBlock() == t) {
                    seen.add(n); st.push(n);
                    x0 = Math.min(x0, n.getX()); y0 = Math.min(y0, n.getY()); z0 = Math.min(z0, n.getZ());
                    x1 = Math.max(x1, n.getX()); y1 = Math.max(y1, n.getY()); z1 = Math.max(z1, n.getZ());
                }
            }
        }
        a = new BlockPos(x0, y0, z0);
        b = new BlockPos(x1, y1, z1);
        // The path without namespace, so it can go straight into the Paint mask field.
        from = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(t).getPath();
        previewing = false;
        clearDrawn();
        drawSelection();
        status("Selected " + seen.size() + " connected " + from.replace('_', ' ') + " (" + size()
                + "). Paint with this block as the mask to change only it.");
        return seen.size();
    }

    /** The cells of the last preview. */
    private static java.util.Map<BlockPos, BlockState> lastCells = new java.util.HashMap<>();

    /** The cells of the last preview. */
    public static java.util.Map<BlockPos, BlockState> previewCells() { return lastCells; }

    /** Collect the selection and display it as ghost blocks. */
    public static int preview() {
        String[] err = new String[1];
        java.util.Map<BlockPos, BlockState> c = cells(err);
        // A negative return means nothing was previewed; callers stop on it.
        if (c == null) { status("§c" + err[0]); return -1; }
        // Kept for confirm, which checks Drain's cells against it.
        lastCells = c;
        clearDrawn();
        drawSelection();
        previewing = true;
        // Above MAX_GHOST no ghosts are drawn at all, only the frame and the status count.
        if (c.size() <= MAX_GHOST) for (java.util.Map.Entry<BlockPos, BlockState> e : c.entrySet()) {
            if (e.getValue().isAir()) {
                // Removal (brushes, Path, Drain): a small red mark, not a missing block.
                if (tool.brush() || tool == Tool.PATH || tool == Tool.DRAIN) removal(e.getKey());
                continue;
            }
            ghost(e.getKey(), e.getValue());
        }
        drawGizmo();
        // The ruler draws nothing and returns 0 even when the box has size.
        if (tool == Tool.RULER) { status(rulerText()); return 0; }
        status("Preview: " + String.format("%,d", c.size()) + " blocks"
                + (c.size() > MAX_GHOST ? " (too many to show: the box shows where)" : "")
                + ". Confirm to place it, Cancel to drop it.");
        return c.size();
    }

    /** Drop the preview (cancel). */
    public static void clearPreview() {
        if (!previewing) return;
        previewing = false;
        // Only the preview goes; the selection frame is drawn again.
        clearDrawn();
        drawSelection();
    }

    /** The paste gizmo: a short bar per axis (red = x, green = y, blue = z). */
    static void drawGizmo() {
        if (tool != Tool.PASTE || shapeAt == null || clip == null) return;
        String[] col = {"red_concrete", "lime_concrete", "blue_concrete"};
        for (int k = 0; k < 3; k++) {
            Vec3 c = Reach.gizmoPos(k);
            if (c == null) continue;
            BlockState bs = Compat.block(col[k]);
            // A solid little bar along its own axis, so it reads as a handle, not a cube.
            for (int t = 0; t < 3; t++) {
                // Three 0.4 cubes, each 0.4 further along the axis, make a 1.2-long bar starting
                // 0.2 before the point.
                double o = t * 0.4;
                Display.BlockDisplay d = make(c.x - 0.2 + (k == 0 ? o : 0),
                        c.y - 0.2 + (k == 1 ? o : 0), c.z - 0.2 + (k == 2 ? o : 0),
                        bs, new Vector3f(0.4f, 0.4f, 0.4f));
                if (d != null) d.setGlowingTag(true);
            }
        }
    }

    /** Confirm what is previewed. */
    public static boolean confirm() {
        if (tool == Tool.MAGIC) {
            BlockPos at = shapeAt != null ? shapeAt : target();
            if (at == null) { status("§cLook at a block to magic-select."); return false; }
            magic(at);
            JsonObject o = new JsonObject(); o.addProperty("op", "magic"); o.add("at", xyz(at));
            send(o);
            // Unlocks the spot so the next wand click uses wherever you look.
            shapeAt = null;
            return true;
        }
        // Path and Scatter send their points and settings.
        if (tool == Tool.PATH || tool == Tool.SCATTER) {
            JsonObject o = new JsonObject();
            o.addProperty("op", tool == Tool.PATH ? "path" : "scatter");
            o.addProperty("mix", mix);
            JsonArray pts = new JsonArray();
            if (tool == Tool.PATH) {
                if (pathPts.size() < 2) { status("§cRight-click at least 2 points on the ground for the path."); return false; }
                for (int[] q : pathPts) { JsonArray j = new JsonArray(); j.add(q[0]); j.add(q[1]); j.add(q[2]); pts.add(j); }
                o.addProperty("width", pathWidth);
            } else {
                if (a == null || b == null) { status("§cSelect the area to scatter in first."); return false; }
                for (BlockPos q : new BlockPos[]{a, b}) { JsonArray j = new JsonArray(); j.add(q.getX()); j.add(q.getY()); j.add(q.getZ()); pts.add(j); }
                o.addProperty("pct", density); o.addProperty("seed", seed);
            }
            o.add("points", pts);
            // The plane is worked out now and sent as c2, so the server mirrors about the same
            // plane as the preview.
            if (!sym.isEmpty()) { o.addProperty("sym", sym); o.addProperty("c2", symC2()); }
            send(o);
            clearPreview();
            // A fresh seed after sending, so the next scatter differs. Until then every preview
            // and the server share the same seed.
            if (tool == Tool.PATH) pathPts.clear(); else seed = new java.util.Random().nextLong();
            status((tool == Tool.PATH ? "Path" : "Scatter") + " sent to the server…");
            return true;
        }
        // A brush sends its stroke and settings.
        if (tool.brush()) {
            if (stroke.isEmpty()) { status("§cHold left-click and drag over the land to brush."); return false; }
            JsonObject o = new JsonObject();
            o.addProperty("op", "brush"); o.addProperty("kind", tool.brushKind());
            o.addProperty("r", radius); o.addProperty("strength", strength); o.addProperty("mix", mix);
            if (!sym.isEmpty()) { o.addProperty("sym", sym); o.addProperty("c2", symC2()); }
            JsonArray pts = new JsonArray();
            for (int[] q : stroke) { JsonArray j = new JsonArray(); j.add(q[0]); j.add(q[1]); j.add(q[2]); pts.add(j); }
            o.add("points", pts);
            send(o);
            clearPreview();
            stroke.clear();
            status("Brush sent to the server…");
            return true;
        }
        if (tool == Tool.RULER) { status(rulerText()); return false; }
        // Fluid/Drain: sent as replace operations over the box (air to the fluid, or water/lava to air).
        if (tool == Tool.FLUID || tool == Tool.DRAIN) {
            // Previews first if needed, so lastCells matches the current box before anything is
            // sent.
            if (!previewing && preview() < 0) return false;  // mark what it'll affect
            for (String f : (tool == Tool.FLUID ? new String[]{"air"} : new String[]{"water", "lava"})) {
                // Drain skips a fluid that isn't in the box.
                if (tool == Tool.DRAIN && lastCells.keySet().stream()
                        .noneMatch(q -> id(Minecraft.getInstance().level.getBlockState(q)).equals("minecraft:" + f))) continue;
                JsonObject o = new JsonObject(); o.addProperty("op", "replace");
                o.addProperty("from", f); o.addProperty("mix", tool == Tool.FLUID ? mix.trim().replace("minecraft:", "") : "air");
                o.add("a", xyz(a)); o.add("b", xyz(b));
                send(o);
            }
            clearPreview();
            status(tool == Tool.FLUID ? "Filling with " + mix.trim() + "…" : "Draining…");
            return true;
        }
        // Copy and Cut fill the clipboard from the client's world before the cut is sent.
        if (tool == Tool.COPY || tool == Tool.CUT) { if (!copy()) { status("§cSelect a box first."); return false; } }
        if (!previewing && preview() < 0) return false;
        JsonObject op = new JsonObject();
        op.addProperty("op", tool.name().toLowerCase(java.util.Locale.ROOT));
        op.addProperty("mix", mix);
        if (a != null) op.add("a", xyz(a));
        if (b != null) op.add("b", xyz(b));
        if (shapeAt != null) op.add("at", xyz(shapeAt));
        op.addProperty("from", from);
        op.addProperty("axis", axis);
        op.addProperty("r", radius); op.addProperty("h", height); op.addProperty("hollow", shapeHollow);
        op.addProperty("thick", thick);
        op.addProperty("rot", rot); op.addProperty("mirror", mirror); op.addProperty("air", pasteAir);
        op.addProperty("text", text); op.addProperty("size", textSize);
        send(op);
        clearPreview();
        // Only tools placed at the cursor unlock the spot, so the next use picks a new one.
        if (tool.atCursor()) shapeAt = null;  // the next one goes where you look then
        status(tool == Tool.COPY ? "Copied " + cw + "×" + ch + "×" + cl + "." : "Sent to the server…");
        return true;
    }

    /** Ruler: the measurement between your two points. */
    public static String rulerText() {
        if (a == null || b == null) return "Ruler: click two points.";
        int dx = Math.abs(a.getX() - b.getX()), dy = Math.abs(a.getY() - b.getY()), dz = Math.abs(a.getZ() - b.getZ());
        return String.format(java.util.Locale.ROOT, "Ruler: %d × %d × %d blocks (x × y × z) · straight line %.1f blocks",
                dx + 1, dy + 1, dz + 1, Math.sqrt((double) dx * dx + (double) dy * dy + (double) dz * dz));
    }

    /** Ask the server to undo or redo. */
    public static void undo() {
        JsonObject o = new JsonObject(); o.addProperty("op", "undo"); send(o);
    }

    public static void redo() {
        JsonObject o = new JsonObject(); o.addProperty("op", "redo"); send(o);
    }

    public static void send(JsonObject op) {
        MyCoreToolsClient.send.accept(new RawPayload(RawPayload.EDIT.id(),
                op.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    static JsonArray xyz(BlockPos p) {
        JsonArray j = new JsonArray(); j.add(p.getX()); j.add(p.getY()); j.add(p.getZ()); return j;
    }

    /** A removal mark: a small red glass cube at its position. */
    private static void removal(BlockPos p) {
        BlockState red = Compat.block("red_stained_glass");
        if (red == null) return;
        // A 0.3 cube offset by 0.35 sits in the middle of its block.
        Display.BlockDisplay d = make(p.getX() + 0.35, p.getY() + 0.35, p.getZ() + 0.35, red, new Vector3f(0.3f, 0.3f, 0.3f));
        if (d != null) d.setGlowingTag(true);
    }

    /** A slightly shrunken glowing copy of the block. */
    private static void ghost(BlockPos p, BlockState s) {
        // A 0.9 cube offset by 0.05 sits centered, just inside the real block's faces.
        Display.BlockDisplay d = make(p.getX() + 0.05, p.getY() + 0.05, p.getZ() + 0.05, s, new Vector3f(0.9f, 0.9f, 0.9f));
        if (d != null) d.setGlowingTag(true);  // outline = a clear edge, not just see-through
    }

    /** A high-contrast frame marking the selected area (edges + grab handles). */
    static void drawSelection() {
        if (a == null) return;
        BlockPos c2 = b != null ? b : a;
        double x0 = Math.min(a.getX(), c2.getX()), y0 = Math.min(a.getY(), c2.getY()), z0 = Math.min(a.getZ(), c2.getZ());
        // With only one corner set, the frame covers that single block.
        float w = Math.abs(a.getX() - c2.getX()) + 1, h = Math.abs(a.getY() - c2.getY()) + 1, l = Math.abs(a.getZ() - c2.getZ()) + 1;
        float t = 0.06f;
        // Light blue = the selection (different from the red/green/blue gizmo).
        BlockState edge = Compat.block("light_blue_stained_glass");
        // The 12 edges of the frame.
        for (double[] e : new double[][]{
                {x0, y0, z0, w, t, t}, {x0, y0 + h - t, z0, w, t, t}, {x0, y0, z0 + l - t, w, t, t}, {x0, y0 + h - t, z0 + l - t, w, t, t},
                {x0, y0, z0, t, h, t}, {x0 + w - t, y0, z0, t, h, t}, {x0, y0, z0 + l - t, t, h, t}, {x0 + w - t, y0, z0 + l - t, t, h, t},
                {x0, y0, z0, t, t, l}, {x0 + w - t, y0, z0, t, t, l}, {x0, y0 + h - t, z0, t, t, l}, {x0 + w - t, y0 + h - t, z0, t, t, l}
        }) {
            Display.BlockDisplay d = make(e[0], e[1], e[2], edge, new Vector3f((float) e[3], (float) e[4], (float) e[5]));
            if (d != null) d.setGlowingTag(true);
        }
        // The six grab handles, shown only once both corners are set; the
        // hovered one is brightened so you see what you'll grab.
        java.util.Arrays.fill(knobs, null);
        if (b == null) return;
        BlockState knob = Compat.block("light_blue_concrete");
        for (int f = 0; f < 6; f++) {
            Vec3 c = Reach.handlePos(f);
            if (c == null) continue;
            Display.BlockDisplay d = make(c.x - 0.25, c.y - 0.25, c.z - 0.25, knob, new Vector3f(0.5f, 0.5f, 0.5f));
            if (d != null) d.setGlowingTag(true);
            knobs[f] = d;
        }
        // Rebuilt: relight the one you're over (it was reset to the base size).
        if (litKnob >= 0) { int f = litKnob; litKnob = -1; lightKnob(f); }
    }

    /** The knob display entities, so hovering brightens one without rebuilding. */
    static final Display.BlockDisplay[] knobs = new Display.BlockDisplay[6];
    static int litKnob = -1;

    /** Brighten one handle (or -1 for none): cyan + bigger, base otherwise. */
    static void lightKnob(int f) {
        if (f == litKnob) return;
        litKnob = f;
        BlockState on = Compat.block("cyan_concrete"), off = Compat.block("light_blue_concrete");
        for (int i = 0; i < 6; i++) {
            Display.BlockDisplay d = knobs[i];
            Vec3 c = Reach.handlePos(i);
            if (d == null || c == null) continue;
            boolean lit = (i == f);
            float sz = lit ? 0.85f : 0.5f;
            // Moved by half the size so the scaled cube stays centered on its handle.
            d.setPos(c.x - sz / 2, c.y - sz / 2, c.z - sz / 2);
            if (on != null && off != null) d.setBlockState(lit ? on : off);
            d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(),
                    new Vector3f(sz, sz, sz), new Quaternionf()));
        }
    }

    private static Display.BlockDisplay make(double x, double y, double z, BlockState s, Vector3f scale) {
        Minecraft mc = Minecraft.getInstance();
        // Returns null without a world; callers check for it before using the entity.
        if (mc.level == null) return null;
        Display.BlockDisplay d = new Display.BlockDisplay(Compat.entity("block_display"), mc.level);
        d.setId(nextId--);
        d.setPos(x, y, z);
        d.setBlockState(s);
        d.setViewRange(4.0f);
        // Full brightness so the preview stays visible in the dark.
        d.setBrightnessOverride(new Brightness(15, 15));
        d.setTransformation(new Transformation(new Vector3f(), new Quaternionf(), scale, new Quaternionf()));
        mc.level.addEntity(d);
        // Tracked so clearDrawn can remove every client-only entity this class added.
        drawn.add(d);
        return d;
    }

    static void clearDrawn() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            // Entities are removed only while a world exists, but the list is always emptied.
            for (net.minecraft.world.entity.Entity e : drawn) mc.level.removeEntity(e.getId(), net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        }
        drawn.clear();
    }

    public static int drawnCount() { return drawn.size(); }

    static void status(String s) {
        // Kept even when there is no player to show it to.
        lastStatus = s;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null)
            Compat.overlay(mc, net.minecraft.network.chat.Component.literal("§b[MyCoreTools] §f" + s));
    }

    /** Clear the drawings, the selection and the locked spot. */
    public static void reset() {
        clearDrawn();
        a = b = null;
        previewing = false;
        shapeAt = null;
    }
}
