/*
 * Runs scripted in-game checks of the editor from the client tick, but only when the
 * MYCORETOOLS_DEVTASKS variable is set. Once a level, a player and the server flag are present, a
 * plan method chosen by the variable's value fills a queue of timed steps. tick then runs one step
 * each time its countdown reaches zero. A gate predicate, when set, can hold the queue until the
 * world around a test box has loaded. Steps set editor fields, preview, confirm, undo or press
 * mouse keys, while snap, verify and verifyBefore share the expected and before maps to log each
 * result as PASS or FAIL with a screenshot.
 */
package io.galtenex.mycoretools;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Development test run, switched on by the MYCORETOOLS_DEVTASKS environment
 *  variable (its value picks the set). It drives the editor like a player and
 *  checks every operation on its own box. */
final class DevTasks {
    /**
     * Every message below starts with "[tasks]", which marks the start, PASS, FAIL, shot and DONE
     * lines of a run in the log.
     */
    private static final Logger LOG = LoggerFactory.getLogger("MyCoreTools");

    /** A timed action: after it runs, the next one waits delay ticks. */
    private record Step(int delay, Runnable act) {}

    /**
     * Filled when the plan is built and drained head first by tick, so each queued step runs once,
     * in the order it was added.
     */
    private static final Deque<Step> steps = new ArrayDeque<>();
    /**
     * Ticks left before the next step: -1 before the start and after the queue empties (tick then
     * does nothing more), positive while waiting, 0 when a gate or the next step is due.
     */
    private static int countdown = -1;
    /**
     * Running totals raised only by ok and by steps that throw; printed in the DONE line.
     */
    private static int pass, fail;
    /**
     * Set once the plan is built and never cleared, so the plan is built only once per game
     * session.
     */
    private static boolean started;
    /**
     * What the last snap says the editor is about to write, by position; verify compares the world
     * with it.
     */
    private static Map<BlockPos, BlockState> expected = new HashMap<>();
    /**
     * World states at expected's positions, read by snap before an edit; verifyBefore compares the
     * world with it, and some steps swap in a wider saved map instead.
     */
    private static Map<BlockPos, BlockState> before = new HashMap<>();
    /**
     * The distinct blocks among expected's values; in mix mode compare lets any cell hold any of
     * them, so a random mix passes as long as each cell holds one of its blocks.
     */
    private static Set<Block> mixBlocks = new HashSet<>();

    /** Test boxes sit in a row along x, SPACING blocks apart. */
    static final int BX = 3000, BY = 285, BZ = 3000;
    /**
     * Not final because tick raises it to 20 or 30 for later sets before their plan is built; box
     * reads it on every call, including inside steps that run much later, so it must not change
     * after planning.
     */
    static int SPACING = 14;
    /**
     * Example with SPACING 14: box(2) is (3028, 285, 3000); with SPACING 20, box(3) is (3060, 285,
     * 3000).
     */
    static BlockPos box(int k) { return new BlockPos(BX + SPACING * k, BY, BZ); }

    /**
     * The "1" fallback only applies when the variable is missing, and then ON is false and nothing
     * runs; any value not matched in tick runs the first set.
     */
    static final String SET = System.getenv().getOrDefault("MYCORETOOLS_DEVTASKS", "1");
    /**
     * Only presence counts here, so even an empty value switches the run on.
     */
    private static final boolean ON = System.getenv("MYCORETOOLS_DEVTASKS") != null;
    /** While set, the step queue waits until this is true (or 1200 ticks pass). */
    private static BooleanSupplier gate;
    /**
     * Ticks already spent on the current gate; whoever sets gate resets this to 0.
     */
    private static int gateTicks;

    /**
     * Called every client tick: wait for a playable world, build the plan once, pause 100 ticks,
     * then alternate between serving a gate and running the next step after the previous step's
     * delay.
     */
    static void tick(Minecraft mc) {
        if (!ON) return;
        if (!started) {
            // The plan is not built until the server flag, a level and a player are all present,
            // since the first steps send commands and read the player's abilities.
            if (mc.level == null || !MyCoreToolsClient.serverOk || mc.player == null) return;
            started = true;
            // Sets 2 to 7 widen SPACING before planning because their boxes and cleanup areas are
            // larger; "view" and the first set keep 14.
            if (SET.equals("view")) planView(mc);
            else if (SET.equals("3")) { SPACING = 20; plan3(mc); }
            else if (SET.equals("4")) { SPACING = 20; plan4(mc); }
            else if (SET.equals("5")) { SPACING = 30; plan5(mc); }
            else if (SET.equals("6")) { SPACING = 30; plan6(mc); }
            else if (SET.equals("7")) { SPACING = 30; plan7(mc); }
            else if (SET.equals("2")) { SPACING = 20; plan2(mc); }
            else plan(mc);
            // 100 ticks pass before the first step runs.
            countdown = 100;
            LOG.info("[tasks] start");
        }
        if (countdown > 0) { countdown--; return; }
        // A gate is only checked once the previous step's delay is over; it holds the queue until
        // it returns true or 1200 ticks have been spent on it.
        if (countdown == 0 && gate != null) {
            // gateTicks grows only while the gate is false, so the next line can tell a timeout
            // (1200 reached) from a success.
            if (!gate.getAsBoolean() && ++gateTicks < 1200) return;
            if (gateTicks >= 1200) LOG.warn("[tasks] test area didn't load in time");
            else LOG.info("[tasks] at the test area after {} ticks", gateTicks);
            // Clearing gate here lets a later step set a new one and start a fresh wait.
            gate = null;
            // A player who may fly is put back into flight, then yaw -40 and pitch 35 turn the
            // view down towards +x and +z before the next step.
            if (mc.player.getAbilities().mayfly) {
                mc.player.getAbilities().flying = true; mc.player.onUpdateAbilities();
            }
            mc.player.setYRot(-40f); mc.player.setXRot(35f);
            mc.player.setYHeadRot(-40f);
            // Another 10 ticks pass before the next step runs.
            countdown = 10;
            return;
        }
        if (countdown == 0) {
            // An empty queue ends the run: the countdown goes back to -1 and the totals are
            // logged.
            Step s = steps.poll();
            if (s == null) { countdown = -1;
                LOG.info("[tasks] DONE pass {} fail {}", pass, fail); return; }
            // A step that throws counts as one failure and the run goes on, so one broken task
            // doesn't halt the rest of the set.
            try { s.act().run(); } catch (Exception e) { fail++; LOG.error("[tasks] step crashed", e); }
            // The delay belongs to the step just run: it is the wait after that step, not before
            // it.
            countdown = s.delay();
        }
    }

    /**
     * Only appends; the lambda runs later when tick polls it, so every value it reads, box
     * positions included, is read at run time, not when the plan is built.
     */
    private static void step(int wait, Runnable r) { steps.add(new Step(wait, r)); }

    // -- mechanics ---------------------------------------------------------

    /** Teleport the player back blocks out from box k, facing it, and hold the
     *  next step until the area around it has loaded. */
    private static void look(Minecraft mc, int k, int back) {
        // The origin of box k, from box() with the current SPACING.
        BlockPos o = box(k);
        // A dead player is respawned and the death screen closed before any teleport.
        if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
        // Creative is only requested when not already active; the gate below waits until the
        // change arrives.
        if (!mc.player.getAbilities().instabuild) mc.player.connection.sendCommand("gamemode creative");
        if (mc.player.getAbilities().mayfly) { mc.player.getAbilities().flying = true; mc.player.onUpdateAbilities(); }
        // Places the player back blocks west, above and north of the origin: for back 7 at box(0)
        // = (3000, 285, 3000) that is (2993, 292, 2993), a Manhattan distance of 21.
        mc.player.connection.sendCommand("tp " + mc.player.getGameProfile().name()
                + " " + (o.getX() - back) + " " + (o.getY() + back) + " " + (o.getZ() - back));
        // Yaw -45 and pitch 35 face the player down towards +x and +z, at the box.
        mc.player.setYRot(-45f); mc.player.setXRot(35f);
        // A point back + 12 blocks beyond the origin in both x and z, so the gate also waits for
        // the chunk across the box, not only the one at its corner; for back 7 it is 19 blocks
        // out.
        final BlockPos far = o.offset(back + 12, 0, back + 12);
        // Polled by tick each tick; it returns false until the player is alive, in creative, near
        // the box and the box's blocks have arrived.
        gate = () -> {
            // respawn if dead, and wait for creative mode
            if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); return false; }
            if (!mc.player.getAbilities().instabuild) return false;
            if (mc.player.getAbilities().mayfly && !mc.player.getAbilities().flying) {
                mc.player.getAbilities().flying = true; mc.player.onUpdateAbilities();
            }
            // Right after the teleport the player is 3 × back from the origin, under the 4 × back
            // + 8 limit (21 against 36 for back 7), so a teleport that hasn't happened yet fails
            // this; chunk coordinates are block coordinates shifted right by 4.
            return mc.player.blockPosition().distManhattan(o) < 4 * back + 8
                    && mc.level.hasChunk(o.getX() >> 4, o.getZ() >> 4)
                    && mc.level.hasChunk(far.getX() >> 4, far.getZ() >> 4)
                    // void air at the box means its blocks haven't arrived yet
                    && !mc.level.getBlockState(o).is(Blocks.VOID_AIR);
        };
        // The wait for this gate is counted from zero.
        gateTicks = 0;
    }

    private static void shot(Minecraft mc, String task) {
        // The task name is logged just before the screenshot so each shot can be matched with the
        // log line ahead of it.
        LOG.info("[tasks] shot {}", task);
        Compat.screenshot(mc);
    }

    /**
     * The single place where results are counted; ok2, verify and verifyBefore all end here.
     */
    private static void ok(String task, boolean good, String why) {
        if (good) pass++; else fail++;
        LOG.info("[tasks] {} {}: {}", good ? "PASS" : "FAIL", task, why);
    }

    /** Select a w×h×l box starting at box k. */
    private static void sel(int k, int w, int h, int l) {
        BlockPos o = box(k);
        Editor.a = null; Editor.b = null;
        Editor.corner(true, o);
        // The far corner is inclusive: sel(0, 5, 4, 3) runs from box(0) to box(0) + (4, 3, 2), a
        // 5×4×3 block.
        Editor.corner(false, o.offset(w - 1, h - 1, l - 1));
    }

    /** Remember what the editor is about to write and what is there now. */
    private static void snap(Minecraft mc) {
        // If cells returns null (nothing planned), expected stays empty, which verify then counts
        // as a failure.
        expected = new HashMap<>(); before = new HashMap<>();
        String[] err = new String[1];
        var c = Editor.cells(err);
        // Copying into a new map keeps later changes to the editor's map out of expected.
        expected = c == null ? new HashMap<>() : new HashMap<>(c);
        before = new HashMap<>();
        // The world is read at snap time, so a snap taken in the same step as confirm holds the
        // world just before the edit.
        for (BlockPos p : expected.keySet()) before.put(p, mc.level.getBlockState(p));
        mixBlocks = new HashSet<>();
        // The distinct planned blocks, read by compare in mix mode.
        for (BlockState s : expected.values()) mixBlocks.add(s.getBlock());
    }

    private static void emptyCheck(Minecraft mc, String task) {
        // Counts planned cells that already hold a non-air block; it only warns and never changes
        // pass or fail.
        int busy = 0;
        for (var e : before.entrySet())
            if (!e.getValue().isAir() && !expected.isEmpty()) busy++;
        if (busy > 0) LOG.warn("[tasks] {}: {} blocks were already there", task, busy);
    }

    /** Count how many cells of want the world matches; with mix, any block of
     *  the mix counts as fine. */
    private static String compare(Minecraft mc, Map<BlockPos, BlockState> want, boolean mix, int[] bad) {
        // bad works as an out parameter: the wrong-cell count lands in bad[0] while the summary
        // text is returned.
        int exact = 0, inMix = 0; bad[0] = 0;
        List<String> ex = new ArrayList<>();
        for (var e : want.entrySet()) {
            // Blocks are compared, not whole states, so a stair with another facing still counts
            // as exact; task 108 checks states itself.
            Block now = mc.level.getBlockState(e.getKey()).getBlock();
            // Both sides being any kind of air also counts as exact, so an expected air cell
            // matches any air block in the world.
            if (now == e.getValue().getBlock() || (e.getValue().isAir() && mc.level.getBlockState(e.getKey()).isAir())) exact++;
            else if (mix && mixBlocks.contains(now)) inMix++;
            else { bad[0]++; if (ex.size() < 3) ex.add(e.getKey().toShortString() + " is "
                    + now.getDescriptionId() + " not " + e.getValue().getBlock().getDescriptionId()); }
        }
        // Example: 2 wrong of 320 reads "318/320 exact, 2 wrong [three examples]", with the mix
        // part added only when inMix is above zero.
        return exact + "/" + want.size() + " exact" + (inMix > 0 ? ", " + inMix + " other mix blocks" : "")
                + (bad[0] > 0 ? ", " + bad[0] + " wrong " + ex : "");
    }

    private static void verify(Minecraft mc, String task, boolean mix) {
        int[] bad = new int[1];
        String r = compare(mc, expected, mix, bad);
        // An empty expected map fails even with no wrong cells, so an edit that planned nothing
        // can't pass.
        ok(task, bad[0] == 0 && !expected.isEmpty(), r);
    }

    private static void verifyBefore(Minecraft mc, String task) {
        int[] bad = new int[1];
        String r = compare(mc, before, false, bad);
        // Compares with the states at the last snap, or with whatever map a step put into before;
        // an empty map fails here too.
        ok(task, bad[0] == 0 && !before.isEmpty(), "world back as before: " + r);
    }

    /** One editor operation: set up, show the preview (panel open or closed),
     *  screenshot it, confirm, then check the world. */
    private static void op(Minecraft mc, String task, int k,
                           Runnable setup, boolean mix, boolean panelOpen) {
        // Five steps, 280 ticks in all: move and set up, preview, screenshot, snap plus confirm,
        // then check.
        step(60, () -> { look(mc, k, 7); setup.run();
            // With panelOpen the preview is shown under the editor screen; otherwise any open
            // screen is closed.
            if (panelOpen) Compat.setScreen(mc, new EditorScreen());
            else Compat.setScreen(mc, null); });
        step(40, () -> {
            // The preview count and the number of drawn pieces are logged side by side.
            int n = Editor.preview();
            LOG.info("[tasks] {} preview {} blocks, {} ghosts drawn", task, n, Editor.drawnCount());
        });
        step(20, () -> shot(mc, task + " (preview)"));
        // The screen is closed and the snap taken in the same step as confirm, so before holds the
        // world just ahead of the edit; 140 ticks follow for it to land.
        step(140, () -> { snap(mc); Compat.setScreen(mc, null); Editor.confirm(); });
        // verify reads the expected map from this op's snap.
        step(20, () -> { verify(mc, task, mix); shot(mc, task + " (done)"); });
    }

    /**
     * ok with its first two arguments swapped.
     */
    private static void ok2(boolean good, String task, String why) { ok(task, good, why); }

    /** Turn the player towards the test boxes. */
    private static void face(Minecraft mc) {
        // Yaw -10 and pitch 30 face the player nearly along +z and tilted down.
        mc.player.setYRot(-10f); mc.player.setXRot(30f); mc.player.setYHeadRot(-10f);
    }

    /** Build something a later task needs, and log how it came out. */
    private static void prep(Minecraft mc, String what, Runnable setup) {
        // Three steps, 190 ticks: set up, snap plus confirm, then a log of the result; unlike op
        // it never counts a pass or fail, so building a prerequisite doesn't touch the totals.
        step(40, setup);
        step(140, () -> { snap(mc); Editor.confirm(); });
        step(10, () -> { int[] bad = new int[1];
            // Mix mode is used, so a mixed build is judged by its blocks alone.
            String r = compare(mc, expected, true, bad);
            LOG.info("[tasks] setup {}: {}", what, r); });
    }

    // == second set: copy, paste, cut, stamping, undo and more ==============

    private static Map<BlockPos, BlockState> saved = new HashMap<>();
    /**
     * Carries a number from one step to a later one: the radius-3 preview size in task 37 and a
     * refused flag in task 40.
     */
    private static int n1;

    private static void plan2(Minecraft mc) {
        // The editor stays on for the whole set; its last step turns it off.
        MyCoreToolsClient.editor = true;
        // Each set opens by making sure the player is alive, in daylight and in creative.
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        // Nine blocks back from box 0, near the source build.
        step(60, () -> look(mc, 0, 9));

        // -- 21-26: copy and paste ---------------------------------------------
        prep(mc, "source planks", () -> { sel(0, 5, 4, 3); Editor.tool = Editor.Tool.FILL;
            Editor.mix = "oak_planks"; });
        prep(mc, "source log", () -> {
            Editor.a = box(0).offset(0, 3, 2); Editor.b = box(0).offset(4, 3, 2);
            Editor.tool = Editor.Tool.LINE; Editor.thick = 0; Editor.mix = "oak_log"; });
        // Copies the 5×4×3 planks block, whose top back row (y 3, z 2) holds the five logs of the
        // line above.
        step(30, () -> { sel(0, 5, 4, 3); Editor.tool = Editor.Tool.COPY; Editor.confirm(); });
        step(30, () -> {
            int logs = 0;
            if (Editor.clip != null)
                for (BlockState b : Editor.clip) if (b.getBlock() == Blocks.OAK_LOG) logs++;
            // Passes when Editor.cw, ch and cl equal 5, 4 and 3 and the clipboard holds five logs,
            // one per block of the log line.
            ok2(Editor.clip != null && Editor.cw == 5 && Editor.ch == 4 && Editor.cl == 3 && logs == 5, "21 copy",
                    Editor.cw + "\u00d7" + Editor.ch + "\u00d7" + Editor.cl + ", " + logs + " logs in the clipboard");
            shot(mc, "21 copied"); });
        // Columns: task, box, rotation in degrees, mirror setting, paste air.
        Object[][] pastes = {
            {"22+23 paste", 1, 0, "", false},
            {"24 paste turned 90°", 2, 90, "", false},
            {"25 paste mirrored", 3, 0, "x", false},
        };
        // Each paste goes two blocks in x, one in z and one down from its box origin; only the
        // box-1 paste runs with the panel open.
        for (Object[] pz : pastes) {
            final int k = (int) pz[1];
            op(mc, (String) pz[0], k, () -> { face(mc); Editor.tool = Editor.Tool.PASTE;
                Editor.rot = (int) pz[2]; Editor.mirror = (String) pz[3]; Editor.pasteAir = (boolean) pz[4];
                Editor.shapeAt = box(k).offset(2, -1, 1); }, false, k == 1);
        }

        // -- 26: paste with air ------------------------------------------------
        prep(mc, "glass for 26", () -> {
            // A 7×6×5 glass block at box 4, bigger than the copy, so the pasted air has glass to
            // replace.
            look(mc, 4, 9); sel(4, 7, 6, 5); Editor.tool = Editor.Tool.FILL; Editor.mix = "glass"; });
        step(20, () -> { Editor.a = null; Editor.b = null; Editor.clearSelection();
            // This copy is 6×5×3, one wider and one taller than the 5×4×3 source, so it also takes
            // in the cells beside and above it.
            sel(0, 6, 5, 3); Editor.tool = Editor.Tool.COPY; Editor.confirm(); });
        // With pasteAir on, air cells of the copy are written too; expected comes from the snap,
        // so verify checks that glass became air wherever the copy held air.
        op(mc, "26 paste with air", 4, () -> { face(mc); Editor.tool = Editor.Tool.PASTE;
            Editor.rot = 0; Editor.mirror = ""; Editor.pasteAir = true;
            Editor.shapeAt = box(4).offset(3, -1, 2); }, false, false);

        // -- 27: stamping sets down the clipboard again and again ------------
        step(20, () -> { sel(0, 5, 4, 3); Editor.tool = Editor.Tool.COPY; Editor.pasteAir = false; Editor.confirm(); });
        // saved collects the planned cells of all three stamps for one combined check.
        step(40, () -> { look(mc, 5, 12); face(mc); saved = new HashMap<>();
            Editor.tool = Editor.Tool.PASTE; Editor.rot = 0; Editor.mirror = ""; });
        for (int i = 0; i < 3; i++) {
            final int ii = i;
            // Stamps sit at z offsets 1, 7 and 13, six apart, so the three 3-long copies never
            // touch.
            step(120, () -> { Editor.shapeAt = box(5).offset(2, -1, 1 + 6 * ii);
                snap(mc); saved.putAll(expected); Editor.confirm(); });   // each stamp applied in turn
        }
        step(20, () -> {
            // Each stamp's snap replaced expected, so the union gathered in saved is put back for
            // a single verify over all three.
            expected = saved; verify(mc, "27 stamp three copies", false); shot(mc, "27 stamped"); });

        // -- 28-29: cut clears the source; undo brings it back ---------------
        step(40, () -> { look(mc, 0, 9); sel(0, 5, 4, 3); Editor.tool = Editor.Tool.CUT;
            // saved holds the 5×4×3 source as it was before the cut, for the undo check.
            saved = new HashMap<>();
            // betweenClosed reuses one mutable position, hence immutable() for each key.
            for (BlockPos p : BlockPos.betweenClosed(box(0), box(0).offset(4, 3, 2)))
                saved.put(p.immutable(), mc.level.getBlockState(p)); });
        step(140, () -> { snap(mc); Editor.confirm(); });
        // expected holds what the cut writes into the source.
        step(20, () -> { verify(mc, "28 cut", false); shot(mc, "28 cut"); });
        step(140, () -> Editor.undo());
        // before is replaced by the pre-cut source, so the check passes only when undo brings back
        // all 60 cells.
        step(20, () -> { before = saved; verifyBefore(mc, "29 undo the cut"); shot(mc, "29 cut undone"); });

    // -- 30: paint with a mask ---------------------------------------------
        prep(mc, "stone and dirt for 30", () -> {
            // A 6×4×6 block, 144 cells, about half stone and half dirt.
            look(mc, 6, 9); sel(6, 6, 4, 6); Editor.tool = Editor.Tool.FILL;
            Editor.mix = "50% stone, 50% dirt"; });
        op(mc, "30 paint with a mask", 6, () -> {
            sel(6, 6, 4, 6); Editor.tool = Editor.Tool.PAINT;
            // from works as a mask here: only stone cells are to be painted.
            Editor.mix = "mossy_cobblestone"; Editor.from = "stone"; }, false, false);
        step(10, () -> {   // the mask kept the dirt untouched
            int dirt = 0;
            for (BlockPos p : BlockPos.betweenClosed(box(6), box(6).offset(5, 3, 5)))
                if (mc.level.getBlockState(p).getBlock() == Blocks.DIRT) dirt++;
            // Half of 144 is 72; asking for more than 30 dirt blocks allows for the random split
            // while failing a paint that replaced the dirt as well.
            ok2(dirt > 30, "30b the mask kept the dirt", dirt + " dirt blocks untouched");
            // The mask is cleared so later tools run unfiltered.
            Editor.from = ""; });

        // -- 31-32: line, and a thick line ------------------------------------
        op(mc, "31 line", 7, () -> { Editor.a = box(7); Editor.b = box(7).offset(10, 8, 6);
            Editor.tool = Editor.Tool.LINE; Editor.thick = 0; Editor.mix = "red_concrete"; }, false, false);
        op(mc, "32 thick line", 8, () -> { Editor.a = box(8).offset(2, 2, 2);
            Editor.b = box(8).offset(10, 6, 10); Editor.tool = Editor.Tool.LINE;
            Editor.thick = 2; Editor.mix = "blue_concrete"; }, false, false);

        // -- 33: letters are blocks --------------------------------------------
        op(mc, "33 text", 9, () -> { face(mc); Editor.tool = Editor.Tool.TEXT;
            // Gold block letters at size 1, shown with the panel open.
            Editor.textSize = 1; Editor.text = "MCT"; Editor.mix = "gold_block";
            Editor.shapeAt = box(9).offset(0, -1, 4); }, false, true);

        // -- 34-35: magic selection --------------------------------------------
        step(60, () -> { look(mc, 1, 9); face(mc); });
        // The result of this confirm is judged from editor fields and the world, not from a snap.
        step(80, () -> {
            // magic select grows a selection from the clicked block
            Editor.tool = Editor.Tool.MAGIC; Editor.shapeAt = box(1).offset(2, 0, 1);
            Editor.confirm();
            int n = 0;
            // Counts oak planks in the box between Editor.a and Editor.b after the confirm.
            for (BlockPos p : BlockPos.betweenClosed(Editor.a, Editor.b))
                if (mc.level.getBlockState(p).getBlock() == Blocks.OAK_PLANKS) n++;
            // 55 is the 60 cells of the 5×4×3 copy less its 5 logs, so the pass needs exactly the
            // pasted planks inside and a plank mask.
            ok2(Editor.from.equals("oak_planks") && n == 55, "34 magic select",
                    Editor.size() + ", mask " + Editor.from + ", " + n + " planks inside");
            shot(mc, "34 magic selected"); });
        // Paints spruce while the plank mask from task 34 is still set; the next step clears it.
        op(mc, "35 paint the magic selection", 1, () -> {
            Editor.tool = Editor.Tool.PAINT; Editor.mix = "spruce_planks"; }, false, false);
        step(10, () -> Editor.from = "");

        // -- 36: three undos in a row --------------------------------------------
        step(60, () -> look(mc, 10, 9));
        // saved spans x and z offsets -1 to 7 and y 0 to 5, a margin around the 6×4×6 box that
        // covers all three changes.
        step(20, () -> { sel(10, 6, 4, 6);
            saved = new HashMap<>(); for (BlockPos p : BlockPos.betweenClosed(box(10).offset(-1, 0, -1), box(10).offset(7, 5, 7)))
                saved.put(p.immutable(), mc.level.getBlockState(p)); });
        prep(mc, "36 change 1", () -> { sel(10, 6, 4, 6); Editor.tool = Editor.Tool.FILL; Editor.mix = "bricks"; });
        prep(mc, "36 change 2", () -> { sel(10, 6, 4, 6); Editor.tool = Editor.Tool.WALLS; Editor.mix = "glass"; });
        prep(mc, "36 change 3", () -> { Editor.a = box(10); Editor.b = box(10).offset(5, 3, 5);
            Editor.tool = Editor.Tool.LINE; Editor.thick = 1; Editor.mix = "gold_block"; });
        // One undo per change, newest first; the last one gets longer to settle.
        step(120, () -> Editor.undo());
        step(120, () -> Editor.undo());
        step(140, () -> Editor.undo());
        // Passes only when the whole margin area is back as it was before change 1.
        step(20, () -> { before = saved; verifyBefore(mc, "36 undo three steps"); shot(mc, "36 three undos"); });

        // -- 37: the preview follows the size ------------------------------------
        step(40, () -> {
            // No selection, so the sphere is placed by shapeAt alone.
            look(mc, 11, 10); Editor.clearSelection(); Editor.tool = Editor.Tool.SPHERE;
            Editor.mix = "glass"; Editor.radius = 3; Editor.shapeHollow = false;
            // n1 keeps the radius-3 preview size for the next step.
            Editor.shapeAt = box(11).offset(4, -1, 4); n1 = Editor.preview(); });
        step(20, () -> {
            // The old preview is cleared before previewing at radius 5; the pass needs a larger
            // count that also equals what is drawn.
            Editor.radius = 5; Editor.clearPreview();
            Editor.shapeAt = box(11).offset(4, -1, 4);
            int n2 = Editor.preview();
            ok2(n1 > 0 && n2 > n1 && Editor.drawnCount() == n2, "37 preview follows the size",
                    "radius 3: " + n1 + " blocks, radius 5: " + n2 + " blocks, " + Editor.drawnCount() + " shown");
            shot(mc, "37 bigger preview"); });

        // -- 38: every block can be picked ---------------------------------------
        step(10, () -> { Editor.clearPreview(); Editor.shapeAt = null; });
        step(10, () -> {
            // Suggestions for a prefix, asked for three of them.
            var sg = Editor.suggest("mossy_st", 3);
            int all = 0, bad = 0;
            // Every registered block path must resolve through Editor.block, and the registry must
            // list more than 1000 blocks.
            for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
                all++;
                if (Editor.block(id.getPath()) == null) bad++;   // every id listed must also be pickable
            }
            ok2(sg.contains("mossy_stone_bricks") && bad == 0 && all > 1000, "38 every block can be picked",
                    all + " blocks in this version, " + bad + " not usable, suggestions for mossy_st: " + sg); });

        // -- 39: real mouse clicks set corners, and the click must not break blocks
        step(60, () -> look(mc, 1, 2));
        // Only two blocks back, so box 1's corner is within normal reach.
        step(20, () -> {
            Editor.clearSelection(); Compat.setScreen(mc, null);
            // saved keeps box(1)'s state for reference while the clicks run.
            saved = new HashMap<>(); saved.put(box(1), mc.level.getBlockState(box(1)));
            // The eyes turn to the block's centre; the logged hitResult shows what the ray found.
            mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(box(1)));
            LOG.info("[tasks] aiming at {} from {}: {}", box(1), mc.player.blockPosition(), mc.hitResult); });
        step(10, () -> {
            // The aimed block is recorded before one press of the attack key; the check needs this
            // press to set Editor.a and leave the block in place.
            hit39a = mc.hitResult instanceof BlockHitResult bh ? bh.getBlockPos().immutable() : null;
            KeyMapping.click(LMB()); });
        // Places stone at box(1) + (4, 3, 2) as the target for the second click.
        step(20, () -> { BlockPos t = box(1).offset(4, 3, 2);
            mc.player.connection.sendCommand("setblock " + t.getX() + " " + t.getY() + " " + t.getZ() + " stone"); });
        // Moves the player five blocks above box(1) + (2, 0, 0), where that stone can be seen.
        step(40, () -> { BlockPos q = box(1).offset(2, 5, 0);
            mc.player.connection.sendCommand("tp " + mc.player.getGameProfile().name() + " " + q.getX() + " "
                    + q.getY() + " " + q.getZ()); });
        step(10, () -> {
            mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(box(1).offset(4, 3, 2)));
            LOG.info("[tasks] aiming at corner 2 from {}: {}", mc.player.blockPosition(), mc.hitResult); });
        step(5, () -> { BlockPos t = box(1).offset(4, 3, 2);
            // probe39 gathers the target block, the block below it, the far-ray result and the eye
            // position for the message of task 39.
            probe39 = "target " + mc.level.getBlockState(t).getBlock() + ", below "
                    + mc.level.getBlockState(t.below()).getBlock() + ", ray hits " + Reach.far()
                    + ", eye " + mc.player.getEyePosition(); });
        step(10, () -> {
            // The aimed block is recorded, then the use key pressed once.
            hit39b = mc.hitResult instanceof BlockHitResult bh ? bh.getBlockPos().immutable() : null;
            KeyMapping.click(RMB()); });
        step(20, () -> {
            BlockPos p1 = hit39a, p2 = hit39b;
            // kept is true when the first clicked block is still not air.
            boolean kept = p1 != null && !mc.level.getBlockState(p1).isAir();
            // Passes when both recorded hits equal Editor.a and Editor.b and the left-clicked
            // block survived.
            ok2(p1 != null && p2 != null && p1.equals(Editor.a) && p2.equals(Editor.b) && kept,
                    "39 corner clicks (real mouse buttons)",
                    "corner 1 " + Editor.a + ", corner 2 " + Editor.b + ", clicked block still there: " + kept + ", "
                    + Editor.size() + " [" + probe39 + "]");
            shot(mc, "39 clicked corners"); });

        // -- cleanup -------------------------------------------------------------
        for (int k = 0; k <= 11; k++) {
            final int kk = k;
            // Air fills from 10 before each box in x and 4 before in z to 10 and 16 after, 10
            // high; with SPACING 20 each area is 21 wide, so neighbours share one column.
            step(140, () -> { Editor.a = box(kk).offset(-10, 0, -4); Editor.b = box(kk).offset(10, 10, 16);
                Editor.tool = Editor.Tool.FILL; Editor.mix = "air"; snap(mc); Editor.confirm(); });
        }
        // Counts non-air cells left in the same areas; logged, not judged.
        step(60, () -> {
            int left = 0;
            for (int k1 = 0; k1 <= 11; k1++)
                for (BlockPos p : BlockPos.betweenClosed(box(k1).offset(-10, 0, -4), box(k1).offset(10, 10, 16)))
                    if (!mc.level.getBlockState(p).isAir()) left++;
            LOG.info("[tasks] cleanup: {} blocks left in the test area", left);
            mc.player.connection.sendCommand("gamemode survival"); });

        // -- 40: the server checks the mod version -------------------------------
        step(20, () -> MyCoreToolsClient.sendHello("0.9.0", MyCoreToolsClient.PROTOCOL));
        // 0.9.0 is sent as the mod version; the check wants the server to refuse it with a "too
        // old" message.
        step(40, () -> {
            boolean refused = !MyCoreToolsClient.serverOk && MyCoreToolsClient.serverMessage.contains("too old");
            LOG.info("[tasks] old mod answer: {}", MyCoreToolsClient.serverMessage);
            // The real version is sent right away so the editor works again for task 41.
            MyCoreToolsClient.sendHello(MyCoreToolsClient.MOD_VERSION, MyCoreToolsClient.PROTOCOL);
            // n1 is reused as a flag: 1 when the old version was refused.
            n1 = refused ? 1 : 0; });
        step(40, () -> {
            // serverOk is read 40 ticks after the real hello.
            ok2(n1 == 1 && MyCoreToolsClient.serverOk, "40 wrong mod version refused, right one accepted",
                    "old mod refused: " + (n1 == 1) + ", then ok: " + MyCoreToolsClient.serverOk);
            shot(mc, "40 version check"); });

        // -- 41: without permission nothing changes ------------------------------
        step(20, () -> mc.player.connection.sendCommand("deop " + mc.player.getGameProfile().name()));
        // Without operator rights, a 3×3×3 stone fill at box 11 is snapped and confirmed.
        step(60, () -> { sel(11, 3, 3, 3); Editor.tool = Editor.Tool.FILL; Editor.mix = "stone";
            snap(mc); Editor.confirm(); });
        step(120, () -> {
            // Compares with that snap, so it passes only when none of the 27 cells changed.
            verifyBefore(mc, "41 no permission: nothing changes");
            shot(mc, "41 no permission");
            MyCoreToolsClient.editor = false;
            Editor.reset(); });
    }

    /** Screenshots of a world from a few fixed spots. */
    private static void planView(Minecraft mc) {
        // The player's name, needed by the teleport commands.
        String n = mc.player.getGameProfile().name();
        // The world name comes from MYCORETOOLS_VIEW_WORLD, with a default when unset.
        String world = System.getenv().getOrDefault("MYCORETOOLS_VIEW_WORLD", "mappaint_test");
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("gamemode creative");
            mc.player.connection.sendCommand("time set day"); });
        // An "mv tp" command moves the player to that world; 200 ticks then pass for the move.
        step(200, () -> mc.player.connection.sendCommand("mv tp " + n + " " + world));
        // Checked again after the world change, in case the move left the player dead or out of
        // creative.
        step(60, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("gamemode creative"); });
        // x, y, z, yaw, pitch
        int[][] spots = {{512, 230, 960, 180, 28}, {150, 200, 512, -90, 30}, {760, 210, 300, 120, 32},
                {512, 320, 512, 180, 89}};
        // For each spot: teleport, wait 400 ticks, set the view, then screenshot.
        for (int[] sp : spots) {
            step(20, () -> {
                if (mc.player.getAbilities().mayfly) { mc.player.getAbilities().flying = true; mc.player.onUpdateAbilities(); }
                mc.player.connection.sendCommand("tp " + n + " " + sp[0] + " " + sp[1] + " " + sp[2]); });
            step(400, () -> {
                if (mc.player.getAbilities().mayfly) { mc.player.getAbilities().flying = true; mc.player.onUpdateAbilities(); }
                // Yaw and pitch come from columns 3 and 4; pitch 89 looks almost straight down.
                mc.player.setYRot(sp[3]); mc.player.setXRot(sp[4]); mc.player.setYHeadRot(sp[3]);
                LOG.info("[tasks] view at {} {} {} in {}", sp[0], sp[1], sp[2], mc.level.dimension()); });
            step(20, () -> shot(mc, "map view " + sp[0] + "," + sp[2]));
        }
        // Logs its own DONE; tick still logs the DONE with totals once the queue is empty.
        step(20, () -> { mc.player.connection.sendCommand("gamemode survival");
            LOG.info("[tasks] DONE view"); });
    }

    /**
     * The attack binding's default key; KeyMapping.click with it counts as one press of that
     * binding.
     */
    private static InputConstants.Key LMB() { return Minecraft.getInstance().options.keyAttack.getDefaultKey(); }
    /**
     * The use binding's default key, used the same way.
     */
    private static InputConstants.Key RMB() { return Minecraft.getInstance().options.keyUse.getDefaultKey(); }

    /**
     * Aiming and clicking happen in separate steps, so the game's hit result has ticks to follow
     * the new direction before a click reads it.
     */
    private static void aim(Minecraft mc, Vec3 p) { mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, p); }

    /**
     * The editor's dims before a drag, compared with the dims after it.
     */
    private static int[] dims0 = new int[3];
    /**
     * Where the editor placed the far sphere in task 49.
     */
    private static BlockPos farAt;
    /**
     * Drawn count after the path clicks of task 91.
     */
    private static int nPrev;
    /**
     * A preview size carried between statements and steps in sets 6.
     */
    private static int previewed;
    private static Map<Long, String> mirCells;

    // == third set: far clicks and handle drags =============================

    private static void plan3(Minecraft mc) {
        MyCoreToolsClient.editor = true;
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        step(60, () -> look(mc, 0, 6));
        // The gate is set in its own step and holds the queue until boxes 0 to 4 have loaded.
        step(5, () -> {
            // wait until the chunks of boxes 0-4 are all loaded
            gate = () -> {
                for (int k1 = 0; k1 <= 4; k1++) {
                    BlockPos q = box(k1);
                    // Checks each box's chunk and the chunks 16 blocks further in x, in z and in
                    // both, four per box.
                    for (int dx = 0; dx <= 16; dx += 16)
                        for (int dz = 0; dz <= 16; dz += 16)
                            if (!mc.level.hasChunk((q.getX() + dx) >> 4, (q.getZ() + dz) >> 4)) return false;
                }
                return true;
            };
            gateTicks = 0; });
        // Two 3×3×3 targets: gold at box 2, emerald at box 3.
        prep(mc, "far targets", () -> { Editor.a = box(2); Editor.b = box(2).offset(2, 2, 2);
            Editor.tool = Editor.Tool.FILL; Editor.mix = "gold_block"; });
        prep(mc, "far targets 2", () -> { Editor.a = box(3); Editor.b = box(3).offset(2, 2, 2);
            Editor.tool = Editor.Tool.FILL; Editor.mix = "emerald_block"; });
        step(30, () -> { look(mc, 0, 6); Editor.clearSelection(); });
        // Aims at box(2) + (0, 2, 0): its centre moved 0.49 up and 0.4 west, a point just inside
        // the block under its top face, so the ray lands on that block and not its neighbour.
        step(20, () -> aim(mc, Vec3.atCenterOf(box(2).offset(0, 2, 0)).add(-0.4, 0.49, 0.0)));
        step(10, () -> {
            LOG.info("[tasks] far target: {} at distance {}", Reach.far(),
                    Math.round(Math.sqrt(mc.player.blockPosition().distSqr(box(2)))));
            // Logs the far-ray target and rounded distance, then presses attack once.
            KeyMapping.click(LMB()); });
        // Passes when Editor.a equals the aimed block.
        step(10, () -> ok("42 far corner 1 (40 blocks, left-click)", box(2).offset(0, 2, 0).equals(Editor.a),
                "corner 1 " + Editor.a + ", wanted " + box(2).offset(0, 2, 0)));
        // Same aim for the opposite top corner, box(2) + (2, 2, 2).
        step(10, () -> aim(mc, Vec3.atCenterOf(box(2).offset(2, 2, 2)).add(0.0, 0.49, 0.0)));
        step(10, () -> KeyMapping.click(RMB()));
        step(10, () -> {
            ok("43 far corner 2 (right-click)", box(2).offset(2, 2, 2).equals(Editor.b),
                    "corner 2 " + Editor.b + ", " + Editor.size());
            shot(mc, "43 far selection"); });
        // Two blocks back, for a click at ordinary reach.
        step(40, () -> look(mc, 2, 2));
        // box(2)'s state is saved, then the aim goes to its west face, 0.49 west of the centre.
        step(20, () -> { saved = new HashMap<>(); saved.put(box(2), mc.level.getBlockState(box(2)));
            aim(mc, Vec3.atCenterOf(box(2)).add(-0.49, 0.0, 0.0)); });
        step(10, () -> KeyMapping.click(LMB()));
        // Passes when box(2) keeps its saved state and Editor.a equals box(2).
        step(40, () -> ok("44 editor clicks don't break blocks",
                mc.level.getBlockState(box(2)).equals(saved.get(box(2))) && box(2).equals(Editor.a),
                "block still " + mc.level.getBlockState(box(2)).getBlock().getDescriptionId() + ", corner 1 " + Editor.a));
        // task, handle, mouse move, expected growth of the box
        Object[][] drags = {{"45 drag east handle out 6", 0, new int[]{6, 0, 0}, new int[]{6, 0, 0}},
                {"46 drag bottom handle down 2", 3, new int[]{0, -2, 0}, new int[]{0, 2, 0}},
                {"47 drag south handle in 2", 4, new int[]{0, 0, -2}, new int[]{0, 0, -2}}};
        // Starts from a 5×4×5 selection at box 4, redrawn so the handles can be aimed at.
        step(40, () -> { look(mc, 4, 10); Editor.a = box(4); Editor.b = box(4).offset(4, 3, 4);
            Editor.redrawSelection(); });
        // Each drag: note dims, aim at handle f, press and hold use, aim twice at the drag centre
        // plus the move, release, check; if all pass, 5×4×5 becomes 11×4×5, then 11×6×5, then
        // 11×6×3.
        for (Object[] dg : drags) {
            int f = (int) dg[1];
            int[] mv = (int[]) dg[2];
            int[] grow = (int[]) dg[3];
            step(20, () -> { dims0 = Editor.dims(); aim(mc, Reach.handlePos(f)); });
            step(5, () -> {
                LOG.info("[tasks] handle under cursor: {}", Reach.handleUnderCursor(mc));
                // click registers the press; set then keeps the key down for the drag.
                KeyMapping.click(RMB()); KeyMapping.set(RMB(), true); });
            // Falls back to the handle itself when no drag centre exists; the second aim repeats
            // the target and gives it more ticks.
            step(5, () -> aim(mc,
                    Reach.dragCentre == null ? Reach.handlePos(f) : Reach.dragCentre.add(mv[0], mv[1], mv[2])));
            step(10, () -> aim(mc,
                    Reach.dragCentre == null ? Reach.handlePos(f) : Reach.dragCentre.add(mv[0], mv[1], mv[2])));
            step(10, () -> KeyMapping.set(RMB(), false));
            step(10, () -> {
                int[] d = Editor.dims();
                // The pass also needs Reach.dragFace below zero after the release.
                boolean good = d[0] == dims0[0] + grow[0] && d[1] == dims0[1] + grow[1] && d[2] == dims0[2] + grow[2]
                        && Reach.dragFace < 0;
                ok2(good, (String) dg[0],
                        "from " + dims0[0] + "x" + dims0[1] + "x" + dims0[2] + " to " + d[0] + "x" + d[1] + "x" + d[2]);
                shot(mc, (String) dg[0]); });
        }
        // The same drag with handle 2 and the attack key.
        step(20, () -> { dims0 = Editor.dims(); aim(mc, Reach.handlePos(2)); });
        step(5, () -> {
            // litKnob is read while aiming, before the click.
            ok2(Editor.litKnob == 2, "47b the aimed handle lights up", "lit handle " + Editor.litKnob);
            KeyMapping.click(LMB()); KeyMapping.set(LMB(), true); });
        step(5, () -> aim(mc, Reach.dragCentre == null ? Reach.handlePos(2) : Reach.dragCentre.add(0.0, 3.0, 0.0)));
        step(10, () -> aim(mc, Reach.dragCentre == null ? Reach.handlePos(2) : Reach.dragCentre.add(0.0, 3.0, 0.0)));
        step(10, () -> KeyMapping.set(LMB(), false));
        step(10, () -> {
            int[] d = Editor.dims();
            // Only y may change, by 3: 11×6×3 becomes 11×9×3 if the earlier drags passed.
            boolean good = d[0] == dims0[0] && d[1] == dims0[1] + 3 && d[2] == dims0[2] && Reach.dragFace < 0;
            ok2(good, "47c left-click drag top handle up 3",
                    "from " + dims0[0] + "x" + dims0[1] + "x" + dims0[2] + " to " + d[0] + "x" + d[1] + "x" + d[2]);
            shot(mc, "47c left-click drag"); });
        // Fills the dragged box; with the dims above that is 11 × 9 × 3 = 297 cells.
        step(140, () -> { Editor.tool = Editor.Tool.FILL; Editor.mix = "lime_concrete"; snap(mc); Editor.confirm(); });
        step(20, () -> { verify(mc, "48 fill the dragged box", false); shot(mc, "48 dragged box filled"); });
        step(40, () -> { look(mc, 0, 6); Editor.clearSelection(); });
        // Aims at box(3) + (1, 2, 1)'s top from six blocks behind box 0.
        step(20, () -> aim(mc, Vec3.atCenterOf(box(3).offset(1, 2, 1)).add(0.0, 0.49, 0.0)));
        step(10, () -> {
            // shapeAt is null, so the preview takes its spot from the aim; farAt keeps that spot
            // for the check.
            Editor.shapeAt = null; Editor.tool = Editor.Tool.SPHERE; Editor.radius = 2;
            Editor.mix = "glass"; Editor.shapeHollow = false;
            int n = Editor.preview();
            farAt = Editor.shapeAt;
            LOG.info("[tasks] far shape target {}, preview {}", Editor.shapeAt, n); });
        step(140, () -> { snap(mc); Editor.confirm(); });
        step(20, () -> {
            // Passes when the sphere's spot equals the aimed block.
            ok2(box(3).offset(1, 2, 1).equals(farAt), "49a far shape aimed at the right block",
                    "aimed at " + farAt + ", wanted " + box(3).offset(1, 2, 1));
            verify(mc, "49 sphere 60 blocks away", false);
            shot(mc, "49 far sphere"); });
        // Editor off and reset before an ordinary click.
        step(40, () -> { MyCoreToolsClient.editor = false; Editor.reset(); look(mc, 2, 2); });
        step(20, () -> aim(mc, Vec3.atCenterOf(box(2)).add(-0.49, 0.0, 0.0)));
        step(10, () -> KeyMapping.click(LMB()));
        // With the editor off, the left click is the game's own attack; the pass wants box(2) to
        // be air.
        step(40, () -> ok2(mc.level.getBlockState(box(2)).isAir(), "50 editor off: normal clicks again",
                "block at the target is now " + mc.level.getBlockState(box(2)).getBlock().getDescriptionId()));
        for (int k = 0; k <= 4; k++) {
            final int kk = k;
            // The editor is turned back on for each cleanup fill, since it was switched off above.
            step(140, () -> { MyCoreToolsClient.editor = true;
                // Areas run from -4 to 14 in x and z and -3 to 10 in y, 19 wide, so with SPACING
                // 20 they don't overlap.
                Editor.a = box(kk).offset(-4, -3, -4); Editor.b = box(kk).offset(14, 10, 14);
                Editor.tool = Editor.Tool.FILL; Editor.mix = "air"; snap(mc); Editor.confirm(); });
        }
        // Counts non-air cells left; logged, not judged.
        step(60, () -> {
            int left = 0;
            for (int k1 = 0; k1 <= 4; k1++)
                for (BlockPos p : BlockPos.betweenClosed(box(k1).offset(-4, -3, -4), box(k1).offset(14, 10, 14)))
                    if (!mc.level.getBlockState(p).isAir()) left++;
            LOG.info("[tasks] cleanup: {} blocks left in the test area", left);
            MyCoreToolsClient.editor = false;
            mc.player.connection.sendCommand("gamemode survival"); });
    }

    /** Path points at y 288, given as x/z offsets from box k. */
    private static void top(int k, int[]... xz) {
        // Old points are cleared first.
        Editor.pathPts.clear();
        // Example: with SPACING 30, box(0) and {2, 2} give (3002, 288, 3002); y 288 is BY + 3, a
        // pad's grass layer.
        for (int[] q : xz) Editor.pathPts.add(new int[]{box(k).getX() + q[0], 288, box(k).getZ() + q[1]});
    }

    // == sixth set: path, scatter, symmetry =================================

    private static void plan6(Minecraft mc) {
        MyCoreToolsClient.editor = true;
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        // Fourteen back, for the 24-wide pads.
        step(60, () -> look(mc, 1, 14));
        // Three 24×24 pads at boxes 0 to 2.
        for (int k = 0; k <= 2; k++) pad(mc, k, 24);
        // Symmetry off, PATH with gravel at width 3, with no earlier points or selection.
        step(40, () -> { look(mc, 0, 14); Editor.sym = ""; Editor.tool = Editor.Tool.PATH;
            Editor.mix = "gravel"; Editor.pathWidth = 3; Editor.pathPts.clear(); Editor.clearSelection(); });
        for (int[] q : new int[][]{{2, 2}, {10, 6}, {20, 18}}) {
            // Each of three points is aimed at on the grass top (offset y 3) and right-clicked.
            step(10, () -> aim(mc, Vec3.atCenterOf(box(0).offset(q[0], 3, q[1])).add(0.0, 0.49, 0.0)));
            step(10, () -> KeyMapping.click(RMB()));
        }
        step(20, () -> {
            // Passes with three points and a preview showing; the drawn count is saved in nPrev.
            ok2(Editor.pathPts.size() == 3 && Editor.previewing, "91 path points by right-click",
                    Editor.pathPts.size() + " points, preview " + Editor.drawnCount());
            nPrev = Editor.drawnCount(); });
        // One left click.
        step(10, () -> KeyMapping.click(LMB()));
        step(20, () -> ok2(Editor.pathPts.size() == 2, "92 left-click takes the last point back",
                Editor.pathPts.size() + " points"));
        step(10, () -> {
            // The same three points are set directly, so the width check doesn't depend on the
            // clicks.
            top(0, new int[]{2, 2}, new int[]{10, 6}, new int[]{20, 18});
            // The width-1 preview size is kept in previewed.
            Editor.pathWidth = 1; Editor.clearPreview(); previewed = Editor.preview();
            Editor.pathWidth = 5; Editor.clearPreview();
            int g5 = Editor.preview();
            // Width 5 must give more than twice the width-1 count.
            ok2(g5 > previewed * 2, "93 wider path = bigger preview", "width 1: " + previewed + ", width 5: " + g5);
            shot(mc, "93 path preview"); });
        // 200 ticks for the path to land.
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(30, () -> { verify(mc, "94 path built exactly as previewed", false); shot(mc, "94 path built"); });
        step(200, () -> Editor.undo());
        // before comes from the snap taken with the path's confirm.
        step(20, () -> verifyBefore(mc, "95 undo the path"));
        step(40, () -> {
            look(mc, 1, 14); Editor.tool = Editor.Tool.SCATTER; Editor.mix = "poppy";
            // Density 25 with a fixed seed.
            Editor.density = 25; Editor.seed = 12345L;
            // Offsets 0 to 23 in x and z give 24 × 24 = 576 columns, with y from the grass top up
            // three more.
            Editor.a = box(1).offset(0, 3, 0); Editor.b = box(1).offset(23, 6, 23);
            Editor.clearPreview(); previewed = Editor.preview();
            // 25% of 576 columns is 144; allow 40% either way
            ok2(previewed > 86.4 && previewed < 201.6, "96 scatter density 25%", previewed + " flowers on 576 columns");
            shot(mc, "96 scatter preview"); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(30, () -> { verify(mc, "97 scatter placed exactly as previewed", false); shot(mc, "97 scatter placed"); });
        step(200, () -> Editor.undo());
        step(20, () -> verifyBefore(mc, "98 undo the scatter"));
        step(40, () -> {
            look(mc, 2, 16);
            // A single 24×1×24 layer on the grass top.
            Editor.a = box(2).offset(0, 3, 0); Editor.b = box(2).offset(23, 3, 23);
            // Mirror across x, brush radius 2.
            Editor.sym = "x"; Editor.tool = Editor.Tool.BRUSH; Editor.mix = "red_concrete"; Editor.radius = 2;
            // Three stroke points at x offset 3 and z offsets 5, 9 and 13.
            stroke(2, 3, 5, 3, 9, 3, 13);
            Editor.clearPreview(); Editor.preview();
            // c2 is twice the mirror plane's x, so twins sit at x and c2 - x
            int c2 = Editor.symC2();
            // left and right count cells on each side of the plane; a cell on the plane counts for
            // neither.
            int left = 0, right = 0, pairs = 0;
            for (Map.Entry<BlockPos, BlockState> e : Editor.previewCells().entrySet()) {
                BlockPos q1 = e.getKey();
                // Doubling x avoids half blocks: with c2 6023 the plane is at x 3011.5, so x 3005
                // pairs with 6023 - 3005 = 3018.
                if (q1.getX() * 2 < c2) left++;
                else if (q1.getX() * 2 > c2) right++;
                if (Editor.previewCells().containsKey(new BlockPos(c2 - q1.getX(), q1.getY(), q1.getZ()))) pairs++;
            }
            // Passes when both sides hold the same count and every preview cell, those on the
            // plane included, has its twin.
            ok2(left > 0 && left == right && pairs == Editor.previewCells().size(), "99 symmetry mirrors the stroke",
                    left + " left, " + right + " right, " + pairs + "/" + Editor.previewCells().size()
                    + " have a mirror twin");
            shot(mc, "99 mirrored brush preview"); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(30, () -> verify(mc, "100 mirrored stroke placed as previewed", false));
        step(200, () -> Editor.undo());
        // One undo must restore both halves; symmetry is then switched off.
        step(20, () -> { verifyBefore(mc, "100b one undo removes both halves"); Editor.sym = ""; });
        for (int k = 0; k <= 2; k++) {
            final int kk = k;
            // Symmetry is cleared so the air fill isn't mirrored; areas run from -2 to 26, 29
            // wide, so with SPACING 30 they don't overlap.
            step(300, () -> { Editor.sym = ""; Editor.tool = Editor.Tool.FILL; Editor.mix = "air";
                Editor.a = box(kk).offset(-2, -2, -2); Editor.b = box(kk).offset(26, 12, 26);
                snap(mc); Editor.confirm(); });
        }
        step(60, () -> { MyCoreToolsClient.editor = false;
            mc.player.connection.sendCommand("gamemode survival"); });
    }

    // == seventh set: ruler, fluids, picked states, history ==================

    private static void plan7(Minecraft mc) {
        MyCoreToolsClient.editor = true;
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        step(60, () -> look(mc, 1, 12));
        step(20, () -> {
            // From box(0) to box(0) + (6, 3, 8).
            Editor.tool = Editor.Tool.RULER; Editor.a = box(0); Editor.b = box(0).offset(6, 3, 8);
            Editor.preview();
            String t = Editor.rulerText();
            // 7 × 4 × 9 are the inclusive spans of offsets 6, 3 and 8, and 10.4 is the straight
            // distance sqrt(36 + 9 + 64) = sqrt(109) ≈ 10.44.
            ok2(t.contains("7 \u00d7 4 \u00d7 9") && t.contains("10.4"), "101 ruler", t); });
        // A 9×1×9 stone floor at box 1.
        prep(mc, "basin floor", () -> { Editor.a = box(1); Editor.b = box(1).offset(8, 0, 8);
            Editor.tool = Editor.Tool.FILL; Editor.mix = "stone"; });
        // Walls on y 1 to 3 round the floor make a basin.
        prep(mc, "basin walls", () -> { Editor.a = box(1).offset(0, 1, 0); Editor.b = box(1).offset(8, 3, 8);
            Editor.tool = Editor.Tool.WALLS; Editor.mix = "stone"; });
        step(5, () -> {
            // Waits until two opposite wall cells at y 2 (x 0 and x 8, z 4) are solid, so the
            // fluid preview sees the walls.
            gate = () -> !mc.level.getBlockState(box(1).offset(0, 2, 4)).isAir()
                    && !mc.level.getBlockState(box(1).offset(8, 2, 4)).isAir();
            gateTicks = 0; });
        step(40, () -> {
            look(mc, 1, 12); Editor.tool = Editor.Tool.FLUID; Editor.mix = "water";
            // The basin's lower two layers, y 1 and 2.
            Editor.a = box(1).offset(0, 1, 0); Editor.b = box(1).offset(8, 2, 8);
            Editor.clearPreview();
            int n = Editor.preview();
            // 98 is the 7×7 space inside the walls times two layers; the 9×9 rim is wall.
            ok2(n == 98, "102 water fills only the empty space", n + " blocks (want 98)");
            shot(mc, "102 water preview"); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(40, () -> { verify(mc, "103 water placed as previewed", false); shot(mc, "103 water"); });
        step(20, () -> {
            Editor.tool = Editor.Tool.DRAIN; Editor.clearPreview();
            int n = Editor.preview();
            // Draining should find the same 98 cells.
            ok2(n == 98, "104 drain finds the water", n + " blocks"); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(40, () -> verify(mc, "105 drained", false));
        // Lava on y 1 only, a single layer.
        step(20, () -> { Editor.tool = Editor.Tool.FLUID; Editor.mix = "lava"; Editor.b = box(1).offset(8, 1, 8);
            Editor.clearPreview(); Editor.preview(); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(40, () -> verify(mc, "106 lava fill", false));
        step(20, () -> { Editor.tool = Editor.Tool.DRAIN; Editor.clearPreview(); Editor.preview(); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        step(40, () -> verify(mc, "106b lava drained", false));
        // Places an upside-down, east-facing oak stair at box(2) + (0, 1, 0).
        step(20, () -> { BlockPos t = box(2).offset(0, 1, 0);
            mc.player.connection.sendCommand("setblock " + t.getX() + " " + t.getY() + " " + t.getZ()
                    + " oak_stairs[facing=east,half=top]"); });
        step(40, () -> { look(mc, 2, 6); Editor.tool = Editor.Tool.FILL; Editor.mix = "stone"; });
        step(10, () -> aim(mc, Vec3.atCenterOf(box(2).offset(0, 1, 0))));
        // One press of the pick-block binding's default key while aiming at the stair.
        step(10, () -> KeyMapping.click(mc.options.keyPickItem.getDefaultKey()));
        // The mix text must name the block and both state values.
        step(20, () -> ok2(Editor.mix.contains("oak_stairs") && Editor.mix.contains("facing=east")
                && Editor.mix.contains("half=top"), "107 middle-click picks the block with its state", Editor.mix));
        // Five cells, x offsets 2 to 6, at y 1.
        step(20, () -> { Editor.a = box(2).offset(2, 1, 0); Editor.b = box(2).offset(6, 1, 0);
            Editor.clearPreview(); Editor.preview(); });
        step(200, () -> { snap(mc); Editor.confirm(); });
        // Reads each cell's state string, since compare only checks blocks.
        step(40, () -> {
            int good = 0;
            for (int x = 2; x <= 6; x++) {
                String st = mc.level.getBlockState(box(2).offset(x, 1, 0)).toString();
                if (st.contains("oak_stairs") && st.contains("facing=east") && st.contains("half=top")) good++;
            }
            ok2(good == 5, "108 fill with the picked state (exact states)",
                    good + "/5 upside-down east-facing oak stairs");
            shot(mc, "108 picked stairs"); });
        // Asks for the change history.
        step(20, () -> History.ask());
        // Needs at least five entries, with the newest mentioning "5 blocks", the stair fill.
        step(40, () -> ok2(History.undo.size() >= 5 && History.undo.get(0).contains("5 blocks"),
                "109 history window lists the changes",
                History.undo.size() + " changes, newest: "
                + (History.undo.isEmpty() ? "-" : History.undo.get(0))));
        // Undoes back to entry 1.
        step(20, () -> History.undoTo(1));
        step(60, () -> {
            int gone = 0;
            for (int x = 2; x <= 6; x++) if (mc.level.getBlockState(box(2).offset(x, 1, 0)).isAir()) gone++;
            // Passes when all five stairs are gone and at least one change waits to be redone.
            ok2(gone == 5 && History.redo.size() >= 1, "110 undo to here (from the history window)",
                    gone + "/5 stairs gone, " + History.redo.size() + " to redo"); });
        for (int k = 0; k <= 2; k++) {
            final int kk = k;
            step(300, () -> { Editor.tool = Editor.Tool.FILL; Editor.mix = "air";
                // Areas from -2 to 12 in x and z and -1 to 8 in y.
                Editor.a = box(kk).offset(-2, -1, -2); Editor.b = box(kk).offset(12, 8, 12);
                snap(mc); Editor.confirm(); });
        }
        step(60, () -> { MyCoreToolsClient.editor = false;
            mc.player.connection.sendCommand("gamemode survival"); });
    }

    /** A size×size pad at box k: three layers of dirt under a layer of grass. */
    private static void pad(Minecraft mc, int k, int size) {
        // Dirt on y 0 to 2; for size 17 it runs from box(k) to box(k) + (16, 2, 16).
        prep(mc, "pad dirt " + k, () -> { Editor.a = box(k); Editor.b = box(k).offset(size - 1, 2, size - 1);
            Editor.tool = Editor.Tool.FILL; Editor.mix = "dirt"; });
        // Grass on y 3, which is y 288 with BY 285.
        prep(mc, "pad grass " + k, () -> { Editor.a = box(k).offset(0, 3, 0);
            Editor.b = box(k).offset(size - 1, 3, size - 1);
            Editor.tool = Editor.Tool.FILL; Editor.mix = "grass_block"; });
    }

    /** Brush stroke points at y 288, given as x, z pairs of offsets from box k. */
    private static void stroke(int k, int... xz) {
        // Old points are cleared first.
        Editor.stroke.clear();
        // Values are read in x, z pairs and a trailing odd value is dropped: stroke(2, 3, 5, 3, 9,
        // 3, 13) gives three points at z offsets 5, 9 and 13.
        for (int i = 0; i + 1 < xz.length; i += 2)
            Editor.stroke.add(new int[]{box(k).getX() + xz[i], 288, box(k).getZ() + xz[i + 1]});
    }

    /** One brush stroke with its check, like op. */
    private static void brushOp(Minecraft mc, String task, int k, Editor.Tool t, int r, int str, String mix,
            boolean isMix, int... xz) {
        // Twelve back, with no selection, so the stroke alone places the brush.
        step(30, () -> { look(mc, k, 12); Editor.clearSelection(); Editor.tool = t;
            Editor.radius = r; Editor.strength = str; Editor.mix = mix; stroke(k, xz); });
        step(30, () -> {
            // Preview count and drawn pieces are logged.
            int n = Editor.preview();
            LOG.info("[tasks] {} preview {} blocks, {} shown", task, n, Editor.drawnCount()); });
        step(10, () -> shot(mc, task + " (preview)"));
        step(160, () -> {
            // The snap comes before confirm, so expected is what the stroke plans.
            snap(mc);
            // task 51 also records a ring around the stroke's second point, for task 58
            if (task.startsWith("51")) {
                ring = new HashMap<>();
                // The ring is centred on the stroke's second point at y 288, so it needs at least
                // two points; for task 51 that is offset (8, 8).
                BlockPos c = new BlockPos(box(k).getX() + xz[2], 288, box(k).getZ() + xz[3]);
                // Example for r 4: horizontal distance 5.5 to 7 from the centre, with y from -3 to
                // +6 around it.
                for (int dx = -r - 3; dx <= r + 3; dx++)
                    for (int dz = -r - 3; dz <= r + 3; dz++) {
                        double d = Math.hypot(dx, dz);
                        if (d >= r + 1.5 && d <= r + 3)
                            for (int dy = -3; dy <= 6; dy++) {
                                BlockPos q = c.offset(dx, dy, dz);
                                // States are recorded before the confirm, for the later
                                // comparison.
                                ring.put(q, mc.level.getBlockState(q));
                            }
                    }
            }
            Editor.confirm(); });
        // isMix decides whether other mix blocks count.
        step(20, () -> { verify(mc, task, isMix); shot(mc, task + " (done)"); });
    }

    /**
     * States round the stroke recorded in task 51, compared in task 58.
     */
    private static Map<BlockPos, BlockState> ring = new HashMap<>();
    /**
     * Stroke point count at the end of the mouse drag in task 57.
     */
    private static int dragPts;

    // == fourth set: terrain brushes =========================================

    private static void plan4(Minecraft mc) {
        MyCoreToolsClient.editor = true;
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        step(60, () -> look(mc, 0, 12));
        // 17×17 pads at boxes 0, 1 and 3.
        pad(mc, 0, 17);
        pad(mc, 1, 17);
        pad(mc, 3, 17);
        // Raise with radius 4 and strength 3 along (6, 8), (8, 8) and (10, 8) of box 0.
        brushOp(mc, "51 raise stroke", 0, Editor.Tool.RAISE, 4, 3, "stone", false, 6, 8, 8, 8, 10, 8);
        step(10, () -> {
            int bad = 0;
            // Each ring cell now is compared with its state before the stroke.
            for (Map.Entry<BlockPos, BlockState> e : ring.entrySet())
                if (!mc.level.getBlockState(e.getKey()).equals(e.getValue())) bad++;
            ok2(bad == 0 && !ring.isEmpty(), "58 nothing changes outside the brush",
                    ring.size() + " blocks around the stroke checked, " + bad + " changed"); });
        brushOp(mc, "52 lower stroke", 1, Editor.Tool.LOWER, 3, 2, "stone", false, 4, 4, 6, 5);
        // Smooths the hump of task 51 at the same box.
        brushOp(mc, "53 smooth the raised hump", 0, Editor.Tool.SMOOTH, 5, 8, "stone", false, 8, 8);
        brushOp(mc, "54 melt", 0, Editor.Tool.MELT, 5, 6, "stone", false, 7, 8, 9, 8);
        // Mix mode, so either block of the mix counts.
        brushOp(mc, "55 paint with a mix", 1, Editor.Tool.BRUSH, 3, 8, "70% moss_block, 30% podzol", true, 11, 11, 13,
                12);
        // Undoes the mix paint; before comes from that task's snap.
        step(150, () -> Editor.undo());
        step(20, () -> { verifyBefore(mc, "56 undo the paint"); shot(mc, "56 paint undone"); });
        // RAISE with an empty stroke, which the mouse drag then builds.
        step(40, () -> { look(mc, 3, 6); Editor.clearSelection(); Editor.tool = Editor.Tool.RAISE;
            Editor.radius = 3; Editor.strength = 2; Editor.stroke.clear(); });
        step(10, () -> {
            aim(mc, Vec3.atCenterOf(box(3).offset(3, 3, 8)).add(0.0, 0.49, 0.0));
            // Presses and holds attack.
            KeyMapping.click(LMB()); KeyMapping.set(LMB(), true); });
        // Five aims at x offsets 4 to 12, two apart, on z 8, three ticks each, while the key is
        // down.
        for (int i = 4; i <= 12; i += 2) {
            final int ii = i;
            step(3, () -> aim(mc, Vec3.atCenterOf(box(3).offset(ii, 3, 8)).add(0.0, 0.49, 0.0)));
        }
        // The snap is taken while the key is still held, so expected is what the stroke so far
        // plans; the release follows with 160 ticks to apply.
        step(6, () -> {
            LOG.info("[tasks] drag stroke has {} points", Editor.stroke.size());
            snap(mc);
            dragPts = Editor.stroke.size(); });
        step(160, () -> KeyMapping.set(LMB(), false));
        step(20, () -> {
            verify(mc, "57 real mouse drag stroke (" + dragPts + " points)", false);
            // At least three points were recorded by the drag.
            ok2(dragPts >= 3, "57b the drag made a stroke", dragPts + " points");
            shot(mc, "57 dragged stroke"); });
        step(40, () -> { look(mc, 0, 6); Editor.clearSelection(); });
        step(10, () -> {
            Editor.tool = Editor.Tool.RAISE; Editor.radius = 3; Editor.strength = 3; Editor.stroke.clear();
            // Aims at box(3) + (8, 3, 3) from six blocks behind box 0.
            BlockPos far = box(3).offset(8, 3, 3);
            aim(mc, Vec3.atCenterOf(far).add(0.0, 0.49, 0.0)); });
        step(10, () -> {
            // A null far target leaves the stroke empty.
            BlockPos f = Reach.far();
            LOG.info("[tasks] far brush target {} ({} blocks)", f,
                    f == null ? -1L : Math.round(Math.sqrt(f.distSqr(mc.player.blockPosition()))));
            if (f != null) Editor.stroke.add(new int[]{f.getX(), f.getY(), f.getZ()}); });
        step(160, () -> { snap(mc); Editor.confirm(); });
        step(20, () -> { verify(mc, "59 brush 60 blocks away", false); shot(mc, "59 far brush"); });
        // A 33×33 pad at box 5.
        pad(mc, 5, 33);
        // Radius 16 at (16, 16), the middle of a pad spanning offsets 0 to 32.
        brushOp(mc, "60 big brush radius 16", 5, Editor.Tool.RAISE, 16, 8, "stone", false, 16, 16);
        // box and pad size of every pad above
        for (int[] kz : new int[][]{{0, 17}, {1, 17}, {3, 17}, {5, 33}}) {
            // Each area runs from -1 to the pad size, and y from -2 to 20 to catch raised terrain.
            final int kk = kz[0], sz = kz[1];
            step(200, () -> { Editor.tool = Editor.Tool.FILL; Editor.mix = "air";
                Editor.a = box(kk).offset(-1, -2, -1); Editor.b = box(kk).offset(sz, 20, sz);
                snap(mc); Editor.confirm(); });
        }
        // Counts non-air cells left; logged, not judged.
        step(60, () -> {
            int left = 0;
            for (int[] kz1 : new int[][]{{0, 17}, {1, 17}, {3, 17}, {5, 33}})
                for (BlockPos q : BlockPos.betweenClosed(box(kz1[0]).offset(-1, -2, -1),
                        box(kz1[0]).offset(kz1[1], 20, kz1[1])))
                    if (!mc.level.getBlockState(q).isAir()) left++;
            LOG.info("[tasks] cleanup: {} blocks left in the test area", left);
            MyCoreToolsClient.editor = false;
            mc.player.connection.sendCommand("gamemode survival"); });
    }

    /**
     * Text about the second-corner target, added to task 39's message.
     */
    private static String probe39 = "";
    /**
     * Blocks aimed at when the two clicks of task 39 were made.
     */
    private static BlockPos hit39a;
    private static BlockPos hit39b;
    /**
     * The paste spot before a gizmo drag.
     */
    private static BlockPos at0;
    /**
     * The library result chosen in task 68.
     */
    private static Library.Item pickItem;

    /** Hold the next step until the library has answered. */
    private static void waitLibrary() {
        // Library.waiting is read each tick; the 1200-tick limit in tick still applies.
        gate = () -> !Library.waiting;
        gateTicks = 0;
    }

    /** Drag gizmo arrow k (0 x, 1 y, 2 z) by n blocks and check the paste moved. */
    private static void gizmoDrag(Minecraft mc, String task, int k, int n) {
        // at0 is the paste spot before the drag.
        step(10, () -> { at0 = Editor.shapeAt; aim(mc, Reach.gizmoPos(k)); });
        step(5, () -> {
            LOG.info("[tasks] gizmo under cursor: {}", Reach.gizmoUnderCursor(mc));
            // click registers the press; set keeps use held for the drag.
            KeyMapping.click(RMB()); KeyMapping.set(RMB(), true); });
        // Target: the gizmo origin moved n along arrow k's axis, or the arrow itself when no
        // origin exists.
        step(5, () -> aim(mc,
                Reach.gizmoOrigin == null ? Reach.gizmoPos(k)
                : Reach.gizmoOrigin.add(k == 0 ? n : 0.0, k == 1 ? n : 0.0, k == 2 ? n : 0.0)));
        // The same target again, with more ticks to settle.
        step(10, () -> aim(mc,
                Reach.gizmoOrigin == null ? Reach.gizmoPos(k)
                : Reach.gizmoOrigin.add(k == 0 ? n : 0.0, k == 1 ? n : 0.0, k == 2 ? n : 0.0)));
        step(10, () -> KeyMapping.set(RMB(), false));
        step(10, () -> {
            // Example: with the paste at (3037, 284, 3002), k 1 and n 3 want (3037, 287, 3002).
            BlockPos want = at0.offset(k == 0 ? n : 0, k == 1 ? n : 0, k == 2 ? n : 0);
            // The pass also needs Reach.gizmoAxis below zero after the release.
            ok2(want.equals(Editor.shapeAt) && Reach.gizmoAxis < 0, task,
                    "paste moved from " + at0 + " to " + Editor.shapeAt + ", wanted " + want);
            shot(mc, task); });
    }

    // == fifth set: paste gizmo and the library ==============================

    private static void plan5(Minecraft mc) {
        MyCoreToolsClient.editor = true;
        step(40, () -> { if (mc.player.isDeadOrDying()) { mc.player.respawn(); Compat.setScreen(mc, null); }
            mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        step(60, () -> look(mc, 0, 8));
        // The same 5×4×3 planks source as set 2.
        prep(mc, "source planks", () -> { sel(0, 5, 4, 3); Editor.tool = Editor.Tool.FILL;
            Editor.mix = "oak_planks"; });
        // A 21×21 smooth stone floor one below box 1, offsets -6 to 14.
        prep(mc, "landing pad", () -> { Editor.a = box(1).offset(-6, -1, -6); Editor.b = box(1).offset(14, -1, 14);
            Editor.tool = Editor.Tool.FILL; Editor.mix = "smooth_stone"; });
        step(30, () -> { sel(0, 5, 4, 3); Editor.tool = Editor.Tool.COPY; Editor.confirm(); });
        // shapeAt is null, so the right-click places the paste.
        step(40, () -> { look(mc, 1, 10); Editor.tool = Editor.Tool.PASTE; Editor.rot = 0; Editor.mirror = "";
            Editor.pasteAir = false; Editor.shapeAt = null; Editor.clearSelection(); });
        // Aims at the pad block box(1) + (2, -1, 2) from above.
        step(10, () -> aim(mc, Vec3.atCenterOf(box(1).offset(2, -1, 2)).add(0.0, 0.49, 0.0)));
        step(10, () -> KeyMapping.click(RMB()));
        step(20, () -> {
            // Passes when the paste sits on that block, a preview shows and arrow 0 has a
            // position.
            ok2(box(1).offset(2, -1, 2).equals(Editor.shapeAt) && Editor.previewing && Reach.gizmoPos(0) != null,
                    "61 right-click places the paste preview with the gizmo",
                    "paste at " + Editor.shapeAt + ", " + Editor.drawnCount() + " shown");
            shot(mc, "61 paste with gizmo"); });
        // The three drags move the paste by (5, 3, -4) in turn, ending at box(1) + (7, 2, -2).
        gizmoDrag(mc, "62 drag the x arrow +5", 0, 5);
        gizmoDrag(mc, "63 drag the y arrow +3", 1, 3);
        gizmoDrag(mc, "64 drag the z arrow -4", 2, -4);
        // Places the paste at its moved spot.
        step(160, () -> { snap(mc); Editor.confirm(); });
        step(20, () -> { verify(mc, "65 place the moved paste", false); shot(mc, "65 placed"); });
        // Each search is followed by a short step that sets the library gate, so the wait starts
        // after the request has gone.
        step(10, () -> Library.search("castle", 0));
        step(5, DevTasks::waitLibrary);
        step(10, () -> ok2(!Library.results.isEmpty(), "66 library search castle",
                Library.results.size() + " found, e.g. "
                + (Library.results.isEmpty() ? Library.message : Library.results.get(0).name())));
        step(10, () -> Library.search("tree", 5));
        step(5, DevTasks::waitLibrary);
        step(10, () -> {
            // allMatch is true on an empty list, so emptiness is checked on its own.
            boolean allFive = Library.results.stream().allMatch(i -> i.quality() >= 5);
            ok2(!Library.results.isEmpty() && allFive, "67 quality filter 5 stars",
                    Library.results.size() + " found, all 5\u2605: " + allFive); });
        step(10, () -> Library.search("small house", 0));
        step(5, DevTasks::waitLibrary);
        step(10, () -> {
            // The first result that isn't big and has fewer than 20000 blocks; none leaves
            // pickItem null and loads nothing.
            pickItem = Library.results.stream().filter(i -> !i.big() && i.blocks() < 20000).findFirst().orElse(null);
            if (pickItem != null) Library.get(pickItem.id()); });
        step(5, DevTasks::waitLibrary);
        // Editor.cw, ch and cl must match the item's w, h and l, with the tool switched to PASTE.
        step(10, () -> ok2(pickItem != null && Editor.clip != null && Editor.cw == pickItem.w()
                && Editor.ch == pickItem.h() && Editor.cl == pickItem.l() && Editor.tool == Editor.Tool.PASTE,
                "68 load a library build",
                pickItem == null ? "nothing to load: " + Library.message
                : pickItem.name() + " " + Editor.cw + "\u00d7" + Editor.ch + "\u00d7" + Editor.cl));
        step(40, () -> {
            // Pasted at box(3) + (0, -1, 0), fourteen back to see a larger build.
            look(mc, 3, 14); Editor.shapeAt = box(3).offset(0, -1, 0); Editor.clearPreview();
            int n = Editor.preview();
            LOG.info("[tasks] library preview {} blocks", n); });
        step(20, () -> shot(mc, "69 library build preview"));
        // 400 ticks for a large build to land.
        step(400, () -> { snap(mc); Editor.confirm(); });
        step(40, () -> { verify(mc, "69 place the library build", false); shot(mc, "69 library build placed"); });
        step(400, () -> Editor.undo());
        step(20, () -> verifyBefore(mc, "70 undo the library build"));
        // The nonsense query must return nothing and a message starting "Nothing found".
        step(10, () -> Library.search("zzqxwv nothing here", 0));
        step(5, DevTasks::waitLibrary);
        step(10, () -> ok2(Library.results.isEmpty() && Library.message.startsWith("Nothing found"),
                "71 nonsense search", Library.message));
        // clip is cleared and the tool set to FILL first, so the check shows that the answer set
        // both.
        step(10, () -> { Editor.clip = null; Editor.tool = Editor.Tool.FILL; Library.ai("a small house"); });
        step(5, DevTasks::waitLibrary);
        step(10, () -> ok2(Editor.clip != null && Editor.tool == Editor.Tool.PASTE
                && Library.lastName.contains("MyCoreStudio"), "72 ask MyCoreStudio AI in the editor",
                Library.lastName + " " + Editor.cw + "\u00d7" + Editor.ch + "\u00d7" + Editor.cl));
        for (int k = 0; k <= 3; k++) {
            final int kk = k;
            step(300, () -> { Editor.tool = Editor.Tool.FILL; Editor.mix = "air";
                // Areas from -14 to 16, 31 wide, so with SPACING 30 neighbours share one column; y
                // runs from -2 to 40.
                Editor.a = box(kk).offset(-14, -2, -14); Editor.b = box(kk).offset(16, 40, 16);
                snap(mc); Editor.confirm(); });
        }
        step(60, () -> {
            int left = 0;
            for (int k1 = 0; k1 <= 3; k1++)
                for (BlockPos q : BlockPos.betweenClosed(box(k1).offset(-14, -2, -14), box(k1).offset(16, 40, 16)))
                    if (!mc.level.getBlockState(q).isAir()) left++;
            LOG.info("[tasks] cleanup: {} blocks left in the test area", left);
            MyCoreToolsClient.editor = false;
            mc.player.connection.sendCommand("gamemode survival"); });
    }

    // == first set: panel, selection, fills, shapes ==========================

    private static void plan(Minecraft mc) {
        MyCoreToolsClient.editor = true;
        step(40, () -> {
            if (mc.player.isDeadOrDying()) {
                LOG.info("[tasks] player was dead: respawning");
                mc.player.respawn(); Compat.setScreen(mc, null);
            } });
        step(20, () -> { mc.player.connection.sendCommand("time set day");
            mc.player.connection.sendCommand("gamemode creative"); });
        step(60, () -> look(mc, 0, 7));
        // Opens the editor screen directly.
        step(40, () -> Compat.setScreen(mc, new EditorScreen()));
        step(20, () -> {
            ok("01 open the editor panel", Compat.screen(mc) instanceof EditorScreen,
                    "screen " + (Compat.screen(mc) == null ? "none" : Compat.screen(mc).getClass().getSimpleName()));
            shot(mc, "01 editor panel"); });
        // Setting EditorKeys.devHold acts as the held Alt key for task 01b; clearing it acts as
        // letting go for 01c.
        step(30, () -> { Compat.setScreen(mc, null); EditorKeys.devHold = true; });
        step(10, () -> {
            ok("01b hold Alt shows the panel", Compat.screen(mc) instanceof EditorScreen,
                    "screen " + (Compat.screen(mc) == null ? "none" : Compat.screen(mc).getClass().getSimpleName()));
            EditorKeys.devHold = false; });
        step(10, () -> ok("01c let go of Alt: back in the game", Compat.screen(mc) == null,
                "screen " + (Compat.screen(mc) == null ? "none" : Compat.screen(mc).getClass().getSimpleName())));
        step(30, () -> { Compat.setScreen(mc, null); sel(0, 8, 5, 8); });
        step(20, () -> {
            // 18 drawn pieces for an 8×5×8 selection.
            ok("02 select a box", Editor.size().startsWith("8\u00d75\u00d78") && Editor.drawnCount() == 18,
                    Editor.size() + ", " + Editor.drawnCount() + " pieces (12 edges + 6 drag handles)");
            shot(mc, "02 selection box"); });
        step(30, () -> {
            Editor.tool = Editor.Tool.FILL; Editor.mix = "stone_bricks";
            int n = Editor.preview();
            // 320 is 8 × 5 × 8 cells, and 338 is those 320 ghosts plus the 18 selection pieces.
            ok("03 preview a fill", n == 320 && Editor.drawnCount() == 338,
                    n + " blocks, " + Editor.drawnCount() + " shown"); });
        step(20, () -> shot(mc, "03 ghost preview"));
        // Snap, then clear the preview; nothing is confirmed.
        step(10, () -> { snap(mc); Editor.clearPreview(); });
        step(100, () -> {
            // Compares the world with that snap after 100 ticks.
            verifyBefore(mc, "04 cancel changes nothing");
            ok("04b cancel clears the ghost", Editor.drawnCount() == 18,
                    Editor.drawnCount() + " left (edges and handles only)");
            shot(mc, "04 cancelled"); });
        // Confirms the same fill.
        step(140, () -> { snap(mc); Editor.confirm(); });
        step(20, () -> { verify(mc, "05 confirm the fill", false); shot(mc, "05 filled"); });
        step(140, () -> Editor.undo());
        // before comes from the confirm step's snap.
        step(20, () -> { verifyBefore(mc, "06 undo"); shot(mc, "06 undone"); });
        step(140, () -> Editor.redo());
        // expected still comes from the confirm step's snap.
        step(20, () -> { verify(mc, "07 redo", false); shot(mc, "07 redone"); });
        op(mc, "08 replace stone bricks with deepslate bricks", 0, () -> { sel(0, 8, 5, 8);
            Editor.tool = Editor.Tool.REPLACE; Editor.from = "stone_bricks"; Editor.mix = "deepslate_bricks"; },
                false, false);
        // A 70/30 mix in mix mode, shown with the panel open.
        op(mc, "09 walls with a 70/30 mix", 1, () -> { sel(1, 8, 5, 8); Editor.tool = Editor.Tool.WALLS;
            Editor.mix = "70% stone_bricks, 30% mossy_stone_bricks"; }, true, true);
        op(mc, "10 hollow box", 2, () -> { sel(2, 8, 5, 8); Editor.tool = Editor.Tool.HOLLOW;
            Editor.mix = "cobblestone"; }, false, false);
        op(mc, "11 outline", 3, () -> { sel(3, 8, 5, 8); Editor.tool = Editor.Tool.OUTLINE;
            Editor.mix = "oak_log"; }, false, false);
        // A 6×8×6 gradient along y through four blocks, in mix mode.
        op(mc, "12 gradient", 4, () -> { sel(4, 6, 8, 6); Editor.tool = Editor.Tool.GRADIENT; Editor.axis = "y";
            Editor.mix = "deepslate_bricks, stone_bricks, andesite, diorite"; }, true, false);
        // task, tool, radius, height, hollow, block
        Object[][] shapes = {{"13 sphere", Editor.Tool.SPHERE, 3, 6, false, "glass"},
                {"14 dome", Editor.Tool.DOME, 4, 8, false, "quartz_block"},
                {"15 hollow cylinder", Editor.Tool.CYLINDER, 3, 6, true, "bricks"},
                {"16 cone", Editor.Tool.CONE, 3, 7, false, "oak_leaves"},
                {"17 pyramid", Editor.Tool.PYRAMID, 4, 5, false, "sandstone"}};
        // Shapes go at boxes 5 to 9, four in and one below each origin.
        for (int i = 0; i < shapes.length; i++) {
            Object[] s = shapes[i];
            final int k = 5 + i;
            op(mc, (String) s[0], k, () -> {
                // The selection is cleared so shapeAt alone places the shape.
                Editor.a = null; Editor.b = null; Editor.clearSelection();
                Editor.tool = (Editor.Tool) s[1]; Editor.radius = (int) s[2]; Editor.height = (int) s[3];
                Editor.shapeHollow = (boolean) s[4]; Editor.mix = (String) s[5];
                Editor.shapeAt = box(k).offset(4, -1, 4); }, false, false);
        }
        // 24 × 6 × 24 = 3456 cells at box 10, fourteen back.
        step(60, () -> { look(mc, 10, 14); sel(10, 24, 6, 24); Editor.tool = Editor.Tool.FILL;
            Editor.mix = "60% stone, 25% andesite, 15% tuff"; Editor.shapeHollow = false; });
        // 260 ticks for the big fill.
        step(260, () -> { snap(mc); Editor.confirm(); });
        step(20, () -> { verify(mc, "18 big fill (3,456 blocks, mix)", true); shot(mc, "18 big fill"); });
        step(40, () -> {
            look(mc, 11, 7); sel(11, 4, 4, 4); Editor.tool = Editor.Tool.FILL; Editor.mix = "notablock123";
            int n = Editor.preview();
            // A negative preview and a status naming the problem; replaceAll strips § formatting
            // codes from the message.
            ok("19 unknown block refused", n < 0 && Editor.lastStatus.contains("isn't a block"),
                    Editor.lastStatus.replaceAll("\u00a7.", ""));
            shot(mc, "19 refused"); });
        step(20, () -> {
            MyCoreToolsClient.editor = false;
            // Reset must leave nothing drawn.
            Editor.reset();
            ok("20 close the editor", Editor.drawnCount() == 0 && !MyCoreToolsClient.editor,
                    "editor off, " + Editor.drawnCount() + " drawn left"); });
        for (int k = 0; k <= 10; k++) {
            final int kk = k;
            // Boxes 0 to 9 clear offsets -1 to 9; box 10 clears -1 to 24, past its 24-wide fill,
            // reaching into box 11's area at +14.
            final int w = k == 10 ? 26 : 11;   // box 10 holds the big fill
            // Box 10 gets a longer wait for its larger area.
            step(k == 10 ? 220 : 120, () -> { Editor.a = box(kk).offset(-1, 0, -1); Editor.b = box(kk).offset(w - 2, 9, w - 2);
                Editor.tool = Editor.Tool.FILL; Editor.mix = "air"; snap(mc); Editor.confirm(); });
        }
        // Counts non-air cells left in the same areas; logged, not judged.
        step(40, () -> {
            int left = 0;
            for (int k1 = 0; k1 <= 10; k1++) {
                int w1 = k1 == 10 ? 26 : 11;
                for (BlockPos p : BlockPos.betweenClosed(box(k1).offset(-1, 0, -1), box(k1).offset(w1 - 2, 9, w1 - 2)))
                    if (!mc.level.getBlockState(p).isAir()) left++;
            }
            LOG.info("[tasks] cleanup: {} blocks left in the test area", left);
            mc.player.connection.sendCommand("gamemode survival"); });
    }
}
